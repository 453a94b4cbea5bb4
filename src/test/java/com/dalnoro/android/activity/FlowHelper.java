package com.dalnoro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.effect_info.EffectInfoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the effect flow's tests: background tasks run at once on the calling thread, so a
 * screen has its data after {@link #idle()}.
 */
public final class FlowHelper {

	public static void setUp() throws Exception {
		TestServer.start();
		// FileProvider keeps the folders it resolved per authority; each test has its own data folder.
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ActivityController<EffectInfoActivity> openEffect(String key, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectInfoActivity.class);
		intent.putExtra("EFFECT_KEY", key);
		intent.putExtra("EFFECT_TITLE", title);
		ActivityController<EffectInfoActivity> controller = Robolectric.buildActivity(EffectInfoActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** Starts the activity the intent names, as the system would, and lets it load. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		T activity = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		idle();
		return activity;
	}
}
