/*
 * Tests the category sync, where CategoryLoaderService fills the category, effect and
 * category-effect tables from the served catalogue. The tests check that it keeps user data across
 * updates, reports success or failure in a local broadcast and notifies effect changes once. setUp
 * keeps the catalogue text, clears services queued by app start, and registers a receiver that
 * appends each broadcast's success flag to results. sync requests a load the way the app does,
 * runs the queued intent's handler on the test thread and idles the main looper so the broadcast
 * lands, then returns the newest flag. tearDown restarts the server and restores the catalogue,
 * since tests stop one and rewrite the other.
 */
package com.dalnoro.android.data.categoryloader;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnoro.android.TestServer;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.PFSettings;
import com.dalnoro.android.data.db.DBHelper;
import com.dalnoro.android.data.db.PFDatabaseContract;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private Application app;
	private String originalCatalogue;
	/**
	 * Success flags from finished-loading broadcasts in arrival order; sync reads the last one.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		originalCatalogue = new String(Files.readAllBytes(TestServer.catalogue().toPath()), StandardCharsets.UTF_8);
		app = RuntimeEnvironment.getApplication();
		// The push registration the app start asks for is PushTest's concern.
		shadowOf(app).clearStartedServices();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getBooleanExtra(CategoryLoaderService.ACTION_LOAD_CATEGORIES_SUCCESS, false));
			}
		}, new IntentFilter(CategoryLoaderService.ACTION_LOAD_CATEGORIES_FINISHED));
	}

	@After
	public void tearDown() throws Exception {
		TestServer.start();
		Files.write(TestServer.catalogue().toPath(), originalCatalogue.getBytes(StandardCharsets.UTF_8));
	}

	private boolean sync(boolean force) {
		CategoryLoaderService.loadCategories(app, force);
		Intent intent = shadowOf(app).getNextStartedService();
		// Calling onHandleIntent directly, not on the service's worker thread, means the load is
		// complete when it returns.
		Robolectric.buildIntentService(CategoryLoaderService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return results.get(results.size() - 1);
	}

	private int count(android.net.Uri uri, String selection, String... args) {
		// With no arguments, null is passed as the selection arguments instead of an empty array.
		Cursor cursor = app.getContentResolver().query(uri, null, selection, args.length == 0 ? null : args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private JsonObject catalogue() throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(TestServer.catalogue().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private void writeCatalogue(JsonObject catalogue) throws Exception {
		Files.write(TestServer.catalogue().toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void syncFillsTheCacheAndAnUpdateKeepsTheFavourite() throws Exception {
		JsonObject catalogue = catalogue();
		JsonArray effects = catalogue.getAsJsonArray("effects");
		// The last effect is left out of the first sync and added back for the second, so it
		// arrives as new.
		JsonElement held = effects.remove(effects.size() - 1);
		String heldKey = held.getAsJsonObject().get("key").getAsString();
		writeCatalogue(catalogue);

		assertTrue(sync(true));
		assertEquals(2, count(PFDatabaseContract.Category.CONTENT_URI, null));
		assertEquals(effects.size(), count(PFDatabaseContract.Effect.CONTENT_URI, null));
		// The >= allows an effect to be linked to more than one category.
		assertTrue(count(PFDatabaseContract.CategoryEffect.CONTENT_URI, null) >= effects.size());

		String favKey = effects.get(0).getAsJsonObject().get("key").getAsString();
		DBHelper.getEffectUserInfo(app, favKey, true);
		DBHelper.setEffectFav(app, favKey, true);
		effects.get(0).getAsJsonObject().addProperty("title", "Renamed on the server");
		// Both edited effects get a later updated time. The renamed one must be rewritten yet keep
		// its favourite flag, and the returned one must be marked new.
		effects.get(0).getAsJsonObject().addProperty("updated", "2030-01-01T00:00:00Z");
		held.getAsJsonObject().addProperty("updated", "2030-01-01T00:00:00Z");
		effects.add(held);
		writeCatalogue(catalogue);

		assertTrue(sync(true));
		assertTrue(DBHelper.getEffectUserInfo(app, favKey, false).isFav());
		assertEquals(1, count(PFDatabaseContract.Effect.CONTENT_URI, "title = ?", "Renamed on the server"));
		assertEquals(1, count(PFDatabaseContract.EffectUserInfo.CONTENT_URI, "key = ? AND new = 1", heldKey));
	}

	@Test
	public void syncWithTheServerStoppedReportsFailureAndCanBeRetried() throws Exception {
		TestServer.stop();
		// An unforced sync with the server down reports failure, and that failure must not stop
		// the next unforced sync from loading both categories.
		assertFalse(sync(false));
		TestServer.start();
		assertTrue(sync(false));
		assertEquals(2, count(PFDatabaseContract.Category.CONTENT_URI, null));
	}

	@Test
	public void syncWritesEachChangeOnce() throws Exception {
		// Notifications from app start are cleared, so exactly one for the effect table means this
		// sync notified its effect writes together, not per row.
		shadowOf(app.getContentResolver()).getNotifiedUris().clear();
		assertTrue(sync(true));
		int effectNotices = 0;
		for (ShadowContentResolver.NotifiedUri notified : shadowOf(app.getContentResolver()).getNotifiedUris()) {
			if (notified.uri.getPath().equals(PFDatabaseContract.Effect.CONTENT_URI.getPath())) {
				effectNotices++;
			}
		}
		assertEquals(1, effectNotices);
	}

	@Test
	public void aFailedOrSkippedLoadDoesNotHoldBackTheNextOne() throws Exception {
		CategoryLoader loader = new CategoryLoader();
		TestServer.stop();
		try {
			// The same loader throws while the server is down, then must load normally once it is
			// back, so the failure leaves no state that blocks it.
			loader.loadDataIfNeeded(app, true);
			fail();
		} catch (DataLoadingException expected) {
		}
		TestServer.start();
		loader.loadDataIfNeeded(app, true);
		assertEquals(2, count(PFDatabaseContract.Category.CONTENT_URI, null));

		// With the last sync four hours back, an unforced sync still reports success, and the
		// stored sync date must stay where it was set.
		Date fourHoursAgo = new Date(System.currentTimeMillis() - 4 * 3600 * 1000L);
		PFSettings.getInstance().setLastSyncDate(fourHoursAgo);
		assertTrue(sync(false));
		assertEquals(fourHoursAgo, PFSettings.getInstance().getLastSyncDate());
	}
}
