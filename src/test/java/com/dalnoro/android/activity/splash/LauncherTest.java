/*
 * Runs the launcher flows with Robolectric against TestServer. SplashActivity asks for a
 * CategoryLoaderService sync; runRequestedSync performs it on the test thread and then idles the
 * main looper, after which the splash starts the menu and any deep-linked screen. start and launch
 * build activities from captured intents. list gives a RecyclerView a fixed 480 by 2000 layout so
 * its rows exist, and texts and tap find those rows by their text. The tests cover the first
 * start, a sync that ends while the splash is paused, category and effect links, the no-connection
 * retry, menu to category to effect, and search.
 */
package com.dalnoro.android.activity.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.android.R;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.effect_info.EffectInfoActivity;
import com.dalnoro.android.activity.menu.CategoryEffectListActivity;
import com.dalnoro.android.activity.menu.MenuActivity;
import com.dalnoro.android.activity.search.SearchActivity;
import com.dalnoro.android.data.categoryloader.CategoryLoaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newer screens' jobs, each from the launcher against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private static final String EFFECT_INFO = EffectInfoActivity.class.getName();

	private Application app;
	/**
	 * The splash most recently built by launch, kept so that the next launch can tear it down
	 * first.
	 */
	private ActivityController<SplashActivity> splashController;

	@Before
	public void setUp() throws Exception {
		// Started before each test; the test that stops the server starts it again in a finally
		// block.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// The push registration the app start asks for is PushTest's concern.
		shadowOf(app).clearStartedServices();
	}

	/** Runs the sync the splash asked for on this thread, as the service would, and delivers its result. */
	private void runRequestedSync() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Takes the next service the app started and requires it to be the category sync.
		assertEquals(CategoryLoaderService.class.getName(), intent.getComponent().getClassName());
		// onHandleIntent is protected in IntentService, so it is called by reflection on a service
		// built around the same intent.
		ReflectionHelpers.callInstanceMethod(Robolectric.buildIntentService(CategoryLoaderService.class, intent).create().get(),
				"onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
		// Idling the main looper delivers whatever the sync posted to the splash.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A splash left before is closed first, as a device closes a finished activity. */
	private SplashActivity launch(Intent intent) {
		if (splashController != null) {
			// The old splash is paused, stopped and destroyed, so only one splash is alive when
			// the next sync result arrives.
			splashController.pause().stop().destroy();
		}
		// setup runs the whole start-up to resume, so the splash has already asked for its sync
		// when this returns.
		splashController = Robolectric.buildActivity(SplashActivity.class, intent).setup();
		return splashController.get();
	}

	/** Pops the most recently started activity, the one on top. */
	private Intent nextStarted(Activity activity, String className) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(className, intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) throws Exception {
		// The class comes from the intent's component, so any started screen is built the same
		// way; idling lets its first loads settle.
		T activity = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private MenuActivity firstStartToMenu() throws Exception {
		SplashActivity splash = launch(new Intent(app, SplashActivity.class));
		runRequestedSync();
		return start(nextStarted(splash, MenuActivity.class.getName()));
	}

	private RecyclerView list(Activity activity, int id) {
		RecyclerView list = (RecyclerView) activity.findViewById(id);
		// A RecyclerView has no child rows until it is measured and laid out; exact sizes make the
		// pass independent of any parent.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private List<String> texts(RecyclerView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Only the laid-out children are read, in screen order, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private void tap(RecyclerView list, int textId, String text) {
		// The text must be on a laid-out row; the row's index in texts is its child index.
		list.getChildAt(texts(list, textId).indexOf(text)).performClick();
	}

	@Test
	public void firstStartWaitsForTheSyncThenShowsTheCategoriesOnce() throws Exception {
		SplashActivity splash = launch(new Intent(app, SplashActivity.class));
		// Nothing starts before the sync has run, so the splash waits for the data.
		assertNull(shadowOf(splash).getNextStartedActivity());
		runRequestedSync();
		Intent menuIntent = nextStarted(splash, MenuActivity.class.getName());
		// The menu is started only once, and the splash finishes itself.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());

		MenuActivity menu = start(menuIntent);
		RecyclerView categories = list(menu, R.id.category_list);
		assertEquals(Arrays.asList("Classic filters", "Fun and cards"), texts(categories, R.id.category_name));
	}

	@Test
	public void aSyncThatEndsWhileTheSplashIsAwayStillLeadsToTheMenuOnReturn() throws Exception {
		SplashActivity splash = launch(new Intent(app, SplashActivity.class));
		splashController.pause();
		runRequestedSync();
		// While the splash is paused, the sync result starts nothing.
		assertNull(shadowOf(splash).getNextStartedActivity());
		splashController.resume();
		// On resume the splash asks for the sync again, and that second result starts the menu
		// exactly once.
		runRequestedSync();
		nextStarted(splash, MenuActivity.class.getName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void linksOpenTheirScreenOverTheMenuAndAnUnknownKeyOnlyTheMenu() throws Exception {
		SplashActivity splash = launch(SplashActivity.intentForCategory(app, "fun"));
		runRequestedSync();
		// nextStarted returns the most recent start first, so the category screen popping before
		// the menu shows it was started over the menu.
		Intent category = nextStarted(splash, CategoryEffectListActivity.class.getName());
		nextStarted(splash, MenuActivity.class.getName());
		assertEquals("fun", category.getStringExtra("CATEGORY"));
		assertEquals("Fun and cards", category.getStringExtra("CATEGORY_TITLE"));

		splash = launch(SplashActivity.intentForEffect(app, "blink"));
		// No sync is run here: an effect link starts the effect screen and the menu straight away.
		Intent effect = nextStarted(splash, EFFECT_INFO);
		nextStarted(splash, MenuActivity.class.getName());
		assertEquals("blink", effect.getStringExtra("EFFECT_KEY"));
		assertEquals("Blink", effect.getStringExtra("EFFECT_TITLE"));

		splash = launch(SplashActivity.intentForCategory(app, "no-such-category"));
		runRequestedSync();
		nextStarted(splash, MenuActivity.class.getName());
		// An unknown category key leads only to the menu.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withTheServerStoppedTheSplashOffersRetryThatReachesTheMenu() throws Exception {
		TestServer.stop();
		try {
			SplashActivity splash = launch(new Intent(app, SplashActivity.class));
			runRequestedSync();
			// With the server stopped, the sync fails and the splash shows its no-connection view
			// instead of moving on.
			assertEquals(View.VISIBLE, splash.findViewById(R.id.no_connection).getVisibility());
			assertNull(shadowOf(splash).getNextStartedActivity());

			TestServer.start();
			splash.findViewById(R.id.no_connection_retry).performClick();
			// Retry hides the view and asks for a new sync, which now reaches the menu.
			assertEquals(View.GONE, splash.findViewById(R.id.no_connection).getVisibility());
			runRequestedSync();
			nextStarted(splash, MenuActivity.class.getName());
		} finally {
			// Runs even when an assertion fails between the stop and the start, so the server is
			// up for the next test.
			TestServer.start();
		}
	}

	@Test
	public void menuToCategoryToEffectOpensTheEffectScreen() throws Exception {
		MenuActivity menu = firstStartToMenu();
		tap(list(menu, R.id.category_list), R.id.category_name, "Classic filters");
		Intent categoryIntent = nextStarted(menu, CategoryEffectListActivity.class.getName());

		CategoryEffectListActivity category = start(categoryIntent);
		assertEquals("Classic filters", category.getSupportActionBar().getTitle());
		RecyclerView effects = list(category, R.id.effect_list);
		List<String> titles = texts(effects, R.id.effect_title);
		// The titles are sorted because this test checks which effects appear, not their order.
		Collections.sort(titles);
		assertEquals(Arrays.asList("Black and white", "Pop poster", "Sepia memories", "Time machine"), titles);

		tap(effects, R.id.effect_title, "Pop poster");
		Intent effect = nextStarted(category, EFFECT_INFO);
		assertEquals("pop-poster", effect.getStringExtra("EFFECT_KEY"));
		assertEquals("Pop poster", effect.getStringExtra("EFFECT_TITLE"));
	}

	@Test
	public void searchListsMatchesEmptiesOnClearAndOpensTheEffect() throws Exception {
		MenuActivity menu = firstStartToMenu();
		assertTrue(shadowOf(menu).clickMenuItem(R.id.search));
		SearchActivity search = start(nextStarted(menu, SearchActivity.class.getName()));
		TextView field = (TextView) search.findViewById(R.id.search_field);

		field.setText("MIRR");
		// Upper-case "MIRR" matches "Mirror world", so the search ignores case.
		assertEquals(Collections.singletonList("Mirror world"), texts(list(search, R.id.effect_list), R.id.effect_title));

		search.findViewById(R.id.clear).performClick();
		// Clearing the field empties the result list.
		assertEquals(0, list(search, R.id.effect_list).getAdapter().getItemCount());

		// "world" is found in the middle of the title.
		field.setText("world");
		tap(list(search, R.id.effect_list), R.id.effect_title, "Mirror world");
		Intent effect = nextStarted(search, EFFECT_INFO);
		assertEquals("mirror-world", effect.getStringExtra("EFFECT_KEY"));
		assertEquals("Mirror world", effect.getStringExtra("EFFECT_TITLE"));
	}
}
