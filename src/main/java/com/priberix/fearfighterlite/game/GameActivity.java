/*
 * Runs one play session on top of the GL game loop: onCreate reads the launch intent (stage,
 * tournament, saved-game and god-mode flags), builds the player, panels and animations, and
 * onSurfaceCreated attaches five overlay fragments and loads assets. A shared Phase value drives
 * the flow: starting, then a three-two-one countdown into playing, sectionCleared leading to the
 * summary and shop, paused, and finishing. Each transition swaps the visible fragment, opens or
 * closes the main panel and, for non-premium users, fades the ad in or out. The tournament status
 * moves from 1 at start to 4 on game over, or to 2 on finish and 3 once the server confirms the
 * upload.
 */
package com.priberix.fearfighterlite.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.priberix.fearfighterlite.DatabaseHelper;
import com.priberix.fearfighterlite.IServerResultHandler;
import com.priberix.fearfighterlite.MainActivity;
import com.priberix.fearfighterlite.MusicManager;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.ServerCommunicator;
import com.priberix.fearfighterlite.Utils;
import com.priberix.fearfighterlite.framework.Screen;
import com.priberix.fearfighterlite.framework.Sound;
import com.priberix.fearfighterlite.framework.impl.GLGame;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.entities.Cloud;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.FlashAnimation;
import com.priberix.fearfighterlite.game.entities.Island;
import com.priberix.fearfighterlite.game.entities.Player;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;
import com.priberix.fearfighterlite.main.models.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Also receives the score-upload reply through reportBack.
 */
public class GameActivity extends GLGame implements IServerResultHandler {
	//Animations:
	Animation scaleInAnim;
	Animation scaleOutAnim;
	Animation fadeInAnim;
	Animation fadeOutAnim;

	//Settings:
	public SharedPreferences prefs;
	public float musicVolume;
	public float soundVolume;
	public boolean isVibrate;
	Vibrator vibrator;
	GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;

	/**
	 * Read by assetsLoaded to choose which overlay to show after assets load; the countdown's end
	 * is the only place here that sets playing.
	 */
	public static enum Phase {
		starting, playing, sectionCleared, shopping, paused, finishing
	}

	public Random random;

	public boolean isBossAdded;
	public float runningFor;

	public Background background;
	public Player player;
	public MainPanel mainPanel;
	public WeaponSelectorPanel weaponSelectorPanel;

	public Phase phase;
	public FlashAnimation flashAnimation;

	/**
	 * Tells the first surface creation, which adds fragments and loads assets, apart from later
	 * ones, which only reload assets.
	 */
	boolean firstTimeCreate = true;

	/**
	 * Entity lists shared with the game screen; sectionCleared empties all six before the shop
	 * opens.
	 */
	public List<Entity> bullets = new ArrayList<Entity>();
	public List<Cloud> clouds = new ArrayList<Cloud>();
	public List<Entity> islands = new ArrayList<Entity>();
	public List<Enemy> enemies = new ArrayList<Enemy>();
	public List<Entity> reinforcementFighters = new ArrayList<Entity>();
	public List<Coin> coins = new ArrayList<Coin>();
	/**
	 * Timestamps reset to now when the ad fade-out ends, so the spawn clocks restart when play
	 * resumes.
	 */
	public long lastIslandAdded;
	public long lastCloudAdded;

	TextView sectionCountTitle;
	TextView countDownText;
	AnimationSet countDownAnimation;
	/**
	 * Static and shared by every child animation of the countdown set, so each repeat of any child
	 * adds one to it; countDown resets it to zero.
	 */
	static int countDownCounter;

	AdView ad;
	AdRequest adRequest;

	/**
	 * Starts at 30 and grows by 4 per cleared section: 34 for section 2, 38 for section 3.
	 */
	public int sectionLength;
	public int sectionCount;

	public int currentStage;

	StartFragment startFragment;
	PauseFragment pauseFragment;
	ShopFragment shopFragment;
	SectionSummaryFragment sectionSummaryFragment;
	GameOverFragment gameOverFragment;

