/*
 * Tests push messaging. On app start one registration is queued with
 * PushRegistrationIntentService, running it subscribes the instance token on the test server and
 * activates PushManager, and deactivation unsubscribes. A second test feeds a message to
 * PFGcmListenerService and checks the notification it posts, the splash intent it opens and the
 * forced category sync it starts. started filters every service started on the app by class, in
 * start order, and runRegistration runs the newest registration request on the test thread.
 */
package com.dalnoro.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.splash.SplashActivity;
import com.dalnoro.android.data.categoryloader.CategoryLoaderService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private PFApp app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = (PFApp) RuntimeEnvironment.getApplication();
	}

	/** The started services of the given class, in start order. */
	private List<Intent> started(Class<?> serviceClass) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			// Matches on the component's class name, so only intents addressed to that service
			// class count.
			if (serviceClass.getName().equals(intent.getComponent().getClassName())) {
				found.add(intent);
			}
		}
		return found;
	}

	/** Runs the last registration request on this thread, as the IntentService's worker would. */
	private void runRegistration() {
		List<Intent> requests = started(PushRegistrationIntentService.class);
		Intent intent = requests.get(requests.size() - 1);
		Robolectric.buildIntentService(PushRegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void firstStartSubscribesOnceAndASecondStartDoesNot() throws Exception {
		// App creation before the test has already queued exactly one registration.
		assertEquals(1, started(PushRegistrationIntentService.class).size());
		runRegistration();
		// The token for the app's sender id and the messaging scope must be the one that
		// registration subscribed.
		String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
				GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		// The value start() returns gives the running server's subscription list.
		assertTrue(TestServer.start().getSubscriptions().contains(token));
		assertTrue(PushManager.getInstance().isActivated());

		shadowOf(app).clearStartedServices();
		// Creating the app again while push is active must not queue another registration.
		app.onCreate();
		assertTrue(started(PushRegistrationIntentService.class).isEmpty());

		// After deactivate, running the newest registration request must remove the token and
		// leave PushManager inactive.
		PushManager.getInstance().deactivate();
		runRegistration();
		assertFalse(TestServer.start().getSubscriptions().contains(token));
		assertFalse(PushManager.getInstance().isActivated());
	}

	@Test
	public void messageWithAnEffectShowsANotificationThatOpensTheSplashForItAndForcesASync() {
		String effectKey = "mono";
		Intent message = new Intent(app, PFGcmListenerService.class);
		message.putExtra("from", app.getString(R.string.gcm_defaultSenderId));
		message.putExtra("title", "New effect");
		message.putExtra("message", "Try the new effect");
		message.putExtra("effect", effectKey);
		// The message carries the sender id under "from", a title, a text and an effect key;
		// startCommand delivers it to the service.
		Robolectric.buildService(PFGcmListenerService.class, message).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		// Intents are compared through toUri(0), which includes component, action, data and
		// extras.
		assertEquals(SplashActivity.intentForEffect(app, effectKey).toUri(0), opened.toUri(0));

		List<Intent> syncs = started(CategoryLoaderService.class);
		assertEquals(1, syncs.size());
		CategoryLoaderService.loadCategories(app, true);
		List<Intent> forced = started(CategoryLoaderService.class);
		// The sync the message started must equal the intent of a forced loadCategories request.
		assertEquals(forced.get(forced.size() - 1).toUri(0), syncs.get(0).toUri(0));

		// a later push, while the first is untapped, opens its own target
		message.removeExtra("effect");
		message.putExtra("category", "fun");
		Robolectric.buildService(PFGcmListenerService.class, message).create().startCommand(0, 2);
		notifications = shadowOf(manager).getAllNotifications();
		// Still one notification: the second push replaced the first rather than adding another,
		// and now opens the category.
		assertEquals(1, notifications.size());
		opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.intentForCategory(app, "fun").toUri(0), opened.toUri(0));
	}
}
