/*
 * Shows the fighter choice screen as a support fragment. onCreateView inflates the layout and
 * keeps its views. It also registers a one-shot global layout listener, which decodes the three
 * selector images, hands them to the ScrollingMenu with their pixel sizes and then selects the
 * first fighter. The menu reports later choices through onScrollingMenuSelected, which records the
 * index and switches the button label and the visible icon row. onResume sets the fragment's top
 * margin from the device height, and show and hide run fragment transactions on the activity's
 * support manager.
 */
package com.priberix.fearfighterlite.game;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.fearfighterlite.CustomButton;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.ScrollingMenu;
import com.priberix.fearfighterlite.main.models.Tournament;

import java.util.ArrayList;

public class StartFragment extends Fragment implements ScrollingMenu.ScrollingMenuListener {
	
	ScrollingMenu fighterSelector;

	GameActivity game;
	
	/**
	 * At most one of these three rows is visible at a time; onScrollingMenuSelected picks it.
	 */
	LinearLayout grippenExtraIcons;
	LinearLayout efa2000ExtraIcons;
	LinearLayout raptorExtraIcons;
	CustomButton startButton;
	TextView startText;
	
	/**
	 * Filled in the layout callback in the order Grippen, EFA2000, Raptor, so list index equals
	 * the FIGHTER_ constant.
	 */
	ArrayList<Bitmap> fighters;
	
	int devHeight;
	
	/**
	 * These values are both positions in the fighters list and the item indices reported by the
	 * menu.
	 */
	public static final int FIGHTER_GRIPPEN = 0;
	public static final int FIGHTER_EFA2000 = 1;
	public static final int FIGHTER_RAPTOR = 2;

	/**
	 * Holds the last index passed to onScrollingMenuSelected; it is 0 (Grippen) before any
	 * callback.
	 */
	public int selectedFighter;
	
	/**
	 * Fields are set directly instead of through arguments, so a fragment the system recreates
	 * with the no-arg constructor has neither; onResume and onCreateView refetch them from
	 * getActivity.
	 */
	public static StartFragment getInstance(GameActivity game) {
		StartFragment fragment = new StartFragment();
		fragment.game = game;
		fragment.devHeight = game.getDeviceHeight();
		return fragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		View v = getView();
		game = (GameActivity) getActivity();
		devHeight = game.getDeviceHeight();
		// The cast assumes the parent is a RelativeLayout; the top margin is 16% of devHeight,
		// e.g. 1280 gives 204.
		RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		layParams.setMargins(20, (int) (devHeight*.16), 20, 20);
		v.setLayoutParams(layParams);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (game==null) {
			game = (GameActivity) getActivity();
		}
		View v = inflater.inflate(R.layout.game_start_fragment, container, false);
		
		startButton = (CustomButton) v.findViewById(R.id.btn_continue_start);
		
		grippenExtraIcons = (LinearLayout) v.findViewById(R.id.grippen_extra_icons);
		efa2000ExtraIcons = (LinearLayout) v.findViewById(R.id.efa2000_extra_icons);
		raptorExtraIcons = (LinearLayout) v.findViewById(R.id.raptor_extra_icons);

		Tournament tournament = game.tournament;
		
		fighters = new ArrayList<Bitmap>();
		
		fighterSelector = (ScrollingMenu) v.findViewById(R.id.fighter_selector);
				
		final ViewTreeObserver viewTreeObserver = v.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			// The selector is set up once its width is known after the first layout pass
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation") @SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first so it runs once; otherwise every later
					// layout pass would append three more bitmaps and re-init the menu. JELLY_BEAN
					// renamed the removal method.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
					    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
					else
					    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					float scale = getResources().getDisplayMetrics().density;
					float selectorWidth = fighterSelector.getWidth()/scale;
					
					// 250 x 100 dp converted to pixels with rounding, e.g. density 2.0 gives 500 x
					// 200.
					int imgWidth = (int) (250*scale+0.5f);
					int imgHeight = (int) (100*scale+0.5f);
					fighters.add(BitmapFactory.decodeResource(getResources(), R.drawable.fighter_selector_grippen));
					fighters.add(BitmapFactory.decodeResource(getResources(), R.drawable.fighter_selector_efa2000_locked));
					fighters.add(BitmapFactory.decodeResource(getResources(), R.drawable.fighter_selector_raptor_locked));
					
					// Passing this makes the fragment the menu's listener; selecting Grippen right
					// after makes the button and icons match the default before any scroll.
					fighterSelector.init(StartFragment.this, game, imgWidth, imgHeight, fighters);
					onScrollingMenuSelected(FIGHTER_GRIPPEN);
					
				}
			});
		}
		
		return v;
	}
	
	public void show() {
		FragmentTransaction fragmentTransaction = game.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// The fade animations apply only to show; hide has none. Both commits are queued, not
		// immediate.
		fragmentTransaction.show(this);
		fragmentTransaction.commit();
	}
	
	public void hide() {
		FragmentTransaction fragmentTransaction = game.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.hide(this);
		fragmentTransaction.commit();
	}
		
	/**
	 * Uses views set in onCreateView, so it must not run before it. An index outside 0..2 is still
	 * stored but leaves the views unchanged.
	 */
	public void onScrollingMenuSelected(int item) {
		selectedFighter = item;
		switch (item) {
		case FIGHTER_GRIPPEN:
			startButton.setText("Start");
			efa2000ExtraIcons.setVisibility(View.GONE);
			raptorExtraIcons.setVisibility(View.GONE);
			grippenExtraIcons.setVisibility(View.VISIBLE);
			break;
		case FIGHTER_EFA2000:
			startButton.setText("Unlock");
			efa2000ExtraIcons.setVisibility(View.VISIBLE);
			raptorExtraIcons.setVisibility(View.GONE);
			grippenExtraIcons.setVisibility(View.GONE);
			break;
		case FIGHTER_RAPTOR:
			startButton.setText("Unlock");
			efa2000ExtraIcons.setVisibility(View.GONE);
			raptorExtraIcons.setVisibility(View.VISIBLE);
			grippenExtraIcons.setVisibility(View.GONE);
			break;
		}
	}
}
