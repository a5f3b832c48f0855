package com.priberix.fearfighterlite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priberix.fearfighterlite.MainActivity;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.TestApp;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's Practice point: stage choice, high score, and starting or continuing a game. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		TestApp.storeUser(1, "pilot");
	}

	/** Leaves the main screen as starting a game does, which stops its music. */
	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	void launch() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		TestApp.waitUntil(() -> main.practiceFragment.stageSelector != null);
	}

	/** Drags the stage selector one stage on (dx < 0) or back (dx > 0). */
	void drag(final float dx, final String button) throws Exception {
		View selector = main.findViewById(R.id.stage_selector);
		TestApp.swipe(selector, selector.getWidth() / 2f, 10, dx);
		TestApp.waitUntil(() -> button.contentEquals(((Button) main.findViewById(R.id.btn_play)).getText()));
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	Intent clickPlay() {
		main.findViewById(R.id.btn_play).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	void choose(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void stagesHighScoreAndStart() throws Exception {
		// Stored before launch so the panel shows "Highscore: 1234" for stage 0.
		TestApp.db().setUserHighScore(1L, 0, 1234);
		launch();

		assertEquals("Play", text(R.id.btn_play));
		assertEquals("Highscore: 1234", text(R.id.practice_highscore));
		// Stage 1 is expected to be locked in the lite version. Its button reads Unlock, it shows
		// high score 0, and clicking it opens the offer dialog instead of starting a game.
		drag(-120, "Unlock");
		assertEquals("Highscore: 0", text(R.id.practice_highscore));
		assertNull(clickPlay());
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString().contains("Lite version"));
		choose(R.id.negativeButton);
		drag(120, "Play");

		// With the god-mode box checked, the started GameActivity is expected to have 4 secondary
		// weapons.
		main.findViewById(R.id.chb_god_mode).performClick();
		Intent game = clickPlay();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("stage", -1));
		assertTrue(main.isFinishing());
		assertEquals(4, TestApp.launch(GameActivity.class, game).player.secondaryWeapons.size());
	}

	@Test
	public void savedGameContinuesOrRestarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File save = new File(app.getFilesDir(), "practice0");
		// An empty practice0 file is enough for Play to ask whether to continue the saved game.
		save.createNewFile();
		launch();

		assertNull(clickPlay());
		// The positive button continues: the game starts with isSavedGame true and the file stays.
		// The negative button below starts anew and deletes the file.
		choose(R.id.positiveButton);
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isSavedGame", false));
		assertTrue(save.exists());

		clickPlay();
		choose(R.id.negativeButton);
		assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("isSavedGame", false));
		assertFalse(save.exists());
	}
}
