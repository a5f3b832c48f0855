/*
 * Lets the user browse three stage pictures in a ScrollingMenu and start a practice game on the
 * chosen stage. Once layout is done, onCreateView sizes the menu and fills it with bitmaps. The
 * menu reports choices through onScrollingMenuSelected, which stores currentStage, relabels the
 * play button and shows that stage's high score from the activity's database. startGame launches
 * GameActivity only for stage 0. If a saved practice file exists, it first asks whether to
 * continue or restart. Other stages bring up a dialog offering the full version instead.
 */
package com.priberix.fearfighterlite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.main.models.Tournament;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a stage and start a practice game.
 */
public class PracticeFragment extends Fragment implements
		ScrollingMenu.ScrollingMenuListener {
	private String TAG = "PracticeFragment";

	private TextView highscore;
	private MainActivity activity;
	/**
	 * The index of the selected stage, starting at 0. It matches the order in which the stage
	 * bitmaps are added, and only index 0 is playable.
	 */
	private int currentStage;
	CheckBox chbGodMode;
	Button playButton;
	public ScrollingMenu stageSelector;
	List<Bitmap> stages;

	public static PracticeFragment getInstance(MainActivity activity) {
		PracticeFragment fragment = new PracticeFragment();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Covers a fragment the system recreated without getInstance, where activity starts out
		// null.
		if (activity == null) {
			activity = ((MainActivity) getActivity());
			Log.d(TAG, "activity was null, now null: " + String.valueOf(activity == null));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.practice_fragment, container,
				false);

		highscore = (TextView) view.findViewById(R.id.practice_highscore);

		playButton = (Button) view.findViewById(R.id.btn_play);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGame();
			}

		});

		chbGodMode = (CheckBox) view.findViewById(R.id.chb_god_mode);

		// Set up of the scrolling stage selector
		stages = new ArrayList<Bitmap>();
		stageSelector = (ScrollingMenu) view.findViewById(R.id.stage_selector);

		// Widths are still 0 before the first layout pass, so the menu is sized from a global
		// layout callback rather than right here.
		ViewTreeObserver vto = view.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first so the setup runs once. The removal method
					// was renamed in Jelly Bean, and older releases need the old name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getView().getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					} else {
						getView().getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
					// The width is converted from pixels to dp, for example 720 px at density 2.0
					// gives 360. The height is 100 dp in pixels, rounded: at density 1.5, 150 +
					// 0.5 gives 150.
					final float scale = getResources().getDisplayMetrics().density;
					float selectorWidth = stageSelector.getWidth() / scale;
					int selectorHeight = (int) (100 * scale + 0.5f);

					// The list order sets the selection index: sea is 0, then forest at 1 and city
					// at 2 in their locked images. A new empty list is made in each onCreateView,
					// so the bitmaps are decoded again whenever the view is rebuilt.
					if (stages.size() == 0) {
						stages.add(BitmapFactory.decodeResource(getResources(),
								R.drawable.stage_sea));
						stages.add(BitmapFactory.decodeResource(getResources(),
								R.drawable.stage_forest_locked));
						stages.add(BitmapFactory.decodeResource(getResources(),
								R.drawable.stage_city_locked));
					}

					stageSelector.init(PracticeFragment.this, activity,
							selectorWidth, selectorHeight, stages);
				}
			});
		}

		return view;
	}

	private void startGame() {
		// Only stage 0 starts a game. Stages 1 and 2 fall through to the upgrade offer below.
		if (currentStage == 0) {
			Intent intent = new Intent(activity, GameActivity.class);
			boolean isGodMode = chbGodMode.isChecked();
			intent.putExtra("isGodMode", isGodMode);
			intent.putExtra("stage", currentStage);

			// A saved game for a stage lives in the app's files directory as "practice" plus the
			// stage number, for example "practice0".
			final File file = new File(activity.getFilesDir(), "practice"
					+ currentStage);
			if (file.exists()) {
				Utils.displayOptionDialog(activity,
						"Would you like to continue your previous game?",
						"Continue", "Restart", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								switch (v.getId()) {
								case R.id.positiveButton:
									// Continue keeps the file and sets isSavedGame, so
									// GameActivity knows to resume from it.
									intent.putExtra("isSavedGame", true);
									startActivity(intent);
									break;
								case R.id.negativeButton:
									activity.mGaTracker
											.sendEvent(
													"UI Action",
													"New Game Start",
													Tournament
															.getStageName(currentStage),
													null);
									// Restart deletes the saved file before launching, so the new
									// game cannot pick up the old state.
									file.delete();
									startActivity(intent);
									break;
								}
							}
						});
			} else {
				activity.mGaTracker.sendEvent("UI Action", "New Game Start",
						Tournament.getStageName(currentStage), null);
				startActivity(intent);
				// Only a fresh start with no saved file closes the main activity. The dialog
				// branches leave it running behind the game.
				activity.finish();
			}
		} else {
			Utils.displayOptionDialog(
					activity,
					"You are using the Lite version of the game. Would you like to try it without ads, with two extra stages, fighters and more enemies?",
					"Sure!", "Not now!", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							switch (v.getId()) {
							case R.id.positiveButton:
								activity.mGaTracker.sendEvent("UI Action",
										"Full version offered (Stage select)",
										"Accepted", null);
								// Opens the full version's store listing with a VIEW intent. The
								// default branch logs every other button id, including the
								// negative one, as declined.
								Intent i = new Intent("android.intent.action.VIEW");
								i.setData(Uri.parse("market://details?id=com.priberix.fearfighterfull"));
								startActivity(i);
								break;
							default:
								activity.mGaTracker.sendEvent("UI Action",
										"Full version offered (Stage select)",
										"Declined", null);
								break;
							}
						}
					});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		activity = ((MainActivity) getActivity());
		// Re-applies the stored selection on every resume, so the button label and high score
		// refresh, for example after coming back from a game. This relies on playButton and
		// highscore, which onCreateView has already set.
		onScrollingMenuSelected(currentStage);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Shows this fragment in the top fragment container
	public void show() {

		FragmentTransaction transaction = activity
				.getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(R.anim.fragment_fade_in,
				R.anim.fragment_fade_out, R.anim.fragment_fade_out,
				R.anim.fragment_fade_in);

		transaction.replace(R.id.top_fragment_container,
				activity.practiceFragment);
		transaction.commit();
	}

	@Override
	public void onScrollingMenuSelected(int selection) {
		currentStage = selection;
		// A selection outside 0–2 keeps its stage number but leaves the button label as it was.
		switch (currentStage) {
		case 0:
			playButton.setText("Play");
			break;
		case 1:
		case 2:
			playButton.setText("Unlock");
			break;
		}

		// The score is looked up per user id and stage, so switching stages or users shows a
		// different value.
		highscore.setText("Highscore: "
				+ activity.db.getUserHighScore(activity.user.getId(),
						currentStage));

	}
}
