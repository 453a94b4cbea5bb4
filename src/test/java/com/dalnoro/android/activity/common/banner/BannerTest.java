/*
 * Checks the banner fragment on real screens. An ad appears only on screens whose placement the
 * server's config lists, and a banner whose view is rebuilt while the fragment lives on gets a
 * fresh ad view. Each test begins with FlowHelper.setUp, so the shared server is running and
 * background loads have finished once idle returns.
 */
package com.dalnoro.android.activity.common.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnoro.android.R;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.activity.menu.CategoryEffectListActivity;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
	}

	private static ViewGroup banner(FragmentActivity activity) {
		// The fragment is found by the id it has in the screen's layout. Its root view's children
		// are what the banner shows, so the child count tells whether an ad was placed.
		return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.banner_fragment).getView();
	}

	@Test
	public void aListedPlacementShowsTheAdAndAnUnlistedOneNothing() throws Exception {
		// The raw bytes are kept so the finally block can restore the file exactly, because the
		// server's data folder is shared by every test in the run.
		byte[] catalogue = Files.readAllBytes(TestServer.catalogue().toPath());
		try {
			// The server's config lists only the effect screen's placement.
			JsonObject edited = JsonParser.parseString(new String(catalogue, StandardCharsets.UTF_8)).getAsJsonObject();
			JsonArray placements = new JsonArray();
			placements.add("effect");
			// Replaces the first advert's placements with the single entry "effect". The effect
			// screen should then match and the classic list screen should not.
			edited.getAsJsonObject("config").getAsJsonArray("adverts").get(0).getAsJsonObject().add("placements", placements);
			Files.write(TestServer.catalogue().toPath(), edited.toString().getBytes(StandardCharsets.UTF_8));

			ViewGroup shown = banner(FlowHelper.openEffect("mono", "Black and white").get());
			assertEquals(1, shown.getChildCount());
			AdView ad = (AdView) shown.getChildAt(0);
			assertEquals(View.VISIBLE, ad.getVisibility());
			assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

			Intent list = new Intent(RuntimeEnvironment.getApplication(), CategoryEffectListActivity.class);
			list.putExtra("CATEGORY", "classic");
			list.putExtra("CATEGORY_TITLE", "Classic filters");
			assertEquals(0, banner((FragmentActivity) FlowHelper.start(list)).getChildCount());
		} finally {
			Files.write(TestServer.catalogue().toPath(), catalogue);
		}
	}

	@Test
	public void aBannerViewMadeAgainWhileTheFragmentStaysGetsItsOwnAd() throws Exception {
		FragmentActivity activity = FlowHelper.openEffect("mono", "Black and white").get();
		BannerFragment fragment = new BannerFragment();
		// The cast selects the Context overload. The attribute set gives the fragment the
		// screenType it would otherwise read from layout XML, and null means no saved state.
		fragment.onInflate((Context) activity, Robolectric.buildAttributeSet().addAttribute(R.attr.screenType, "effect").build(), null);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View first = ((ViewGroup) fragment.getView()).getChildAt(0);
		// As on a return from the back stack: the fragment's view goes and comes back, the fragment stays.
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		assertEquals(1, ((ViewGroup) fragment.getView()).getChildCount());
		// A different child object shows that a new ad view was made for the new fragment view,
		// rather than the old one being reused.
		assertNotSame(first, ((ViewGroup) fragment.getView()).getChildAt(0));
	}
}
