/*
 * Drives the app's push and reminder paths end to end under Robolectric. Each test logs in through
 * AppHarness, then delivers a push broadcast (Batch-style, Parse-style or GCM) or fires a
 * scheduled alarm. It reads the notification the app posts from the shadow NotificationManager,
 * sends its content intent and follows the activities started to see which screen opens. Alert ids
 * are looked up in the replacement backend's state rather than fixed, so the helpers must run
 * after resetState has reset the backend. The tests expect each notification's id to be the alert
 * or member id its push carries, or 0 when it carries none.
 */
package com.dramelio.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dramelio.AppHarness;
import com.dramelio.OnAirApplication;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertPresseFragment;
import com.dramelio.ihm.connection.SplashScreen;
import com.dramelio.ihm.locales.AlertLocaleFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.presse.PresseFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import static com.dramelio.FeedSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends AppHarness {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Fails the test instead of returning null when nothing was posted under that id.
	 */
	static Notification notification(int id) {
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		assertTrue("no notification " + id, n != null);
		return n;
	}

	/** Taps the notification and follows the screens it opens. */
	static NavigationActivity tap(Notification n) throws Exception {
		// Passing null to follow means the result is null if sending the intent started no
		// activity, so a caller's currentFragment would fail rather than read a stale screen.
		n.contentIntent.send();
		return (NavigationActivity) follow(null);
	}

	/**
	 * First seeded alert of kind 1 for star 12 posted by member 3; get() throws
	 * NoSuchElementException if the backend holds none.
	 */
	static int momo() {
		return backend.state().alerts().stream().filter(a -> a.starId() == 12 && a.kind() == 1 && a.posterId() == 3).findFirst().get().id();
	}

	/**
	 * Returns the first match in the order the backend's alerts stream yields, so two alerts
	 * sharing kind and star resolve to whichever comes first.
	 */
	static int alert(int kind, int star) {
		return backend.state().alerts().stream().filter(a -> a.kind() == kind && a.starId() == star).findFirst().get().id();
	}

	/**
	 * Uses the action GCM uses, plus a com.batch extra; aps is a JSON string carrying idAlert as a
	 * string and an alert_type.
	 */
	static Intent batch(String msg, String aps) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("com.batch", "{}").putExtra("msg", msg)
				.putExtra("title", "onAir").putExtra("aps", aps);
	}

	/** Sends the push, taps the notification it shows and returns the screen reached. */
	static Fragment push(Intent push, int id) throws Exception {
		app().sendBroadcast(push);
		idle();
		return currentFragment(tap(notification(id)));
	}

	@Test
	public void batchPushOpensItsAlertByKind() throws Exception {
		login("sentinelle", "sentinelle");
		// media is kind 1 for star 12 by member 3, press is kind 2 for star 11, local is kind 3
		// for star 12.
		int media = momo(), press = alert(2, 11), local = alert(3, 12);
		app().sendBroadcast(batch("Momo sera en interview sur Radio Horizon", "{\"idAlert\":\"" + media + "\",\"alert_type\":11}"));
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()); // not handed to GcmIntentService
		Notification n = notification(media);
		assertEquals("onAir", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Momo sera en interview sur Radio Horizon", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(currentFragment(tap(n)) instanceof AlertDetailFragment);
		// Opening the detail screen makes the backend record the alert as read for member 1.
		assertTrue(backend.state().hasRead(1, media));
		assertTrue(push(batch("Nadia Caron dans Culture Hebdo", "{\"idAlert\":\"" + press + "\",\"alert_type\":2}"), press) instanceof AlertPresseFragment);
		assertTrue(push(batch("Momo en spectacle", "{\"idAlert\":\"" + local + "\",\"alert_type\":3}"), local) instanceof AlertLocaleFragment);
		// The same press alert with is_summary true opens the press review list, not the alert's
		// own press screen, so the summary flag wins over alert_type.
		assertTrue(push(batch("Votre revue de presse", "{\"idAlert\":\"" + press + "\",\"alert_type\":2,\"is_summary\":true}"), press) instanceof PresseFragment);
	}

	@Test
	public void parsePushOpensItsMemberEvenWhenTheAppIsNotRunning() throws Exception {
		login("sentinelle", "sentinelle");
		// A Parse push without idMember must post no notification at all.
		Intent none = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", "{\"alert\":\"Bienvenue\",\"title\":\"onAir\"}");
		app().sendBroadcast(none);
		idle();
		assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		OnAirApplication.getInstance().setNavigationActivity(null); // a new process: no NavigationActivity yet
		Intent member = new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", "{\"idMember\":\"2\",\"alert\":\"martin vous suit désormais.\",\"title\":\"onAir\"}");
		app().sendBroadcast(member);
		idle();
		Notification n = notification(2);
		assertEquals("martin vous suit désormais.", n.extras.getString(Notification.EXTRA_TEXT));
		n.contentIntent.send();
		// Each hop (LaunchNotifActivity, then SplashScreen) is built by hand so its class can be
		// asserted before the next one starts.
		Intent launch = nextStarted();
		assertEquals(LaunchNotifActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(LaunchNotifActivity.class, launch).setup();
		Intent next = nextStarted();
		assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, next).setup().get();
		idle();
		// The splash screen still carries the member id through to NavigationActivity, which opens
		// that member's detail.
		Fragment f = currentFragment((NavigationActivity) follow(splash));
		assertTrue(f instanceof MemberDetailFragment);
		assertTrue(visibleTexts(f.getView()).contains("Martin D."));
	}

	@Test
	public void gcmPushGoesThroughItsServiceToTheAlert() throws Exception {
		login("sentinelle", "sentinelle");
		int media = momo();
		// The GCM payload uses short keys: m for the message and a for the alert id as a string.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("m", "Momo sur Radio Horizon").putExtra("a", "" + media));
		idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work synchronously on the test thread, so the
		// notification exists once it returns.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		assertEquals("null", ShadowLog.getLogsForTag("GCM receveir").get(0).msg); // a device's Log throws on a null message
		Notification n = notification(media);
		assertEquals("Nouvelle alerte", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(currentFragment(tap(n)) instanceof AlertDetailFragment);
		assertTrue(backend.state().hasRead(1, media));

		// a push with no alert id still shows its notification
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("mp_message", "Nouveautés de la semaine"));
		idle();
		// With no alert id the notification is posted under id 0.
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
		assertEquals("Nouveautés de la semaine", notification(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void inAppReminderNotifiesAndOpensTheAlert() throws Exception {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Mes alertes");
		ListView list = (ListView) f.getView().findViewById(R.id.alerts_list);
		// yesterday's Matin Sport has begun: no reminder
		click(row(list, "Julien Moreau en interview"));
		click(currentFragment(nav).getView().findViewById(R.id.alert_detail_rappel));
		assertTrue(latestDialogTexts().contains("Rappel impossible"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		assertEquals(null, alarms.getNextScheduledAlarm());
		nav.onBackPressed();
		idle();
		click(row(list, "Momo en interview"));
		click(currentFragment(nav).getView().findViewById(R.id.alert_detail_rappel));
		assertEquals("Rappel enregistré : vous serez prévenu avant le début de l'émission.", latestToast());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm is set for the show's start exactly: its local date-time read in the system
		// default zone, as epoch milliseconds.
		assertEquals(backend.state().alert(momo()).start().atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());
		// Sending the alarm's PendingIntent stands for the alarm going off; the app then posts the
		// reminder under the alert's id.
		alarm.operation.send();
		idle();
		Notification n = notification(momo());
		assertEquals("Momo maintenant sur Radio Horizon", n.extras.getString(Notification.EXTRA_TEXT));
		nav = tap(n);
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
	}
}