	ImageView imageInfo;
	public boolean isSectionFinished;

	/**
	 * Only holds the reward while sectionCleared adds it to the player's gold, and is reset to
	 * zero right after.
	 */
	public int goldToAdd;
	public boolean isGodMode;

	RelativeLayout loadingPage;
	User user;
	DatabaseHelper db;
	public Tournament tournament;

	/**
	 * When true, assetsLoaded skips spawning the opening island and cloud.
	 */
	boolean isSavedGame;

	/**
	 * Tournament entry whose status this activity updates; read only when tournament is set.
	 */
	public TournamentResult tResult;

	public RelativeLayout progressDialog;

	public EnemyManager enemyManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phase = Phase.starting;
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(getString(R.string.analytics_key));
		progressDialog = (RelativeLayout) findViewById(R.id.custom_progress_dialog);
		// Consuming every touch keeps taps from reaching the views below while the progress
		// overlay is shown.
		progressDialog.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Stage 0 is the default and the only stage that gets an opening island.
		currentStage = getIntent().getIntExtra("stage", 0);
		tournament = (Tournament) getIntent().getSerializableExtra("tournament");
		tResult = (TournamentResult) getIntent().getSerializableExtra("tResult");

		db = new DatabaseHelper(this);
		user = db.getUser();

