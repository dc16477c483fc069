/*
 * Shows a dialog announcing a new version on every call, without comparing versions itself. The
 * positive button opens the download URL from LoginServer; the negative button only dismisses.
 */
package org.elderen.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 说明：提示有新版本，用户同意后转到下载地址
 */
public class UpdateManager {

	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，请下载！");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(new LoginServer().getDownLoadUrl());
				// ACTION_VIEW hands the URI to whichever installed app handles viewing it.
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}
}
