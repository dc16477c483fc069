/*
 * Checks that ViewPagerFragment1, added to a bare activity, inflates a RefreshableView holding the
 * list.
 */
package org.elderen.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.example.cqcoal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerFragment1Test {

	@Test
	public void aHostThatAddsTheFragmentShowsItsRefreshableList() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPagerFragment1 page = new ViewPagerFragment1();
		// commitNow runs the transaction at once, so getView is ready on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		// The list is looked up under android.R.id.list inside refreshable_view.
		assertNotNull(page.getView().findViewById(R.id.refreshable_view).findViewById(android.R.id.list));
	}
}
