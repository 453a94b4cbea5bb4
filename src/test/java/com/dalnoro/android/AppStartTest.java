/*
 * Robolectric tests of what application start leaves in place: the application singletons, bundled
 * translations, the content provider and the recorded start error. Each test reads the state left
 * when Robolectric creates the application. The update test instead runs onCreate again after
 * planting a downloaded locale file and an older last version.
 */
package com.dalnoro.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalnoro.android.data.PFSettings;
import com.dalnoro.android.data.db.PFDatabaseContract;
import com.dalnoro.android.data.model.Translation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartSetsUpBothGenerations() {
		// The static application must be the very instance Robolectric created.
		assertSame(RuntimeEnvironment.getApplication(), PFApp.getApplication());
		assertNotNull(PFApp.getApp());
		assertTrue(PFApp.getApp().isInited());
		// These are the bundled texts, the same "OK" that the update test expects.
		assertEquals("OK", PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "ok"));
		assertEquals("Error", PFApp.getApplication().getTranslationManager().getString(Translation.Section.headings, "error"));
	}

	@Test
	public void theFirstStartAfterAnUpdateShowsTheBundledTextsNotTheEarlierVersionsDownload() throws Exception {
		PFApp app = PFApp.getApplication();
		File locales = new File(app.getFilesDir(), "locales");
		locales.mkdirs();
		// A downloaded English locale that maps ok to "Okay", as an earlier version would leave
		// it.
		Files.write(new File(locales, "locale_en.json").toPath(), "{\"response\":{\"buttons\":{\"ok\":\"Okay\"}}}".getBytes("UTF-8"));
		// Last version 0.9 makes this start count as the first after an update.
		PFSettings.getInstance().setLastVersion("0.9");
		// onCreate runs a second time so that start-up sees the planted file and version.
		app.onCreate();
		// The bundled "OK" wins over the stored "Okay".
		assertEquals("OK", app.getTranslationManager().getString(Translation.Section.buttons, "ok"));
	}

	@Test
	public void contentProviderAnswersInsertAndQuery() {
		ContentResolver resolver = PFApp.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(PFDatabaseContract.Category.COLUMN_KEY, "portraits");
		values.put(PFDatabaseContract.Category.COLUMN_NAME, "Portraits");
		values.put(PFDatabaseContract.Category.COLUMN_COUNT, 3);
		// insert returns the new row's URI; null would mean the provider refused it.
		Uri uri = resolver.insert(PFDatabaseContract.Category.CONTENT_URI, values);
		assertNotNull(uri);
		Cursor cursor = resolver.query(PFDatabaseContract.Category.CONTENT_URI, null, null, null, null);
		assertNotNull(cursor);
		// Exactly one row, so start-up put no other categories in the table.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Portraits", cursor.getString(cursor.getColumnIndex(PFDatabaseContract.Category.COLUMN_NAME)));
		cursor.close();
	}

	@Test
	public void unmountedStorageKeepsTheAppRunningWithTheStartError() {
		// With storage unmounted, start-up keeps this exception instead of throwing it, and the
		// message is the localized one.
		Exception startException = PFApp.getApp().getStartException();
		assertNotNull(startException);
		assertEquals(PFApp.getApplication().getString(R.string.error_cant_open_ph_dir), startException.getMessage());
	}
}
