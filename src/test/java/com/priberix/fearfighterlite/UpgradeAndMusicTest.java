package com.priberix.fearfighterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.priberix.fearfighterlite.billing.AccountUpgradeActivity;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.main.models.User;

import glstub.GLStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import storestub.Store;

/** Buying premium through the billing stand-in, and the game's background music. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndMusicTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.storeUser(7L, "pilot");
	}

	@After
	public void tearDown() {
		// Store.paid is static, so a value left at true would send the unpaid test down the paid
		// path.
		Store.paid = false;
		ShadowMediaPlayer.resetStaticState();
	}

	@Test
	public void anUnpaidPurchaseLeavesTheUserPlain() {
		// With Store.paid false, the test expects a toast, no premium flag in the database and
		// RESULT_CANCELED as the screen's result.
		Activity upgrade = buy(R.id.save_0);
		assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
		assertFalse(TestApp.db().getUser().isPremiumAccount());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
	}

	@Test
	public void aPaidPurchaseMakesThePlanLongPremium() {
		Store.paid = true;
		// save_35 is expected to be the six-month plan. The expiry is compared with now plus six
		// months within a minute, because the test and the activity read the clock at slightly
		// different times.
		Activity upgrade = buy(R.id.save_35);
		User user = TestApp.db().getUser();
		assertTrue(user.isPremiumAccount());
		Calendar sixMonths = Calendar.getInstance();
		sixMonths.add(Calendar.MONTH, 6);
		assertEquals(sixMonths.getTimeInMillis(), user.getPremiumExpires().getTime(), 60000);
		assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void theGamePlaysTracksOneAfterAnotherAtTheOptionsVolumeUntilLeft() {
		// As in a new process: no track or audio left over from an earlier test's screens.
		MusicManager.gameBackgroundMusic = null;
		MusicManager.IS_INITIALIZED = false;
		// The stored volume 40 is expected to reach the player as 0.4, a percentage divided by
		// 100.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.control_music_volume), 40).commit();
		// Every data source reports a length of 60 seconds, so idling for 61 seconds below lets
		// the first track play to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each new player's shadow in creation order, so index 0 is the first track and
		// index 1 is the one started after it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
				new Intent(app, GameActivity.class).putExtra("stage", 0)).setup();
		GLStub.createSurface(game.get(), 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(0.4f, players.get(0).getLeftVolume(), 0.001f);

		// After 61 simulated seconds the first 60-second track has finished. The test expects that
		// player released (END) and a second one started at the same 0.4 volume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		assertEquals(0.4f, players.get(1).getLeftVolume(), 0.001f);

		// Pausing the activity is expected to release the playing track, not just pause it.
		game.pause();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	/** Opens the upgrade screen, picks a plan and presses Buy. */
	private static Activity buy(int plan) {
		Activity upgrade = TestApp.launch(AccountUpgradeActivity.class, null);
		((RadioGroup) upgrade.findViewById(R.id.radio_membership)).check(plan);
		upgrade.findViewById(R.id.btn_buy).performClick();
		return upgrade;
	}
}
