/*
 * Robolectric tests that drive the tournament features through MainActivity's tournaments
 * fragment, TournamentInfoActivity and GameActivity, against the server that TestApp starts and
 * the app's local database. Each test starts with a freshly registered user "ann". The helpers
 * store tournaments whose start is given in minutes from now, store results of a chosen status,
 * launch activities and drain the main looper. The assertions follow a result's status through the
 * flow: 0 after registering, 1 once the game starts, 2 after finishing, 3 after the score is
 * uploaded, and 4 when the tournament ends without an upload.
 */
package com.priberix.fearfighterlite.main.tournaments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Session;
import com.priberix.fearfighterlite.MainActivity;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.TestApp;
import com.priberix.fearfighterlite.billing.AccountUpgradeActivity;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;
import com.priberix.fearfighterlite.main.models.User;

import glstub.GLStub;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The tournament jobs, from the Tournaments menu point through the info screen and the game. */
@RunWith(RobolectricTestRunner.class)
public class TournamentsTest {
	/**
	 * One minute in milliseconds. tour() multiplies start offsets by it and premium() multiplies
	 * the expiry by it, so an offset of -1560 is 26 hours in the past.
	 */
	static final long MIN = 60000;
	Application app;
	User user;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Every MediaPlayer data source reports a 1000 ms duration and no preparation delay, so
		// game sounds can prepare without real media files.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The server must be running before registerOnServer posts to it. The stored user is the
		// one every helper registers, launches and checks results for.
		TestApp.startServer();
		user = TestApp.storeUser(TestApp.registerOnServer("ann", "x"), "ann");
	}

	@After
	public void tearDown() {
		// Both are static, so clearing them keeps the media provider and any Facebook session
		// opened during one test out of the next.
		ShadowMediaPlayer.resetStaticState();
		Session.setActiveSession(null);
	}

	@Test
	public void tabsListServerAndLocalTournaments() throws Exception {
		// Tournament 1 starts in 10 minutes with status 0. Tournament 4 started 26 hours ago with
		// status 3. Only one entry then appears in the pending list.
		stored(1, 10, 0);
		stored(4, -1560, 3);
		MainActivity main = TestApp.launch(MainActivity.class, null);
		// Menu index 3 opens the tournaments fragment. Its view is built later, so the test waits
		// for it before reading lists.
		main.onScrollingMenuSelected(3);
		TestApp.waitUntil(() -> main.tournamentsFragment.getView() != null);
		View root = main.tournamentsFragment.getView();
		assertEquals(1, count(root, R.id.list_pending_tour));

		// Tab indices 1, 2 and 3 hold the regular, spotlight and history lists. The regular and
		// spotlight counts come from the server's data, not from the two stored tournaments.
		ListView regular = showTab(main, 1, R.id.list_reg_tour);
		assertEquals(4, regular.getAdapter().getCount());
		View row = regular.getAdapter().getView(0, null, regular);
		assertEquals("1 Sea 1", text(row, R.id.list_tour_id) + " " + text(row, R.id.list_tour_stage) + " "
				+ text(row, R.id.list_tour_registered_count));
		// Ten minutes minus the time already spent in the test can print as 9 or 8 whole minutes,
		// so both are accepted.
		assertTrue(text(row, R.id.list_tour_startingIn).matches("[89]m "));
		assertEquals(1, regular.getAdapter().getItemViewType(0));
		assertEquals(0, regular.getAdapter().getItemViewType(2));
		assertEquals(2, showTab(main, 2, R.id.list_spot_tour).getAdapter().getCount());
		assertEquals(1, showTab(main, 3, R.id.list_his_tour).getAdapter().getCount());

		// Within five minutes the regular list is not fetched again: a new registration is not seen.
		TestApp.post("registeruserfortournament", "tournamentId", "1", "userId", String.valueOf(TestApp.registerOnServer("bob", "x")));
		regular = showTab(main, 1, R.id.list_reg_tour);
		assertEquals("1", text(regular.getAdapter().getView(0, null, regular), R.id.list_tour_registered_count));

		// The position argument, not the row view, picks the item, so position 2 opens tournament
		// 3 even though row holds tournament 1's view.
		regular.performItemClick(row, 2, 0);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TournamentInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(Long.valueOf(3), ((Tournament) opened.getSerializableExtra("tournament")).getId());
	}

	@Test
	public void infoScreenShowsTournamentAndResult() throws Exception {
		// Bob, not ann, registers, so the count reads 1 while ann's status stays "Not registered".
		TestApp.post("registeruserfortournament", "tournamentId", "1", "userId", String.valueOf(TestApp.registerOnServer("bob", "x")));
		TournamentInfoActivity info = info(tour(1, 10, 0), user);
		TestApp.waitUntil(() -> text(info, R.id.tour_info_reg_count).equals("Registered: 1"));
		// The start is 10 minutes away when the tournament is built and a little less when the
		// screen shows it, so the whole minutes print as 9.
		assertTrue(text(info, R.id.tour_info_start).endsWith("(9m )"));
		assertEquals("Stage: Sea", text(info, R.id.tour_info_stage_name));
		assertNotNull(((ImageView) info.findViewById(R.id.tour_info_stage_img)).getDrawable());
		assertEquals("Status: Not registered", text(info, R.id.tour_info_status));

		// stored returns the database copy, so the end date, score, position and CP only reach the
		// screen after updateTournamentResult saves them.
		TournamentResult ended = stored(4, -1560, 3);
		ended.setEndDate(new Date());
		ended.setScore(1200);
		ended.setPosition(2);
		ended.setCp(15);
		TestApp.db().updateTournamentResult(ended);
		TournamentInfoActivity done = info(tour(4, -1560, 0), user);
		assertEquals("Status: Waiting for results", text(done, R.id.tour_info_status));
		assertFalse(text(done, R.id.tour_info_end).equals("End: N/A"));
		assertEquals("Position: 2", text(done, R.id.tour_info_position));
		assertEquals("Score: 1200", text(done, R.id.tour_info_score));
		assertEquals("Courage Points earned: 15", text(done, R.id.tour_info_cp));
	}

	@Test
	public void premiumGateRefusesAPlainAccount() throws Exception {
		// The user is not premium here, so clicking register shows the premium dialog instead of
		// registering.
		TournamentInfoActivity info = info(tour(1, 10, 0), user);
		info.findViewById(R.id.tour_info_btn_reg).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("This features is for premium users only!", text(dialog.findViewById(R.id.text)));
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent upgrade = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(AccountUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
		// A count of 0 on the server shows that the refused click sent no registration.
		assertEquals(0, TestApp.post("gettournamentregcount", "tournamentId", "1").getInt("regCount"));
	}

	@Test
	public void premiumAccountRegistersWithAReminder() throws Exception {
		TournamentInfoActivity info = register(tour(1, 10, 0));
		// Status 0 is what a fresh registration stores.
		assertEquals(0, TestApp.db().getTournamentResult(1L, user.getId()).getStatus());
		assertEquals("Registered: 1", text(info, R.id.tour_info_reg_count));
		assertTrue(info.findViewById(R.id.tour_info_btn_unreg).isShown());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The reminder alarm is set for the tournament's start time exactly.
		assertEquals(info.tournament.getStartDate().getTime(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void spotlightRegistrationAsksToPostOnTheWallAndRegisters() throws Exception {
		// Type 1 makes this a spotlight tournament. Registering first asks to post on the user's
		// Facebook wall.
		premium();
		TournamentInfoActivity info = info(tour(5, 20, 1), user);
		info.findViewById(R.id.tour_info_btn_reg).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("We are going to post on your wall okay?", text(dialog.findViewById(R.id.text)));
		dialog.findViewById(R.id.positiveButton).performClick();
		// Confirming leads to Facebook requests that complete at once. The local result appears
		// first, and the confirmation dialog only after the progress view is gone.
		TestApp.waitUntil(() -> TestApp.db().getTournamentResult(5L, user.getId()) != null);
		TestApp.waitUntil(() -> info.progressDialog.getVisibility() == View.GONE);
		assertEquals("You are registered for the tournament", text(ShadowDialog.getLatestDialog().findViewById(R.id.text)));
	}

	@Test
	public void unregisterRemovesResultAndReminder() throws Exception {
		TournamentInfoActivity info = register(tour(1, 10, 0));
		info.findViewById(R.id.tour_info_btn_unreg).performClick();
		// Unregistering finishes asynchronously; info.tResult returning to null marks its end.
		TestApp.waitUntil(() -> info.tResult == null);
		assertNull(TestApp.db().getTournamentResult(1L, user.getId()));
		// Both the result row and the tournament row are deleted, and the alarm set at
		// registration is cancelled.
		assertNull(TestApp.db().getTournamentById(1L));
		assertTrue(info.findViewById(R.id.tour_info_btn_reg).isShown());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void startOpensTheGameAndMarksTheResultStarted() throws Exception {
		GameActivity game = startedGame().get();
		// startedGame registers for tournament 2. The game receives that tournament and sets the
		// stored status to 1 as it starts.
		assertEquals(Long.valueOf(2), game.tournament.getId());
		assertEquals(1, TestApp.db().getTournamentResult(2L, user.getId()).getStatus());
	}

	@Test
	public void resumeLoadsTheSavedTournamentGame() throws Exception {
		ActivityController<GameActivity> controller = startedGame();
		GameActivity game = controller.get();
		// The test sets the playing phase and a section count of 3 directly, so pausing saves a
		// game worth restoring. It is saved in the file "tour2", named after the tournament id.
		game.phase = GameActivity.Phase.playing;
		game.sectionCount = 3;
		controller.pause();
		assertTrue(new File(app.getFilesDir(), "tour2").exists());

		TournamentInfoActivity info = info(tour(2, -15, 0), user);
		// Resume reads the saved file, so the relaunched game comes back with sectionCount 3.
		info.findViewById(R.id.tour_info_btn_resume).performClick();
		GameActivity resumed = game(shadowOf(app).getNextStartedActivity()).get();
		assertEquals(3, resumed.sectionCount);
	}

	@Test
	public void finishUploadsTheScore() throws Exception {
		GameActivity game = shop(startedGame().get());
		// The tournament started 15 minutes earlier. If the window is one day (the 1460-minute
		// case below is past it), 1440 − 15 = 1425 minutes remain, which shows as 23h.
		assertTrue(text(game, R.id.textview_remaining_indicator).startsWith("Remaining time: 23h"));
		game.player.score = 700;
		game.findViewById(R.id.btn_finish_game).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Confirming finish sets status 2 at once. The upload then runs asynchronously and sets
		// status 3, keeping the score of 700.
		assertEquals(2, TestApp.db().getTournamentResult(2L, user.getId()).getStatus());
		TestApp.waitUntil(() -> TestApp.db().getTournamentResult(2L, user.getId()).getStatus() == 3);
		assertEquals(700, TestApp.db().getTournamentResult(2L, user.getId()).getScore());
	}

	@Test
	public void shopHidesContinuePastTheDeadline() throws Exception {
		// A start 1460 minutes ago, 20 minutes past a full day, leaves no time to play. The shop
		// shows "Started" and hides the continue button.
		TournamentResult tResult = stored(4, -1460, 1);
		Intent intent = new Intent(app, GameActivity.class).putExtra("tournament", tour(4, -1460, 0)).putExtra("tResult", tResult);
		GameActivity game = shop(game(intent).get());
		assertEquals("Remaining time: Started", text(game, R.id.textview_remaining_indicator));
		assertFalse(game.findViewById(R.id.btn_continue_shop).isShown());
	}

	@Test
	public void gameOverEndsTheTournament() throws Exception {
		GameActivity game = startedGame().get();
		game.phase = GameActivity.Phase.playing;
		// The player explodes while playing, and one frame drawn after 700 ms of real time ends
		// the game. The stored status becomes 4 without any upload.
		game.player.explode();
		Thread.sleep(700);
		GLStub.drawFrames(game, 1);
		idle();
		assertEquals(4, TestApp.db().getTournamentResult(2L, user.getId()).getStatus());
	}

	@Test
	public void uploadFromTheInfoScreen() throws Exception {
		// A result with status 2 and a score shows the upload button on the info screen. Once the
		// upload sets status 3, the button is hidden.
		TournamentResult tResult = stored(2, -15, 2);
		tResult.setScore(500);
		TestApp.db().updateTournamentResult(tResult);
		TournamentInfoActivity info = info(tour(2, -15, 0), user);
		info.findViewById(R.id.tour_info_btn_upload).performClick();
		TestApp.waitUntil(() -> TestApp.db().getTournamentResult(2L, user.getId()).getStatus() == 3);
		assertFalse(info.findViewById(R.id.tour_info_btn_upload).isShown());
	}

	@Test
	public void passedStartWindowOrDayLimitEndsTheResult() throws Exception {
		// Tournament 7 is 40 minutes past its start and never started (status 0). Tournament 4 is
		// 26 hours past its start and was started (status 1). Opening the fragment sets both to
		// status 4, leaving the pending list empty.
		stored(7, -40, 0);
		stored(4, -1560, 1);
		MainActivity main = TestApp.launch(MainActivity.class, null);
		main.onScrollingMenuSelected(3);
		TestApp.waitUntil(() -> main.tournamentsFragment.getView() != null);
		View root = main.tournamentsFragment.getView();
		assertFalse(root.findViewById(R.id.list_pending_tour).isShown());
		// With the list hidden, the second child of the pending container is shown in its place.
		assertTrue(((ViewGroup) root.findViewById(R.id.pending_tour_cont)).getChildAt(1).isShown());
		assertEquals(4, TestApp.db().getTournamentResult(7L, user.getId()).getStatus());
		assertEquals(4, TestApp.db().getTournamentResult(4L, user.getId()).getStatus());
	}

	// Steps

	/** A tournament as the server stand-in's data has it: id, start in minutes from now, type. */
	static Tournament tour(long id, int minutes, int type) {
		// The stage index cycles through 0, 1 and 2 by id, so ids 1, 4 and 7 get stage 0 and ids 2
		// and 5 get stage 1. Tournament 1's stage 0 is shown as "Sea".
		return new Tournament(id, new Date(System.currentTimeMillis() + minutes * MIN), (int) ((id - 1) % 3), type, "", 0, 0);
	}

	/**
	 * Registers the user on the server (a tournament it lacks gets result id 100 + its id) and stores
	 * the tournament and a result of the given status.
	 */
	TournamentResult stored(long tourId, int minutes, int status) throws Exception {
		// The server's answer supplies the result id when it has one. Registering on the server
		// makes ann count in that tournament's registered total.
		JSONObject reg = TestApp.post("registeruserfortournament", "tournamentId", String.valueOf(tourId), "userId", user.getId().toString());
		TournamentResult tResult = new TournamentResult(reg.optLong("id", 100 + tourId), tourId, user.getId(), new Date(), null, null,
				status, 0, 0, 0);
		TestApp.db().updateTournament(tour(tourId, minutes, 0));
		TestApp.db().updateTournamentResult(tResult);
		// The copy is read back from the database, so a caller that changes it must save it again.
		return TestApp.db().getTournamentResult(tourId, user.getId());
	}

	void premium() {
		user.setPremiumAccount(true);
		// Premium runs for one hour and is saved to the database. The register button's premium
		// check passes only after this.
		user.setPremiumExpires(new Date(System.currentTimeMillis() + 60 * MIN));
		TestApp.db().updateUser(user);
	}

	TournamentInfoActivity info(Tournament tournament, User user) {
		Intent intent = new Intent(app, TournamentInfoActivity.class).putExtra("tournament", tournament).putExtra("user", user);
		return TestApp.launch(TournamentInfoActivity.class, intent);
	}

	/**
	 * Registration is asynchronous. The helper returns only once the activity holds its new
	 * result.
	 */
	TournamentInfoActivity register(Tournament tournament) throws Exception {
		premium();
		TournamentInfoActivity info = info(tournament, user);
		info.findViewById(R.id.tour_info_btn_reg).performClick();
		TestApp.waitUntil(() -> info.tResult != null);
		return info;
	}

	/** Registered for tournament 2 (started 15 minutes ago): Start on the info screen, then the game's start. */
	ActivityController<GameActivity> startedGame() throws Exception {
		stored(2, -15, 0);
		TournamentInfoActivity info = info(tour(2, -15, 0), user);
		info.findViewById(R.id.tour_info_btn_start).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The intent carries the result as it was before the start, still status 0. The game sets
		// status 1 only after btn_continue_start is clicked.
		assertEquals(0, ((TournamentResult) intent.getSerializableExtra("tResult")).getStatus());
		ActivityController<GameActivity> controller = game(intent);
		controller.get().findViewById(R.id.btn_continue_start).performClick();
		idle();
		return controller;
	}

	ActivityController<GameActivity> game(Intent intent) {
		// The lifecycle steps run in the order a real launch uses. A GL surface of 480 by 800 is
		// created before any frame is drawn, and the looper is drained so the tasks posted during
		// setup have run.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).create().start()
				.postCreate(null).resume().visible();
		GLStub.createSurface(controller.get(), 480, 800);
		idle();
		return controller;
	}

	/** Ends the current section and goes on to the shop. */
	GameActivity shop(GameActivity game) {
		// Running time past the section length with no enemies left ends the section on the next
		// frame. The shop's "Next" button is then found by its label.
		game.phase = GameActivity.Phase.playing;
		game.runningFor = game.sectionLength + 1;
		game.enemies.clear();
		GLStub.drawFrames(game, 1);
		idle();
		click(game.getWindow().getDecorView(), "Next");
		idle();
		return game;
	}

	/**
	 * Searches depth first and clicks the first shown TextView, including buttons, whose text
	 * equals the label exactly. It returns false if none matches.
	 */
	static boolean click(View view, String label) {
		if (view instanceof TextView && view.isShown() && label.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Selects a tab and waits for its list, with no request running. */
	static ListView showTab(MainActivity main, int tab, int listId) throws Exception {
		View root = main.tournamentsFragment.getView();
		((TabHost) root.findViewById(R.id.TabHost)).setCurrentTab(tab);
		ListView list = (ListView) root.findViewById(listId);
		// Waiting until the progress view is hidden makes the adapter reflect a finished request,
		// not one still loading.
		TestApp.waitUntil(() -> list.isShown() && !main.progressDialog.isShown());
		return list;
	}

	static int count(View root, int listId) {
		ListView list = (ListView) root.findViewById(listId);
		// A hidden list counts as empty whatever its adapter holds.
		return list.isShown() ? list.getAdapter().getCount() : 0;
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void idle() {
		// Runs every task queued on the main looper, including those posted by callbacks the test
		// has just triggered.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
