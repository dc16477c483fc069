/*
 * Adds pull-to-refresh to the ListView declared inside this layout. The constructor inserts a
 * zero-height header TextView as child 0. Touch events on the list grow that header while the list
 * is at its top, and releasing past the header height runs the listener's onRefresh on a new
 * thread. The status field ties these together. While it is STATUS_REFRESHING, touches are ignored
 * until finishRefreshing resets it, so the listener must call finishRefreshing when a successful
 * refresh ends.
 */
package org.elderen.client;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 说明：下拉刷新控件。布局中包含一个 ListView，列表在顶部时下拉并松手即在后台线程中刷新
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	private static final String LOGTAG = LogUtil.makeLogTag(RefreshableView.class);

	/**
	 * 下拉刷新的回调
	 */
	public interface PullToRefreshListener {
		void onRefresh() throws Exception;
	}

	// 下拉中、可释放、刷新中、已完成
	private static final int STATUS_PULL = 0;
	private static final int STATUS_RELEASE = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;

	private int status = STATUS_DONE;

	private final TextView header;

	private final int headerHeight;

	private ListView listView;

	private PullToRefreshListener listener;

	// 按下时的纵坐标
	private float downY;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels; with density 2.0 this is 120.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Added in the constructor, before the layout's own children are inflated, which places
		// the header at index 0.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 is the first child declared in the layout, because the header holds index 0.
		// That child must be a ListView or the cast fails.
		listView = (ListView) getChildAt(1);
		listView.setOnTouchListener(this);
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
	}

	/**
	 * 刷新结束，收起头部；可在任何线程调用
	 */
	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				status = STATUS_DONE;
				setHeader(0, "");
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (status == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header moves half as far as the finger. Example with headerHeight 120: a 300 px
			// drag gives 150, above 120, so the status becomes STATUS_RELEASE. A 200 px drag gives
			// 100 and STATUS_PULL. The header's height is capped at 240.
			int distance = (int) (event.getRawY() - downY) / 2;
			// Pulling up, or dragging while the list is scrolled down, collapses any header and
			// returns false so the list scrolls normally.
			if (distance <= 0 || !isListAtTop()) {
				if (status != STATUS_DONE) {
					status = STATUS_DONE;
					setHeader(0, "");
				}
				return false;
			}
			status = distance > headerHeight ? STATUS_RELEASE : STATUS_PULL;
			setHeader(Math.min(distance, headerHeight * 2), status == STATUS_RELEASE ? "释放立即刷新" : "下拉可以刷新");
			// Consuming the move keeps the list from scrolling while the header is being pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (status == STATUS_RELEASE && listener != null) {
				status = STATUS_REFRESHING;
				setHeader(headerHeight, "正在刷新...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// On success the header stays in its refreshing state until the
							// listener calls finishRefreshing.
							listener.onRefresh();
						} catch (Exception e) {
							Log.e(LOGTAG, "刷新失败", e);
							// On failure the header is collapsed here; finishRefreshing posts the
							// reset to the UI thread, so calling it from this thread is allowed.
							finishRefreshing();
						}
					}
				}).start();
				return true;
			}
			status = STATUS_DONE;
			setHeader(0, "");
			break;
		}
		return false;
	}

	private boolean isListAtTop() {
		// The top counts as reached when the first visible item is position 0 and its top edge is
		// not above the list, or when the list has no children.
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}

	private void setHeader(int height, String text) {
		header.setText(text);
		header.getLayoutParams().height = height;
		// A changed LayoutParams height takes effect only after requestLayout.
		header.requestLayout();
	}
}
