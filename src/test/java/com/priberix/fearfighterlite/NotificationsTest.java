/*
 * Robolectric tests of the two notification paths: the alarm set when the user registers for a
 * tournament, and a tournament result push. setUp starts the test server, registers the pilot
 * account there and stores user 1 locally; registerForTournament then joins tournament 1 through
 * its info screen. Each test runs a service by hand with run, reads the posted notifications
 * through the shadow NotificationManager, and uses opened to check the info screen a notification
 * leads to. Preferences switch either notification off.
 */
package com.priberix.fearfighterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.User;
import com.priberix.fearfighterlite.main.tournaments.TournamentInfoActivity;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tournament start reminder and the tournament result push, each with its notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A test account (it may join open tournaments), registered on the server. */
	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		TestApp.registerOnServer("pilot", "x");
		// User id 1 is the id that the push handling and the result lookups below use.
		TestApp.db().addUser(new User(1L, "pilot", "pilot@mail.example", true, false, new Date(0)));
	}

	/** Registers for tournament 1, starting in ten minutes, on its info screen. */
	private void registerForTournament() throws Exception {
		// The start lies ten minutes (600,000 ms) ahead, so it is still in the future when the
		// reminder alarm is scheduled.
		Tournament tournament = new Tournament(1L, new Date(System.currentTimeMillis() + 600000), 0, 0, "Morning run", 0, 0);
		Activity info = TestApp.launch(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class)
				.putExtra("user", TestApp.db().getUser()).putExtra("tournament", tournament));
		info.findViewById(R.id.tour_info_btn_reg).performClick();
		// Registration finishes in the background, and the tournament appearing in the local
		// database marks it as done.
		TestApp.waitUntil(() -> TestApp.db().getTournamentById(1L) != null);
	}

	@Test
	public void theStartAlarmPostsTheReminderOpeningTheInfoScreen() throws Exception {
		registerForTournament();
		// Reads the intent inside the PendingIntent of the next scheduled alarm, which is what the
		// system would deliver to the service.
		Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
		run(TournamentReminderService.class, alarm);
		// Index 0 assumes the reminder is the only notification posted.
		assertEquals("Tournament 1 is started!", shadowOf(notifications().get(0)).getContentTitle());
		assertEquals("ID: 1", opened(notifications().get(0), R.id.tour_info_id));
	}

	@Test
	public void aResultPushUpdatesTournamentAndResultAndPostsTheNotification() throws Exception {
		registerForTournament();
		// The push carries tournament 1's result: registered count 5, position 2 and cp 30, all of
		// which the assertions read back.
		run(GCMIntentService.class, push());
		assertEquals("Tournament 1 result!", shadowOf(notifications().get(0)).getContentTitle());
		assertEquals("Your place is: 2.", shadowOf(notifications().get(0)).getContentText());
		assertEquals(5, TestApp.db().getTournamentById(1L).getRegisteredCount());
		assertEquals(30, TestApp.db().getTournamentResult(1L, 1L).getCp());
		assertEquals("Position: 2", opened(notifications().get(0), R.id.tour_info_position));
	}

	@Test
	public void withTheResultOptionOffAPushOnlyUpdatesTheResult() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.notify_tour_result), false).commit();
		registerForTournament();
		run(GCMIntentService.class, push());
		assertEquals(2, TestApp.db().getTournamentResult(1L, 1L).getPosition());
		// With the result option off, the stored position is still updated but nothing is posted.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void withTheStartOptionOffRegistrationSetsNoReminder() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.notify_tour_start), false).commit();
		registerForTournament();
		// A null alarm means that none was scheduled at all.
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	private List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** The message as the push service hands it to the app: its data as string extras. */
	private static Intent push() {
		// Every value is a string extra, as push data arrives, so numbers reach the service as
		// text.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", GCMIntentService.ACTION_TOUR_RESULT)
				.putExtra("tournamentId", "1").putExtra("endDate", String.valueOf(System.currentTimeMillis()))
				.putExtra("registeredCount", "5").putExtra("position", "2").putExtra("cp", "30");
	}

	/** Starts the service as the system does and waits until it has handled the intent and stopped. */
	private static void run(Class<? extends Service> serviceClass, Intent intent) throws Exception {
		// startCommand(0, 1) hands over the intent with start id 1, and handling is awaited by
		// polling until the service stops itself.
		Service service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
		TestApp.waitUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	/** Opens the notification's screen and returns the text of one of its views. */
	private static String opened(Notification notification, int viewId) {
		// The saved intent inside the content PendingIntent is launched directly, as a tap on the
		// notification would launch it.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		Activity screen = TestApp.launch(TournamentInfoActivity.class, intent);
		return ((TextView) screen.findViewById(viewId)).getText().toString();
	}
}
