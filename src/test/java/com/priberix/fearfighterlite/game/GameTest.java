package com.priberix.fearfighterlite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.fearfighterlite.MainActivity;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.TestApp;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Player;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyBullet;
import com.priberix.fearfighterlite.game.entities.cityenemies.TU160;
import com.priberix.fearfighterlite.game.entities.seaenemies.KA32;
import com.priberix.fearfighterlite.game.entities.seaenemies.Yak141;

import glstub.GLStub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/** The game driven as on a device: GameActivity with the renderer stand-in, touches on the GL view. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	ActivityController<GameActivity> controller;
	GameActivity game;

	@Before
	public void setUp() {
		TestApp.storeUser(1, "pilot");
		// Robolectric's media player needs media info for each data source it is given. This gives
		// every source a 60-second length, so the game's music players can be prepared and
		// started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		// Only an activity that is still alive is taken through pause, stop and destroy, so a test
		// may end its activity itself.
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
		ShadowMediaPlayer.resetStaticState();
		// COIN_CHANCE is static and playFiresHitsAndCollects sets it to 100, so it is put back to
		// 80 here for later tests.
		Coin.COIN_CHANCE = 80;
	}

	GameActivity launch(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtras(extras);
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		game = controller.get();
		View view = game.findViewById(R.id.glview);
		// The surface gets the view's laid-out size, the same width and height that touch uses to
		// map world points to pixels.
		GLStub.createSurface(game, view.getWidth(), view.getHeight());
		// Runs UI work the start posted to the main thread, such as hiding the loading page that
		// startOverlayAndCountdown checks.
		idle();
		return game;
	}

	GameActivity launch() {
		return launch(new Intent().putExtra("stage", 0));
	}

	/** Starts with fighter 0 and waits out the countdown; returns the texts it showed. */
	List<String> startPlaying() {
		return clickAndCount(R.id.btn_continue_start);
	}

	/** Clicks a button that starts the countdown and waits it out; returns the texts it showed. */
	List<String> clickAndCount(int button) {
		final List<String> shown = new ArrayList<String>();
		// The watcher is added before the click, so the first countdown text is recorded too.
		game.countDownText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		game.findViewById(button).performClick();
		idle();
		return shown;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void frames(int n) {
		// The idle after the frames runs UI work that the frames posted to the main thread.
		GLStub.drawFrames(game, n);
		idle();
	}

	/** Draws frames at about 60 per second for the given wall time. */
	void playFor(long millis) throws InterruptedException {
		// Uses wall-clock time with 16 ms sleeps, so the game's frame timing sees real elapsed
		// time. 300 ms gives about 18 frames.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			GLStub.drawFrames(game, 1);
			Thread.sleep(16);
		}
		idle();
	}

	/** A touch on the GL view at a point of MainScreen's 480x800 world (y up). */
	void touch(int action, float worldX, float worldY) {
		View view = game.findViewById(R.id.glview);
		// For a view of 480x800 pixels, world (470, 20) becomes pixel (470, 780): x keeps its
		// ratio, and y is flipped because view pixels count downward.
		float x = worldX / 480 * view.getWidth(), y = (1 - worldY / 800) * view.getHeight();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// MotionEvent.obtain takes the event from a shared pool, so it is handed back once it has
		// been dispatched.
		event.recycle();
	}

	/** Drags the fighter selector one fighter on (dx < 0) or back (dx > 0). */
	void dragFighters(float dx, final int fighter) throws Exception {
		View selector = game.findViewById(R.id.fighter_selector);
		// Swipes across the selector's middle at y = 10. waitUntil then polls until the start
		// fragment reports the expected fighter, because the selection settles only after further
		// looper work.
		TestApp.swipe(selector, selector.getWidth() / 2f, 10, dx);
		TestApp.waitUntil(() -> game.startFragment.selectedFighter == fighter);
	}

	@Test
	public void startOverlayAndCountdown() throws Exception {
		launch();
		assertEquals(View.GONE, game.findViewById(R.id.loading_page).getVisibility());
		assertTrue(game.findViewById(R.id.btn_continue_start).isShown());
		assertEquals(GameActivity.Phase.starting, game.phase);

		// Fighter 1 is expected to be locked in the lite version. Starting with it shows an offer
		// dialog and leaves the phase at starting.
		dragFighters(-120, 1);
		game.findViewById(R.id.btn_continue_start).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.text)).getText().toString().contains("Lite version"));
		offer.findViewById(R.id.negativeButton).performClick();
		assertEquals(GameActivity.Phase.starting, game.phase);

		// Dragging back selects fighter 0, which can start. The countdown is expected to show 3,
		// 2, 1 and then switch the phase to playing.
		dragFighters(120, 0);
		List<String> shown = startPlaying();
		assertEquals(GameActivity.Phase.playing, game.phase);
		assertEquals("[3, 2, 1]", shown.toString());
	}

	@Test
	public void playFiresHitsAndCollects() throws Exception {
		launch();
		startPlaying();
		float backgroundY = game.background.position.y;
		playFor(300);
		// The background is expected to scroll downward, so its y falls while the game plays.
		assertTrue(game.background.position.y < backgroundY);
		assertFalse(game.enemies.isEmpty());

		// The spawned enemies are replaced by a single Yak141 with health 1, so the first bullet
		// that reaches it destroys it.
		game.enemies.clear();
		Yak141 enemy = new Yak141(game);
		enemy.position.set(240, 330);
		enemy.health = 1;
		game.enemies.add(enemy);
		// At a chance of 100 the kill always drops coins. After 700 ms of play the player is
		// expected to have collected 3 gold.
		Coin.COIN_CHANCE = 100;
		// World (470, 20) is the bottom-right corner. The test expects it to act as the fire
		// button, setting primaryShooting while it is held.
		touch(MotionEvent.ACTION_DOWN, 470, 20);
		playFor(200);
		assertTrue(game.player.primaryShooting);
		assertTrue(enemy.isExploding);
		// The score gained is expected to be Yak141.MAX_HEALTH, even though the enemy's health was
		// set to 1.
		assertEquals(Yak141.MAX_HEALTH, game.player.score);
		touch(MotionEvent.ACTION_UP, 470, 20);
		playFor(700);
		assertFalse(game.player.primaryShooting);
		assertEquals(3, game.player.gold);

		float health = game.player.health;
		hitPlayer();
		// With the shield off, one enemy bullet is expected to cost exactly 5 health.
		assertEquals(health - 5, game.player.health, 0);
	}

	@Test
	public void touchZonesSelectWeaponAndCallReinforcement() throws Exception {
		launch(new Intent().putExtra("stage", 0).putExtra("isGodMode", true));
		startPlaying();
		List<Player.SecondaryWeaponTypes> weapons = new ArrayList<Player.SecondaryWeaponTypes>(game.player.secondaryWeapons.keySet());
		// slot is the index, in the map's key order, of a weapon other than the current one: 1 if
		// index 0 is current, otherwise 0.
		int slot = weapons.get(0) == game.player.currentSecondaryWeaponType ? 1 : 0;

		// Holding (40, 130) for 300 ms is expected to open the weapon menu. Its entries are 70
		// world units apart starting at y = 215, so slot 1 is at y = 285.
		touch(MotionEvent.ACTION_DOWN, 40, 130);
		playFor(300);
		touch(MotionEvent.ACTION_MOVE, 40, 215 + 70 * slot);
		touch(MotionEvent.ACTION_UP, 40, 215 + 70 * slot);
		frames(1);
		assertEquals(weapons.get(slot), game.player.currentSecondaryWeaponType);

		// A tap at (440, 130) is expected to call the reinforcement: two fighters appear and the
		// player's reinforcement count drops to 0.
		touch(MotionEvent.ACTION_DOWN, 440, 130);
		touch(MotionEvent.ACTION_UP, 440, 130);
		frames(1);
		assertEquals(2, game.reinforcementFighters.size());
		assertEquals(0, game.player.reinforcementCount);
	}

	/** A key pressed while the game keeps drawing. */
	void press(int keyCode) {
		// Two frames are drawn between key down and key up, so the game loop sees the key while it
		// is held.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(2);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	@Test
	public void pauseContinueAndSavedGame() throws Exception {
		launch(new Intent().putExtra("stage", 0).putExtra("isGodMode", true));
		startPlaying();
		// MENU pauses the game. Continuing runs the countdown again before play resumes.
		press(KeyEvent.KEYCODE_MENU);
		assertEquals(GameActivity.Phase.paused, game.phase);
		assertTrue(game.findViewById(R.id.btn_continue_paused).isShown());
		assertEquals("[3, 2, 1]", clickAndCount(R.id.btn_continue_paused).toString());
		assertEquals(GameActivity.Phase.playing, game.phase);
		assertFalse(game.findViewById(R.id.btn_continue_paused).isShown());

		// Adds enemies of two kinds, a coin, a reinforcement and a held fire touch, so the save
		// holds several kinds of content to restore.
		game.enemies.add(new KA32(game));
		game.enemies.add(new TU160(game));
		game.coins.add(new Coin(game, new Vector2(100, 700), 3));
		game.player.callReinforcement();
		touch(MotionEvent.ACTION_DOWN, 470, 20);
		frames(2);
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(GameActivity.Phase.paused, game.phase);
		assertTrue(game.findViewById(R.id.btn_continue_paused).isShown());
		// Unusual values are set while paused, so the save-and-restore comparison would show any
		// field that is lost.
		game.sectionCount = 4;
		game.runningFor = 12.5f;
		game.isBossAdded = true;
		game.player.gold = 42;
		game.player.agility = 250;
		String before = state(game);
		// A second BACK while paused is expected to finish the activity. After destroy, the save
		// file practice0 must exist, named for stage 0.
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(new File(game.getFilesDir(), "practice0").exists());

		// Relaunching with isSavedGame is expected to restore exactly the snapshot taken before,
		// still paused with the continue button shown.
		launch(new Intent().putExtra("stage", 0).putExtra("isSavedGame", true));
		assertEquals(before, state(game));
		assertTrue(game.findViewById(R.id.btn_continue_paused).isShown());
		clickAndCount(R.id.btn_continue_paused);
		frames(3);
		assertEquals(GameActivity.Phase.playing, game.phase);
	}

	/** Lets the section timer run out with the field empty. */
	void endSection() {
		// Empties the field and sets runningFor to the section length, so the next frame finds the
		// section over.
		game.enemies.clear();
		game.coins.clear();
		game.runningFor = game.sectionLength;
		frames(1);
	}

	/**
	 * A depth-first search of the view tree for the first TextView whose text equals text. It
	 * returns null when nothing matches, and is used for buttons that have no id.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void sectionEndShopAndNextSection() throws Exception {
		launch();
		startPlaying();
		// The test expects these two scores to pay out 250 gold when the section ends, with the
		// section count moving to 2.
		game.player.sectionScore = 1200;
		game.player.accuracyScore = 100;
		endSection();
		assertEquals(GameActivity.Phase.shopping, game.phase);
		assertEquals(250, game.player.gold);
		assertEquals(2, game.sectionCount);
		View next = withText(game.getWindow().getDecorView(), "Next");
		assertTrue(next.isShown());

		next.performClick();
		idle();
		assertFalse(next.isShown());
		assertTrue(game.findViewById(R.id.btn_continue_shop).isShown());
		// Buying strength is expected to cost 20 gold (250 to 230) and to raise strength to 11.
		game.findViewById(R.id.strength_button).performClick();
		assertEquals(230, game.player.gold);
		assertEquals(11, game.player.strength);

		clickAndCount(R.id.btn_continue_shop);
		assertEquals(GameActivity.Phase.playing, game.phase);
		assertFalse(game.findViewById(R.id.btn_continue_shop).isShown());
		// The next section is expected to last 34.
		assertEquals(34, game.sectionLength);

		// Ending section 3 is expected to bring in a TU160 as the newest enemy.
		game.sectionCount = 3;
		game.runningFor = game.sectionLength;
		frames(1);
		assertTrue(game.enemies.get(game.enemies.size() - 1) instanceof TU160);
	}

	@Test
	public void sectionTenEndsTheLiteGame() throws Exception {
		launch();
		startPlaying();
		// Ending section 9 makes it section 10, the lite version's last. The high score is
		// expected to be stored at that point, before any game over.
		game.sectionCount = 9;
		game.isBossAdded = true;
		game.player.score = 5000;
		endSection();
		assertEquals(10, game.sectionCount);
		assertEquals(5000, TestApp.db().getUserHighScore(1L, 0));

		withText(game.getWindow().getDecorView(), "Next").performClick();
		idle();
		game.findViewById(R.id.btn_continue_shop).performClick();
		idle();
		// Continuing from the shop after section 10 shows the end-of-lite dialog and leaves the
		// game in the shop.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString().contains("end of the lite version"));
		assertTrue(game.findViewById(R.id.btn_continue_shop).isShown());
		assertEquals(GameActivity.Phase.shopping, game.phase);
	}

	/** An enemy bullet standing in the player's way. */
	void hitPlayer() {
		// The shield is switched off so the bullet reaches the player's health. The bullet starts
		// at the player's position with a zero velocity vector.
		game.player.shield.switchOff();
		game.bullets.add(new EnemyBullet(game, new Vector2(game.player.position), new Vector2(), false, false));
		frames(1);
	}

	@Test
	public void gameOverKeepsTheRecord() throws Exception {
		launch();
		startPlaying();
		File save = new File(game.getFilesDir(), "practice0");
		// Writes the save file so the test can check that game over deletes it.
		Assets.saveGame(game);
		assertTrue(save.exists());
		game.player.score = 700;
		// Health 5 against a 5-point hit ends the game. playFor then gives the game-over screen
		// time to appear.
		game.player.health = 5;
		hitPlayer();
		playFor(700);

		assertEquals(GameActivity.Phase.finishing, game.phase);
		assertTrue(game.gameOverFragment.gameOverText.isShown());
		assertEquals("New record!", game.gameOverFragment.gameOverText.getText().toString());
		assertEquals(700, TestApp.db().getUserHighScore(1L, 0));
		assertFalse(save.exists());

		// Restart is expected to finish the activity and start a fresh GameActivity with
		// isSavedGame false. Quit goes to MainActivity.
		game.gameOverFragment.restartButton.performClick();
		assertTrue(game.isFinishing());
		Intent restart = shadowOf(game).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
		assertFalse(restart.getBooleanExtra("isSavedGame", true));
		withText(game.gameOverFragment.getView(), "Quit").performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// Equalling the record neither at section 10 nor at the end replaces it.
		controller.pause().stop().destroy();
		launch(restart);
		game.player.score = 700;
		game.sectionCount = 9;
		// A score of 700 against a stored 700 is a tie, so neither sectionCleared at section 10
		// nor gameOver should report a new record.
		game.sectionCleared();
		game.gameOver();
		idle();
		assertEquals(10, game.sectionCount);
		assertEquals(700, TestApp.db().getUserHighScore(1L, 0));
		assertEquals("Game over", game.gameOverFragment.gameOverText.getText().toString());
	}

	/** Drags a slider of the pause overlay to the given part of its length. */
	void slide(int id, float part) {
		View bar = game.findViewById(id);
		// Example: on a 200 px bar with 10 px padding on each side, part 0.8 gives x = 10 +
		// 0.8·180 = 154. The swipe has zero length, so down, move and up all fall at x.
		float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		TestApp.swipe(bar, x, bar.getHeight() / 2f, 0);
		idle();
	}

	@Test
	public void optionsSetVolumesAndVibration() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Music 40, sound 50 and vibration off are stored before launch, so the game starts with
		// them.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(app.getString(R.string.control_music_volume), 40)
				.putInt(app.getString(R.string.control_sound_volume), 50)
				.putBoolean(app.getString(R.string.vibrate), false).commit();
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		launch();
		startPlaying();
		// The newest player is taken as the game's music track.
		ShadowMediaPlayer music = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
		assertEquals(0.4f, music.getLeftVolume(), 0.001f);

		touch(MotionEvent.ACTION_DOWN, 470, 20);
		playFor(300);
		// The game's SoundPool and Robolectric's record of played sounds are reached by
		// reflection. The last sound played while firing is expected at volume 0.5.
		Object soundPool = ReflectionHelpers.getField(game.getAudio(), "soundPool");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf((SoundPool) soundPool), "playedSounds");
		assertEquals(0.5f, played.get(played.size() - 1).leftVolume, 0.001f);
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		hitPlayer();
		// With vibration off, a hit must not vibrate.
		assertFalse(vibrator.isVibrating());

		press(KeyEvent.KEYCODE_BACK);
		// Moving the music slider to 80% is expected to change the playing track's volume at once,
		// while the game is still paused.
		slide(R.id.control_music_volume, 0.8f);
		assertEquals(0.8f, music.getLeftVolume(), 0.02f);
		// The click turns vibration on. After the countdown, a hit is expected to vibrate.
		game.findViewById(R.id.chb_vibrate).performClick();
		clickAndCount(R.id.btn_continue_paused);
		hitPlayer();
		assertTrue(vibrator.isVibrating());
	}

	/**
	 * Builds one line of text from the fields a save is expected to keep, so two game states can
	 * be compared with a single assertEquals.
	 */
	static String state(GameActivity game) {
		return game.phase + " " + game.sectionCount + " " + game.sectionLength + " " + game.runningFor + " " + game.isBossAdded
				+ " enemies " + game.enemies.size() + " bullets " + game.bullets.size() + " coins " + game.coins.size()
				+ " clouds " + game.clouds.size() + " islands " + game.islands.size() + " fighters " + game.reinforcementFighters.size()
				+ " gold " + game.player.gold + " score " + game.player.score + " health " + game.player.health + " agility " + game.player.agility
				+ " weapons " + game.player.secondaryWeapons + " " + game.player.currentSecondaryWeaponType;
	}
}
