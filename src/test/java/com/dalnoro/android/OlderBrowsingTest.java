/*
 * Robolectric tests that drive the splash, category list, effect list, tabbed main screen, search,
 * about and banner screens against TestServer, which setUp starts for every test. Each test builds
 * an activity from an intent and then polls. The helpers idle the main looper and sleep until the
 * next started intent, a showing dialog or enough list cells appear, because loading finishes off
 * the main thread. Tests that edit TestServer's catalogue file write the saved text back in a
 * finally block, and tests that stop the server start it again, so later tests see the default
 * data. PFApp is created and initialised before each test, and again mid-test to check what a
 * restart keeps.
 */
package com.dalnoro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoro.android.about.AboutActivity;
import com.dalnoro.android.categorylist.CategoryListActivity;
import com.dalnoro.android.categorylist.MainActivity;
import com.dalnoro.android.categorylist.adapters.CategoryListAdapter;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.categorylist.obj.PageView;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.list.ListActivity;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.search.SearchActivity;
import com.dalnoro.android.splash.SplashActivity;
import com.dalnoro.android.util.Util;
import com.google.android.gms.ads.AdView;
import com.smaato.soma.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older generation's splash and browsing screens, each started by its intent, against the
 * replacement server's XML API.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderBrowsingTest {

	/**
	 * The component class name the list, main and search screens must put in the intent they start
	 * for a tapped effect; compared as a string in assertOpensPreviewOf.
	 */
	private static final String PREVIEW = "com.dalnoro.android.preview.PreviewActivity";

	private Application app;

	@Before
	public void setUp() throws Exception {
		// The same call later also hands back the server object whose error reports a test reads.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// Set before PFApp.init runs, so the app's setup sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These two calls come as a pair; tests repeat them to rebuild the app state from what was
		// stored, as a restart would.
		PFApp.createAppContext(app);
		PFApp.getApp().init(app);
	}

	/** Lets background work end and the main looper run its results, until the activity starts another. */
	private Intent started(Activity activity) throws Exception {
		// At most 500 rounds of idling plus a 10 ms sleep, about five seconds of sleeping, before
		// the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each call removes the intent it returns from the shadow's queue, so a later call
			// only sees activities started afterwards.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("nothing started");
	}

	private AlertDialog dialog() throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The latest dialog may already have been dismissed, so only one that is still showing
			// counts.
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog");
	}

	/** The texts of the list's cells once it shows at least count of them. */
	private List<String> texts(ListView list, int count) throws Exception {
		List<String> texts = new ArrayList<String>();
		// With count 0 the loop body never runs, and an empty list comes back at once. Otherwise
		// it stops at 500 rounds and returns whatever was read, leaving the caller's assertion to
		// fail.
		for (int i = 0; i < 500 && texts.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The list is measured 20000 pixels tall so it makes a cell for every loaded item.
			// With a screen-sized height only the first rows would exist, and a wait for 27
			// effects could never end.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 20000);
			// Cleared each round so a list that has grown since the last pass is read again from
			// the top, not appended to.
			texts.clear();
			collect(list, texts);
			Thread.sleep(10);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A text counts only when both it and its direct parent are visible; hidden cells of the
		// layout are skipped.
		if (view.getId() == R.id.list_item_text && view.getVisibility() == View.VISIBLE && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth-first in child order, so the list holds the texts in the order the cells
				// are laid out.
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Clicks the cell showing that text (its cell layout takes the click). */
	private static boolean tap(View view, String text) {
		// The text view itself has no click handler; the walk goes up to the nearest ancestor with
		// id layout, which owns the click.
		if (view.getId() == R.id.list_item_text && text.equals(((TextView) view).getText().toString())) {
			View cell = (View) view.getParent();
			while (cell.getId() != R.id.layout) {
				cell = (View) cell.getParent();
			}
			return cell.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Stops at the first match in a depth-first walk, so only one cell is clicked even
				// when several show the same text.
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static PageView page(ViewGroup pager, PageView.Type type) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager only holds the pages it has created so far, so null means the page isn't
			// there yet and callers poll.
			if (pager.getChildAt(i) instanceof PageView && ((PageView) pager.getChildAt(i)).getType() == type) {
				return (PageView) pager.getChildAt(i);
			}
		}
		return null;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void assertOpensPreviewOf(Activity activity, String key) throws Exception {
		Intent preview = started(activity);
		assertEquals(PREVIEW, preview.getComponent().getClassName());
		// The key read from the effect parcelable in the intent proves which effect was opened,
		// not just that the preview was started.
		assertEquals(key, ((Effect) preview.getParcelableExtra("effect")).getKey());
	}

	/** Whether this process still holds the file open (Linux lists each descriptor under /proc/self/fd). */
	public static boolean isOpen(File file) throws IOException {
		// Each entry under /proc/self/fd is a symbolic link to the path that descriptor has open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A prefix match on the canonical path, so a descriptor open on the file or on any
				// path under it counts.
				if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(file.getCanonicalPath())) {
					return true;
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return false;
	}

	private static List<String> sorted(List<String> list) {
		// Sorts the given list in place and returns it; callers pass a copy when they still need
		// the original order.
		Collections.sort(list);
		return list;
	}

	@Test
	public void splashLoadsConfigAndCategoriesThenListsThemAndACategoryPagesToItsCount() throws Exception {
		// The catalogue text is kept so the finally block can put the file back unchanged for
		// later tests.
		String catalogue = new String(Files.readAllBytes(TestServer.catalogue().toPath()), StandardCharsets.UTF_8);
		try {
			// 23 more effects make "fun" 27 long: a first page of 20, then one more of 7
			StringBuilder more = new StringBuilder();
			for (int i = 0; i < 23; i++) {
				// Ids 900 to 922 and keys extra-00 to extra-22; each entry ends with a comma, so
				// the block can sit in front of the first existing effect.
				more.append(String.format("{\"id\": %d, \"key\": \"extra-%02d\", \"title\": \"Extra %02d\", \"categories\": [\"fun\"], \"labels\": [], \"hits\": 1,"
						+ " \"created\": \"2016-04-01T00:00:00Z\", \"updated\": \"2016-04-01T00:00:00Z\", \"operation\": \"grayscale\", \"icon\": \"Garden/tree.jpg\"},", 900 + i, i, i));
			}
			// String.replace changes every occurrence of the array's opening, so the catalogue
			// must contain it exactly once for all 23 entries to land in the effects list only
			// once.
			Files.write(TestServer.catalogue().toPath(), catalogue.replace("\"effects\": [", "\"effects\": [" + more).getBytes(StandardCharsets.UTF_8));

			SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
			Intent categoryIntent = started(splash);
			assertEquals(CategoryListActivity.class.getName(), categoryIntent.getComponent().getClassName());
			// The splash closes itself once it hands over to the category list.
			assertTrue(splash.isFinishing());
			List<Category> categories = categoryIntent.getParcelableArrayListExtra(CategoryListActivity.EXTRAS_CATEGORY_LIST);
			assertEquals("Fun and cards", categories.get(1).getTitle());
			// 27 is the 4 effects of "fun" before the edit plus the 23 added ones.
			assertEquals(27, categories.get(1).getCount());
			// the config is kept across a restart, the AdMob unit under its own key
			PFApp.createAppContext(app);
			PFApp.getApp().init(app);
			assertEquals("ca-app-pub-0000000000000000/0000000000", PFApp.getApp().getConfig().getAdUnit());

			CategoryListActivity list = start(CategoryListActivity.class, categoryIntent);
			ListView categoryList = (ListView) list.findViewById(R.id.categoryList);
			assertEquals(Arrays.asList("Classic filters", "Fun and cards"), texts(categoryList, 2));
			// Clicks the second row (position 1), which the previous assertion shows is "Fun and
			// cards".
			categoryList.performItemClick(categoryList.getChildAt(1), 1, 1);
			Intent listIntent = started(list);
			assertEquals(ListActivity.class.getName(), listIntent.getComponent().getClassName());

			ListActivity effects = start(ListActivity.class, listIntent);
			// The activity's private category is read by reflection to check how many effects it
			// has loaded, beyond the cells drawn.
			Category fun = ReflectionHelpers.getField(effects, "_category");
			// Waits for 27 cells, which needs the second page of 7 to arrive after the first 20.
			List<String> titles = texts((ListView) effects.findViewById(R.id.effectList), 27);
			assertEquals(27, titles.size());
			assertEquals(27, fun.getEffectList().size());
			assertTrue(titles.containsAll(Arrays.asList("Extra 00", "Extra 22", "Blink", "Greeting card")));
		} finally {
			// Runs even when an assertion fails, so the catalogue edit can't leak into other
			// tests.
			Files.write(TestServer.catalogue().toPath(), catalogue.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void splashOffersToSendTheStoredErrorLogAndTheServerGetsIt() throws Exception {
		// The log is written before the splash starts, so the splash finds a stored error when it
		// opens.
		FileWriter log = new FileWriter(new File(app.getFilesDir(), "PFexception.log"));
		log.write("java.lang.IllegalStateException: boom");
		log.close();
		// Counts the reports already on the server so the one this test sends is read at index
		// before.
		int before = TestServer.start().getErrorReports().size();

		SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
		// The positive button of the offer sends the log; the splash then goes on to the category
		// list.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(CategoryListActivity.class.getName(), started(splash).getComponent().getClassName());
		// The upload may end after the category list is started, so the test waits up to about two
		// seconds for a new report.
		for (int i = 0; i < 200 && TestServer.start().getErrorReports().size() == before; i++) {
			Thread.sleep(10);
		}
		// The server receives the log's one line with a newline appended.
		assertEquals("java.lang.IllegalStateException: boom\n", TestServer.start().getErrorReports().get(before));
		// Once sent, the app no longer points to an error file, so the offer isn't made again.
		assertNull(PFApp.getApp().getErrorFile());
	}

	@Test
	public void withTheServerStoppedTheSplashOffersRetryThatGoesOnOnceItIsBack() throws Exception {
		TestServer.stop();
		try {
			SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
			AlertDialog dialog = dialog();
			// While the server is down the splash stays put, with only the retry dialog shown.
			assertNull(shadowOf(splash).getNextStartedActivity());
			// The server is back before retry is pressed, so the retried load succeeds.
			TestServer.start();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(CategoryListActivity.class.getName(), started(splash).getComponent().getClassName());
		} finally {
			TestServer.start();
		}
	}

	@Test
	public void mainActivityShowsItsFourTabsAndOpensAnEffect() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager);
		// The seven effect titles in alphabetical order, compared against each list tab after
		// sorting a copy.
		List<String> all = Arrays.asList("Black and white", "Blink", "Greeting card", "Mirror world", "Pop poster", "Sepia memories", "Time machine");
		// In the order of the pager's items 0 to 3, so tabs[tab] is the page shown after
		// setCurrentItem(tab).
		PageView.Type[] tabs = {PageView.Type.CATEGORIES, PageView.Type.MOST_RECENT, PageView.Type.FAVORITES, PageView.Type.POPULAR};
		for (int tab = 0; tab < 4; tab++) {
			pager.setCurrentItem(tab);
			// Lets the pager create and attach the page for the new current item before page()
			// looks for it.
			shadowOf(Looper.getMainLooper()).idle();
			PageView page = page(pager, tabs[tab]);
			if (page.getType() == PageView.Type.CATEGORIES) {
				assertEquals(Arrays.asList("Classic filters", "Fun and cards"), texts(page.getListView(), 2));
				// the grid asks for its category icons
				ImageView icon = (ImageView) page.getListView().findViewById(R.id.list_item_icon);
				// Icons load in the background; the loop waits up to 500 rounds for a drawable
				// holding a bitmap.
				for (int i = 0; i < 500 && !(icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null); i++) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(10);
				}
				assertEquals(View.VISIBLE, icon.getVisibility());
				assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
			} else if (page.getType() == PageView.Type.FAVORITES) {
				// With count 0 this returns an empty list at once; the visible empty-state text
				// below shows the tab has no favourites.
				assertEquals(Collections.emptyList(), texts(page.getListView(), 0));
				TextView empty = (TextView) page.findViewById(R.id.empty);
				assertEquals(View.VISIBLE, empty.getVisibility());
				assertEquals(app.getString(R.string.no_items_found), empty.getText().toString());
			} else {
				List<String> titles = texts(page.getListView(), 7);
				assertEquals(all, sorted(new ArrayList<String>(titles)));
				// Order is what tells the tabs apart: the popular tab starts with "Sepia
				// memories", the most recent tab with "Time machine".
				assertEquals(page.getType() == PageView.Type.POPULAR ? "Sepia memories" : "Time machine", titles.get(0));
			}
		}
		// Taps the first "Blink" cell found in a depth-first walk of all pages the pager holds.
		assertTrue(tap(pager, "Blink"));
		assertOpensPreviewOf(main, "blink");
	}

	@Test
	public void aClosedMainScreenLeavesNoFavouritesObserverBehind() throws Exception {
		// The helper's live observer list, read by reflection; the size check after destroy sees
		// every addition and removal made in between.
		List<?> observers = ReflectionHelpers.getField(PFApp.getApp().getFavHelper(), "observers");
		int before = observers.size();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) controller.get().findViewById(R.id.viewPager);
		// Waits until the favourites page exists and its list reports a set category, so the
		// screen is fully built before it is torn down.
		for (int i = 0; i < 500 && (page(pager, PageView.Type.FAVORITES) == null || !((com.dalnoro.android.list.EffectsListView) page(pager, PageView.Type.FAVORITES).getListView()).isSetCategory()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Drives the full teardown order, which must leave the observer count where it was before
		// the screen opened.
		controller.pause().stop().destroy();
		assertEquals(before, observers.size());
	}

	@Test
	public void moreColumnsAfterRowsWereMadeRebuildTheRowsOnIdleAndOnReuse() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		// Starts with one column so the first layout builds single-column rows.
		CategoryListAdapter adapter = new CategoryListAdapter(activity, OnlineDAO.getInstance().loadCategoryList(), 1);
		list.setAdapter(adapter);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Kept as a row built for one column, then passed back to getView as the view to reuse.
		View firstRow = list.getChildAt(0);
		// A column width of half the screen width in dip lets two columns fit, as the next line
		// asserts.
		adapter.enableAutoMeasure(Util.getScreenWidthInDip(activity) / 2);
		assertEquals(2, adapter.getColumnNumber().intValue());
		// An idle scroll state is when the adapter applies the new column count to the rows it
		// made.
		adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, ((ViewGroup) adapter.getView(0, firstRow, list)).getChildCount());
	}

	@Test
	public void favouritesAddedThroughTheHelperShowInTheirTabAndSurviveARestart() throws Exception {
		Effect blink = null;
		// Keeps the last effect keyed "blink" from the popular list; it stays null if none
		// matches.
		for (Effect effect : OnlineDAO.getInstance().loadPopularEffectList()) {
			blink = "blink".equals(effect.getKey()) ? effect : blink;
		}
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager);
		for (int i = 0; i < 500 && page(pager, PageView.Type.FAVORITES) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		PFApp.getApp().getFavHelper().addToFavorites(blink);
		// Item 2 is the favourites tab, following the order the main screen test uses.
		pager.setCurrentItem(2);
		assertEquals(Collections.singletonList("Blink"), texts(page(pager, PageView.Type.FAVORITES).getListView(), 1));

		PFApp.createAppContext(app);
		PFApp.getApp().init(app);
		// After rebuilding the app, the helper still holds exactly the one effect added, read back
		// from storage.
		assertEquals(1, PFApp.getApp().getFavHelper().getEffectList().size());
		assertEquals("Blink", PFApp.getApp().getFavHelper().getEffectList().get(0).getTitle());
		assertTrue(PFApp.getApp().getFavHelper().isFav(blink));
	}

	@Test
	public void searchListsTheServersMatchesFromThreeLettersRetriesAndOpensTheEffect() throws Exception {
		TestServer.stop();
		SearchActivity search;
		try {
			// The server is down, so the three-letter query fails first and the retry dialog
			// appears.
			search = start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("searchToken", "SEP"));
			AlertDialog retry = dialog();
			TestServer.start();
			retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} finally {
			TestServer.start();
		}
		ListView list = (ListView) search.findViewById(R.id.effectList);
		assertEquals(Collections.singletonList("Sepia memories"), texts(list, 1));
		assertTrue(tap(list, "Sepia memories"));
		assertOpensPreviewOf(search, "sepia-memories");

		// A two-letter token is below the three-letter minimum, so the list stays empty.
		SearchActivity shortWord = start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("searchToken", "se"));
		assertEquals(Collections.emptyList(), texts((ListView) shortWord.findViewById(R.id.effectList), 0));
		// No result category was set for the short token.
		assertNull(ReflectionHelpers.getField(shortWord, "_category"));
	}

	@Test
	public void aboutShowsTheVersionAndEachRowOpensItsPage() throws Exception {
		AboutActivity about = start(AboutActivity.class, new Intent(app, AboutActivity.class));
		ListView rows = (ListView) about.findViewById(R.id.lvItems);
		// Laid out 4000 pixels tall so every row of the about list exists as a child.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 4000);
		// the header, then version, privacy, terms, legal, contact
		assertEquals(PFApp.getApp().getAppVersion(), ((TextView) rows.getChildAt(1).findViewById(R.id.tvDescription)).getText().toString());
		List<String> pages = new ArrayList<String>();
		// Rows 2 to 5 are the four link rows after the header and version row.
		for (int row = 2; row < 6; row++) {
			rows.performItemClick(rows.getChildAt(row), row, row);
			// Read without polling: the click starts the browser intent at once.
			Intent page = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			// Only the path is compared, so the check doesn't depend on the server's address.
			pages.add(page.getData().getPath());
		}
		assertEquals(Arrays.asList("/privacy", "/terms", "/legal", "/contact"), pages);
	}

	@Test
	public void theBannerPlaceShowsTheStandInWhenTheConfigEnablesAdMobOrSmaato() throws Exception {
		// Stores the server's current config, which enables AdMob, before the screen reads it.
		PFApp.getApp().saveConfig(OnlineDAO.getInstance().loadConfig());
		CategoryListActivity admob = start(CategoryListActivity.class, new Intent(app, CategoryListActivity.class));
		ViewGroup place = (ViewGroup) admob.findViewById(R.id.place_for_ad);
		assertEquals(View.VISIBLE, place.getVisibility());
		assertTrue(place.getChildAt(0) instanceof AdView);

		String catalogue = new String(Files.readAllBytes(TestServer.catalogue().toPath()), StandardCharsets.UTF_8);
		try {
			// Both replacements must match the catalogue text exactly; the first turns AdMob off
			// and the second turns the other provider on.
			Files.write(TestServer.catalogue().toPath(), catalogue.replace("\"adunit\": \"ca-app-pub-0000000000000000/0000000000\", \"enabled\": true", "\"enabled\": false")
					.replace("\"provider\": \"smaato\", \"enabled\": false", "\"provider\": \"smaato\", \"enabled\": true").getBytes(StandardCharsets.UTF_8));
			PFApp.getApp().saveConfig(OnlineDAO.getInstance().loadConfig());
			// The stored config now names that provider, so the next screen builds its banner.
			assertEquals("smaato", PFApp.getApp().getConfig().getAdvertProvider());
			CategoryListActivity smaato = start(CategoryListActivity.class, new Intent(app, CategoryListActivity.class));
			place = (ViewGroup) smaato.findViewById(R.id.place_for_ad);
			assertEquals(View.VISIBLE, place.getVisibility());
			assertTrue(place.getChildAt(0) instanceof BannerView);
		} finally {
			Files.write(TestServer.catalogue().toPath(), catalogue.getBytes(StandardCharsets.UTF_8));
		}
	}
}
