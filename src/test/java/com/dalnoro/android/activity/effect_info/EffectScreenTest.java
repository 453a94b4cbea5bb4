/*
 * Drives the effect detail screen against the test server. One test loads an effect, toggles its
 * favourite, and reopens it to check the stored state and the visit count. The other stops the
 * server to get the fail view, then restarts it and retries. Favourite and visit state are read
 * back through DBHelper, not only from the screen.
 */
package com.dalnoro.android.activity.effect_info;

import android.app.Application;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.activity.effect_info.labels.EffectLabelsView;
import com.dalnoro.android.data.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectScreenTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the resource id the favourite item's icon was created from, which tells the plain and
	 * selected icons apart.
	 */
	private int favIcon(EffectInfoActivity activity) {
		MenuItem fav = shadowOf(activity).getOptionsMenu().findItem(R.id.fav);
		return shadowOf(fav.getIcon()).getCreatedFromResId();
	}

	@Test
	public void showsTheEffectFromTheServerKeepsTheFavouriteAndCountsTheVisit() throws Exception {
		EffectInfoActivity activity = FlowHelper.openEffect("sepia-memories", "Sepia memories").get();

		assertEquals("Sepia memories", activity.getSupportActionBar().getTitle());
		assertTrue(((TextView) activity.findViewById(R.id.descriptionText)).getText().toString().startsWith("An old-fashioned brown print"));
		EffectLabelsView labels = (EffectLabelsView) activity.findViewById(R.id.labelsList);
		assertEquals(2, labels.getChildCount());
		assertEquals("Print-ready PDF", ((TextView) labels.getChildAt(1).findViewById(R.id.label_text)).getText().toString());
		EffectPreviewView preview = (EffectPreviewView) activity.findViewById(R.id.previewView);
		assertNotNull(preview.getPreviewView().getDrawable());
		assertNotNull(preview.getExampleView2().getDrawable());
		// Only two images are expected for this effect, so the third example slot must stay empty.
		assertNull(preview.getExampleView3().getDrawable());
		assertEquals(View.GONE, activity.findViewById(R.id.activityIndicator).getVisibility());
		// Opening the screen records one visit; the second open below should raise the count to 2.
		assertEquals(1, DBHelper.getEffectUserInfo(app, "sepia-memories", false).getVisitCount());

		assertEquals(R.drawable.ab_favorite, favIcon(activity));
		shadowOf(activity).clickMenuItem(R.id.fav);
		// Idling lets work posted by the click finish before the icon and the database are
		// checked.
		FlowHelper.idle();
		assertEquals(R.drawable.ab_favorite_selected, favIcon(activity));
		assertTrue(DBHelper.getEffectUserInfo(app, "sepia-memories", false).isFav());

		// A new activity for the same key must take its favourite state from the database, not
		// from the first activity.
		EffectInfoActivity again = FlowHelper.openEffect("sepia-memories", "Sepia memories").get();
		assertEquals(R.drawable.ab_favorite_selected, favIcon(again));
		assertEquals(2, DBHelper.getEffectUserInfo(app, "sepia-memories", false).getVisitCount());
		shadowOf(again).clickMenuItem(R.id.fav);
		FlowHelper.idle();
		assertFalse(DBHelper.getEffectUserInfo(app, "sepia-memories", false).isFav());
	}

	@Test
	public void withTheServerDownShowsTheFailViewAndRetryLoadsTheEffect() throws Exception {
		// The server is stopped before the screen loads, so its first fetch fails.
		TestServer.stop();
		EffectInfoActivity activity;
		try {
			activity = FlowHelper.openEffect("mono", "Black and white").get();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.no_connection).getVisibility());
			// The loading indicator is off under the fail view (it stayed on before, M12).
			assertEquals(View.GONE, activity.findViewById(R.id.activityIndicator).getVisibility());
		} finally {
			// Restarting in finally keeps the server up for later tests even if an assertion
			// fails. TestServer reuses the saved port, so the address the app already read still
			// reaches the new server.
			TestServer.start();
		}
		activity.findViewById(R.id.no_connection_retry).performClick();
		FlowHelper.idle();
		assertEquals(View.GONE, activity.findViewById(R.id.no_connection).getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.descriptionText)).getText().toString().startsWith("Turns your photo"));
	}
}