		fadeInAnim = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		fadeInAnim.setDuration(1000);
		fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The ad view is made visible as the fade starts, since the fade-out listener sets
				// it to GONE.
				ad.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		fadeOutAnim = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		fadeOutAnim.setDuration(1000);
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ad.setVisibility(View.GONE);
				// Restarting both spawn timestamps here keeps the time spent paused or shopping
				// from counting toward the next island or cloud.
				lastIslandAdded = System.currentTimeMillis();
				lastCloudAdded = System.currentTimeMillis();
			}
		});

		scaleInAnim = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		scaleOutAnim = AnimationUtils.loadAnimation(this, R.anim.scale_out);
		scaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageInfo.setVisibility(View.GONE);
			}
		});
		imageInfo = (ImageView) findViewById(R.id.image_info);
		// On finger release the info image scales out, and the scale-out listener hides it once
		// the animation ends.
		imageInfo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					imageInfo.startAnimation(scaleOutAnim);
				}
				return true;
			}
		});

		isGodMode = getIntent().getBooleanExtra("isGodMode", false);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		flashAnimation = new FlashAnimation(this);
		isVibrate = prefs.getBoolean(getString(R.string.vibrate), true);
		random = new Random();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		loadingPage = (RelativeLayout) findViewById(R.id.loading_page);

		// Starting positions in game coordinates; x 240 is the middle of the 0 to 479 range used
		// for random spawn x values.
		background = new Background(this, new Vector2(0, 640 + 480));
		player = new Player(this, new Vector2(240, 150));
		mainPanel = new MainPanel(this, new Vector2(240, 346.5f));
		weaponSelectorPanel = new WeaponSelectorPanel(this, new Vector2(-60,
				130));

		sectionCountTitle = (TextView) findViewById(R.id.section_counter);
		countDownText = (TextView) findViewById(R.id.image_countDown);
		countDownAnimation = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.count_down_anim);
		// Each child animation repeats, and every repeat moves the shared counter: "3" is set by
		// countDown, count 4 shows "2", count 8 shows "1", and count 9 ends the countdown.
		for (Animation a : countDownAnimation.getAnimations()) {
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					countDownCounter++;
					switch (countDownCounter) {
					case 4:
						countDownText.setText("2");
						break;
					case 8:
						countDownText.setText("1");
						break;
					case 9:
						sectionCountTitle.setVisibility(View.GONE);
						// Play begins only here; the player's tilt baseline is taken at this
						// moment, so the current device angle counts as neutral.
						phase = Phase.playing;
						countDownText.setVisibility(View.INVISIBLE);
						player.setInitAccel(getInput().getAccelX(), getInput()
								.getAccelY());
						mainPanel.stopRedFlash();
						break;
					}

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		}

		// Stored as whole numbers with a default of 100 and kept as floats for the music and sound
		// calls.
		musicVolume = prefs.getInt(getString(R.string.control_music_volume),
				100);
		soundVolume = prefs.getInt(getString(R.string.control_sound_volume),
				100);

		// Premium accounts never get an ad view, which is why every later ad call checks ad for
		// null first.
		if (!user.isPremiumAccount()) {
			ad = (AdView) findViewById(R.id.adView);
			adRequest = new AdRequest();
			adRequest.addTestDevice("9BDD329DCF5A42AB967AD3BBE9AEF4C6");
			adRequest.addTestDevice("0D5EDA7C4A70871AED851D2BC7EF6F48");
		}

		sectionCount = 1;
		sectionLength = 30;

		enemyManager = new EnemyManager(this);
		// Called once here and again on each cleared section through upgradeEnemies.
		EnemyManager.initEnemies(this);

		isSavedGame = getIntent().getBooleanExtra("isSavedGame", false);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		Log.d("TAG", "onSurfaceCreated");
		// The fragments are added in one transaction and hidden in a second, so all five exist but
		// start invisible until a phase shows one.
		if (firstTimeCreate) {
			Log.d("TAG", "firstTimeCreate");
			startFragment = StartFragment.getInstance(this);
			pauseFragment = PauseFragment.getInstance(this);
			shopFragment = ShopFragment.getInstance(this);
			gameOverFragment = GameOverFragment.getInstance(this);
			sectionSummaryFragment = SectionSummaryFragment.getInstance(this);

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction
					.add(R.id.game_start_fragment_container, startFragment);
			transaction
					.add(R.id.game_pause_fragment_container, pauseFragment);
			transaction.add(R.id.game_shop_fragment_container, shopFragment);
			transaction.add(R.id.game_over_fragment_container, gameOverFragment);
			transaction.add(R.id.game_section_fragment_container, sectionSummaryFragment);
			transaction.commit();

			transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(startFragment);
			transaction.hide(pauseFragment);
			transaction.hide(shopFragment);
			transaction.hide(gameOverFragment);
			transaction.hide(sectionSummaryFragment);
			transaction.commit();

			Assets.load(this);
			firstTimeCreate = false;
		} else {
			// A recreated surface comes with a new GL context, so assets are reloaded but the
			// fragments are not added again.
			Assets.reload(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Screen getStartScreen() {
		return new MainScreen(this);
	}

	/**
	 * Shows the loading page; assetsLoaded hides it again when loading completes.
	 */
	public void assetsLoading() {
		loadingPage.setVisibility(View.VISIBLE);
	}

	/**
	 * Restores the view for the current phase; playing has no case, so no overlay is shown and the
	 * ad stays hidden for it.
	 */
	public void assetsLoaded() {
		Log.d("TAG", "Assets Loaded. Phase: " + phase);

		MusicManager.initialize(this);
		MusicManager.setMode(MusicManager.MODE_GAME);
		MusicManager.start(this);
		// This flag tells onPause to pause the music when the activity goes to the background.
		MusicManager.SHOULD_STOP = true;
		MusicManager.setVolume(musicVolume);

		sectionCountTitle.setText("Section: " + sectionCount);

		shopFragment.hide();
		gameOverFragment.hide();
		pauseFragment.hide();
		switch (phase) {
		case starting:
			startFragment.show();
			break;
		case sectionCleared:
			mainPanel.titleLabel = "Cleared";
			shopFragment.show();
			break;
		case shopping:
			mainPanel.titleLabel = "Cleared";
			shopFragment.show();
			break;
		case paused:
			mainPanel.titleLabel = "Paused";
			pauseFragment.show();
			break;
		case finishing:
			mainPanel.titleLabel = "Game Over";
			gameOverFragment.show();
			break;
		}

		if (phase != Phase.playing) {
			if (ad != null) {
				ad.startAnimation(fadeInAnim);
				ad.loadAd(adRequest);
			}
		}

		player.currentImage = Assets.raptor;
		player.currentAfterFire = Assets.afterFireShort1;
		
		// A fresh game gets one island (stage 0 only) and one cloud at a random x of 0 to 479 and
		// y of 200 to 999.
		if(!isSavedGame){
			if(currentStage == 0){
				islands.add(new Island(this, new Vector2(random
						.nextInt(480), random.nextInt(800) + 200)));
			}
			clouds.add(new Cloud(this, new Vector2(random.nextInt(480),
					random.nextInt(800) + 200)));
		}

		loadingPage.setVisibility(View.GONE);
	}

	/**
	 * The activity is finished on every pause; a game in progress is first paused and saved, but
	 * not in the starting or finishing phase.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (phase == Phase.playing) {
			pauseGame();
		}
		if (MusicManager.SHOULD_STOP) {
			MusicManager.pause();
		}
		if (phase != Phase.starting && phase != Phase.finishing)
			Assets.saveGame(this);

		finish();
	}

	/**
	 * Closes the panel and shows the pause overlay; resumeGame with the paused continue button
	 * reverses it.
	 */
	public void pauseGame() {
		mainPanel.close();
		mainPanel.titleLabel = "Paused";
		phase = GameActivity.Phase.paused;
		pauseFragment.show();
		if (ad != null) {
			ad.startAnimation(fadeInAnim);
			ad.loadAd(adRequest);
		}
	}

	/**
	 * Gold reward is sectionScore times (accuracyScore / 400) divided by (sectionCount times 1.2),
	 * truncated: 1000 points at accuracy 400 in section 1 gives 1000 × 1 / 1.2 = 833.
	 */
	public void sectionCleared() {
		EnemyManager.upgradeEnemies(this);
		sectionLength += 4;

		goldToAdd = (int) (player.sectionScore * ((player.accuracyScore / 400f) / (sectionCount * 1.2f)));
		player.gold += goldToAdd;
		goldToAdd = 0;
		player.sectionScore = 0;

		flashAnimation.stop();

		// Entities and firing state are reset so the next section starts empty with the player
		// back at its start point.
		enemies.clear();
		bullets.clear();
		coins.clear();
		clouds.clear();
		islands.clear();
		reinforcementFighters.clear();

		player.position = new Vector2(240, 150);
		player.primaryShooting = false;
		player.secondaryShooting = false;
		player.isLaserShootable = true;
		player.isLaserFullPower = false;

		mainPanel.close();
		mainPanel.titleLabel = "Cleared";

		phase = GameActivity.Phase.shopping;

		// View updates are posted to the UI thread, since Android views may only be changed there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (ad != null) {
					ad.startAnimation(fadeInAnim);
					ad.loadAd(adRequest);
				}
				// The pre-increment happens before the check below, so clearing section 9 makes it
				// 10 and takes the high-score path.
				sectionCountTitle.setText("Section: " + ++sectionCount);
				sectionSummaryFragment.show();
				if (sectionCount == 10) {
					mGaTracker.sendEvent("UI Action", "Reached section 10",
							"", (long) player.score);
					int highScore = db.getUserHighScore(user.getId(),
							currentStage);
					File file = new File(getFilesDir(), "practice"
							+ currentStage);
					// A new best score is stored and the practice save for this stage is deleted.
					if (player.score > highScore) {
						db.setUserHighScore(user.getId(), currentStage,
								player.score);
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
			}
		});

	}

	/**
	 * Moves from the section summary to the shop; in a tournament it also shows the time left and
	 * may hide the continue button.
	 */
	public void onNext(View v) {
		phase = Phase.shopping;
		if(tournament != null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Calendar c = Calendar.getInstance();
					c.setTime(tournament.getStartDate());
			        // The tournament lasts 24 hours from its start date; continue is hidden only
			        // once 10 more minutes have passed, so at 24 h 5 min the button is still
			        // shown.
			        c.add(Calendar.HOUR, 24);
					shopFragment.remainingIndicatorText
							.setText("Remaining time: "
									+ Utils.getTimeUntil(c.getTime()
											.getTime()));
					c.add(Calendar.MINUTE, 10);
					if(c.getTime().before(new Date())){
						shopFragment.continueButton.setVisibility(View.GONE);
					}
				}
			});
			
		}
		sectionSummaryFragment.hide();
		shopFragment.show();
	}

	/**
	 * Only fighter 0 starts a game; any other choice opens the upgrade offer instead.
	 */
	public void onStartGamePressed(View v) {
		if (startFragment.selectedFighter == 0) {
			// The tournament entry is marked status 1 with its start time as play begins.
			if(tResult != null){
				tResult.setStatus(1);
				tResult.setStartDate(new Date());
				db.updateTournamentResult(tResult);
			}
			player.setFighter(startFragment.selectedFighter);
			startFragment.hide();
			if (ad != null) {
				ad.startAnimation(fadeOutAnim);
			}
			mGaTracker.sendEvent("UI Action", "onStartGamePressed", "Grippen",
					null);
			mainPanel.open();
			countDown();
		} else {
			Utils.displayOptionDialog(this,
					"You are using the Lite version of the game. Would you like to try it without ads, with two extra stages, fighters and more enemies?",
					"Sure!", "Not now!", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.positiveButton:
								mGaTracker
										.sendEvent("UI Action",
												"Full version offered (Fighter select)",
												"Accepted", null);
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri
										.parse("market://details?id=com.priberix.fearfighterfull"));
								startActivity(i);
								break;
							default:
								mGaTracker.sendEvent("UI Action",
										"Full version offered (Fighter select)",
										"Declined", null);
								break;
							}
						}
					});
		}
	}

	/**
	 * Shared handler for both continue buttons; either path ends in the countdown that sets the
	 * phase back to playing.
	 */
	public void resumeGame(View v) {
		switch (v.getId()) {
		case R.id.btn_continue_shop:
			// After section 10, continuing is blocked: the offer dialog is shown and the method
			// returns before the countdown.
			if (sectionCount == 10) {
				Utils.displayOptionDialog(
						this,
						"This is the end of the lite version. Would you like to play more without ads, with two extra stages, fighters and more enemies?",
						"Sure!", "Not now!", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.positiveButton:
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri
											.parse("market://details?id=com.priberix.fearfighterfull"));
									startActivity(i);
									break;

								default:
									break;
								}
							}
						});
				return;
			}
			isSectionFinished = false;
			shopFragment.hide();
			break;
		case R.id.btn_continue_paused:
			pauseFragment.hide();
			break;
		}
		if (ad != null) {
			ad.startAnimation(fadeOutAnim);
		}
		mainPanel.open();
		countDown();
	}

	/**
	 * Ends the run; practice mode may record a high score, tournament mode marks the entry status
	 * 4 and removes the restart button.
	 */
	public void gameOver() {
		phase = GameActivity.Phase.finishing;
		mGaTracker.sendEvent("UI Action", "Game Over", "", (long) player.score);
		if (ad != null) {
			ad.startAnimation(fadeInAnim);
			ad.loadAd(adRequest);
		}

		int highScore = db.getUserHighScore(user.getId(), currentStage);

		File file;
		// The save file name depends on the mode, "practice" plus the stage or "tour" plus the
		// tournament id, and it is deleted so the ended game cannot be resumed.
		if(tournament == null){
			file = new File(getFilesDir(), "practice" + currentStage);
			if (player.score > highScore) {
				db.setUserHighScore(user.getId(), currentStage, player.score);
				gameOverFragment.gameOverText.setText("New record!");
			}
		}else{
			file = new File(getFilesDir(), "tour" + tournament.getId());
			gameOverFragment.restartButton.setVisibility(View.GONE);
			tResult.setStatus(4);
			db.updateTournamentResult(tResult);
		}
		if (file != null && file.exists()) {
			file.delete();
		}
		mainPanel.close();
		mainPanel.titleLabel = "Game Over";
		gameOverFragment.show();
	}

	/**
	 * Relaunches with the same intent but isSavedGame cleared, so the new instance spawns fresh
	 * entities.
	 */
	public void onRestartGame(View v) {
		Intent intent = getIntent();
		intent.putExtra("isSavedGame", false);
		finish();
		startActivity(intent);
	}

	public void onInfo(View v) {
		imageInfo.setVisibility(View.VISIBLE);
		imageInfo.startAnimation(scaleInAnim);
	}

	public void onQuitGame(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * After confirmation the tournament save is deleted and the score stored with status 2 before
	 * the upload starts.
	 */
	public void finishGame(View v) {
		Utils.displayOptionDialog(this,
				"Do you wish to finish the tournament and upload your score to the server?", "Yes",
				"No", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.positiveButton:
							File file = new File(getFilesDir(), "tour" + tournament.getId());
							if (file.exists()) {
								file.delete();
							}
							tResult.setScore(player.score);
							tResult.setStatus(2);
							db.updateTournamentResult(tResult);
							uploadScore();
							break;
							
						default:
							break;
						}
						
					}
				});
	}

	public void onShop(View v) {
		shopFragment.onShop(v);
	}

	/**
	 * Starts the red flash and the three-two-one text; the listeners set in onCreate finish the
	 * countdown.
	 */
	public void countDown() {
		mainPanel.startRedFlash(true, 1000);
		countDownCounter = 0;
		sectionCountTitle.setVisibility(View.VISIBLE);
		countDownText.setText("3");
		countDownText.setVisibility(View.VISIBLE);
		countDownText.startAnimation(countDownAnimation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During play, back and menu pause the game instead of leaving; a long-pressed search key
		// is consumed and ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				&& phase == Phase.playing) {
			pauseGame();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH
				&& (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressLint("NewApi")
	public int getDeviceHeight() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int height;
		// get the screenheight
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			d.getSize(size);
			height = size.y;
		} else {
			height = d.getHeight();
		}
		return height;
	}

	/**
	 * Vibrates only if the vibrate setting, read in onCreate with a default of true, is on.
	 */
	public void vibrate(long time) {
		if (isVibrate) {
			vibrator.vibrate(time);
		}
	}

	public void playSound(Sound sound) {
		sound.play(soundVolume);
	}

	/**
	 * Sends the entry id, score and server key as a form POST; the reply arrives in reportBack
	 * under the task name "uploadscore".
	 */
	private void uploadScore() {
		try {

			progressDialog.setVisibility(View.VISIBLE);

			String baseURL = getString(R.string.base_url);
			HttpPost httppost = new HttpPost(baseURL + "/mobile/uploadscore");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("tResultId",tResult.getId().toString()));
			nameValuePairs.add(new BasicNameValuePair("score", String.valueOf(tResult.getScore())));
			nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			ServerCommunicator communicator = new ServerCommunicator(this,
					"uploadscore", this);
			communicator.execute(httppost);

		} catch (Exception e) {
			uploadFail();
			Log.d("TAG", e.toString());
		}
	}

	@Override
	public void reportBack(String task, JSONObject result) {

		progressDialog.setVisibility(View.GONE);
		if (task.equals("uploadscore")) {
			if(result == null){
				uploadFail();
				Log.d("TAG","Result is null");
			}else{
				try {
					boolean isSuccess = result.getBoolean("isSuccess");
					if (isSuccess) {
						// Status 3 and an end date are recorded only after the server confirms.
						tResult.setStatus(3);
						tResult.setEndDate(new Date());
						db.updateTournamentResult(tResult);
						Utils.displayDialog(this, "Tournament finished", 
								"Your score has been recorded on the server", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(GameActivity.this, MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
					}else{
						uploadFail();
					}
				} catch (Exception e) {
					uploadFail();
					Log.d("TAG", "Error at reportBack: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The dialog's button returns to the main activity with CLEAR_TOP, the same way the success
	 * dialog does.
	 */
	public void uploadFail() {
		Utils.displayDialog(this, "Ooops!", "Could not record score on the server! Try again later!",
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GameActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
	}
	

}
