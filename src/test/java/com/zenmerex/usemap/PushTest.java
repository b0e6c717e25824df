/*
 * Covers three push entry points: the FCM messaging service, the FCM token refresh service and the
 * GCM intent service, each built with Robolectric and called directly. Setup stores the player ID
 * under c_GID and the referrer under REF, and both appear in the registration address. A new token
 * or GCM registration id is sent to that address on a background thread. Messages are checked by
 * the notifications they post, the vibration they start and their log lines under tag "1".
 */
package com.zenmerex.usemap;

import static com.zenmerex.usemap.GameServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Push messages and registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public final GameServer server = new GameServer();
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Shadowing the notification manager lets the tests count and read posted notifications.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The state the game leaves on the device: the player's ID and the install referrer.
		app.getSharedPreferences("c_GID", Context.MODE_PRIVATE).edit().putString("c_GID", "g7").commit();
		app.getSharedPreferences("REF", Context.MODE_PRIVATE).edit().putString("REF", "r1").commit();
	}

	private static void assertOpensAppActivity(Notification notification) {
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
	}

	/**
	 * Builds the address a registration is expected to hit: the new id as Device, g7 as UID, this
	 * device's ANDROID_ID, the cached country and the referrer r1.
	 */
	private String registration(String id) {
		return "http://203.0.113.10/BokChi/Version_Field.php?Game=usemap&Device=" + id + "&UID=g7&ANDROID="
				+ Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)
				+ "&Country=" + Common.m_Country + "&Ref=r1";
	}

	@Test
	public void fcmDataMessagePostsNotificationAndNotificationPayloadOnlyLogs() {
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// A message that has only a notification payload posts nothing.
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "t"), "body"));
		assertEquals(0, notifications.size());

		Map<String, String> data = new HashMap<>();
		data.put("title", "Hello");
		data.put("content", "World");
		// A data message with title and content posts one notification on the channel named
		// channel, and it opens AppActivity.
		service.onMessageReceived(new RemoteMessage(data, null));
		Notification posted = notifications.getNotification(0);
		assertEquals("channel", posted.getChannelId());
		assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("World", posted.extras.getString(Notification.EXTRA_TEXT));
		assertOpensAppActivity(posted);
	}

	@Test
	public void fcmTokenRefreshRegistersTokenWithServer() throws Exception {
		MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
		service.onTokenRefresh();
		// FirebaseInstanceId keeps a token in preferences once it is made, so this returns the
		// same one the service sent.
		String token = FirebaseInstanceId.getInstance().getToken();
		// Registration runs off the main thread, hence the wait for the first request.
		await(() -> !server.requests.isEmpty());
		assertEquals(registration(token), server.requests.get(0));
		// The token is also saved under c_Device/Device, the push id that GameActivity sends.
		assertEquals(token, app.getSharedPreferences("c_Device", Context.MODE_PRIVATE).getString("Device", null));
	}

	@Test
	public void gcmMessageVibratesAndPostsNotificationUnlessData1IsShort() {
		// On a device some task is always running when a push arrives.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The service is given a running task with AppActivity on top, as a device would have.
		task.topActivity = new ComponentName(app, AppActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// A one-character data1 produces neither a notification nor a vibration.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data1", "a"));
		assertEquals(0, notifications.size());
		assertEquals(null, shadowOf(vibrator).getPattern());

		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("data1", "Event today").putExtra("data2", "extra"));
		// The message texts are kept in Common's static fields as well as shown.
		assertEquals("Event today", Common.c_NotiMessage);
		assertEquals("extra", Common.c_NotiMessage2);
		// The vibration pattern is in milliseconds: 150 waiting, 400 on, then 150.
		assertArrayEquals(new long[] {150, 400, 150}, shadowOf(vibrator).getPattern());
		Notification posted = notifications.getNotification(0);
		assertEquals("Event today", posted.tickerText);
		assertOpensAppActivity(posted);
	}

	@Test
	public void gcmRegistrationRegistersWithServerAndErrorsAreLogged() throws Exception {
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		// An intent with registration_id goes to onRegistered, which sends the id to the server
		// and saves it like an FCM token.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg9"));
		await(() -> !server.requests.isEmpty());
		assertEquals(registration("reg9"), server.requests.get(0));
		assertEquals("reg9", app.getSharedPreferences("c_Device", Context.MODE_PRIVATE).getString("Device", null));

		// Without registration_id the base service checks unregistered next and otherwise falls
		// back to onError, so these two intents reach the other two callbacks.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "reg9"));
		assertTrue(ShadowLog.getLogsForTag("1").stream().anyMatch(l -> l.msg.equals("onError. errorId : SERVICE_NOT_AVAILABLE")));
		assertTrue(ShadowLog.getLogsForTag("1").stream().anyMatch(l -> l.msg.equals("onUnregistered. regId : reg9")));
	}
}
