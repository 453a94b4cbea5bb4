/*
 * Checks that favouriting an effect sends exactly one analytics hit while the served config
 * enables analytics, and that no hit follows once a reloaded config disables it. setUp starts the
 * test server, keeps the catalogue text and empties the recorded hits. Each serveConfig call edits
 * a fresh parse of that text, writes it back as the catalogue and has DataLoader reload the
 * config. tearDown restores the kept text so other tests see the catalogue unchanged.
 */
package com.dalnoro.android.analytics;

import com.dalnoro.android.R;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.activity.effect_info.EffectInfoActivity;
import com.dalnoro.android.data.DataLoader;
import com.dalnoro.android.data.PFSettings;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/**
	 * Catalogue as it stood before the test; serveConfig always starts from it, so each call
	 * changes only the enabled flag.
	 */
	private String originalCatalogue;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		originalCatalogue = new String(Files.readAllBytes(TestServer.catalogue().toPath()), StandardCharsets.UTF_8);
		// SENT_HITS is static and outlives single tests, so it is emptied before each one.
		Tracker.SENT_HITS.clear();
	}

	@After
	public void tearDown() throws Exception {
		Files.write(TestServer.catalogue().toPath(), originalCatalogue.getBytes(StandardCharsets.UTF_8));
	}

	/** Serves a config with analytics on or off and lets the app load it, as the banner does. */
	private void serveConfig(boolean analyticsEnabled) throws Exception {
		JsonObject catalogue = JsonParser.parseString(originalCatalogue).getAsJsonObject();
		catalogue.getAsJsonObject("config").getAsJsonObject("analytics").addProperty("enabled", analyticsEnabled);
		Files.write(TestServer.catalogue().toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
		// Backdating the last config update to the epoch makes the stored config look old, so
		// reloadConfigIfNeeded fetches the edited file instead of skipping it.
		PFSettings.getInstance().setConfigLastUpdateDate(new Date(0));
		DataLoader.getInstance().reloadConfigIfNeeded();
	}

	@Test
	public void eventsReachTheTrackerOnlyWhileTheConfigEnablesAnalytics() throws Exception {
		serveConfig(true);
		FlowHelper.setUp();
		EffectInfoActivity activity = FlowHelper.openEffect("mono", "Black and white").get();
		// Emptied after the effect screen opens so the count below holds only what the click sent.
		Tracker.SENT_HITS.clear();
		shadowOf(activity).clickMenuItem(R.id.fav);
		// Runs pending work so the hit is recorded before it is counted.
		FlowHelper.idle();
		assertEquals(1, Tracker.SENT_HITS.size());
		Map<String, String> hit = Tracker.SENT_HITS.get(0);
		assertEquals("Main_Events", hit.get("category"));
		assertEquals("FavAdded", hit.get("action"));
		assertEquals("UA-00000000-1", hit.get("trackingId"));

		serveConfig(false);
		shadowOf(activity).clickMenuItem(R.id.fav);
		FlowHelper.idle();
		// Still one hit, because the click made after disabling added none, and the reloaded
		// config carries no analytics id.
		assertEquals(1, Tracker.SENT_HITS.size());
		assertTrue(PFSettings.getInstance().getConfig().getAnalyticsId() == null);
	}
}
