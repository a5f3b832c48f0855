/*
 * Shows the section summary panel over the game, inflated from its layout with 20 pixel side and
 * bottom margins and a top margin of 16% of the device height. The height comes only from the
 * value captured by getInstance, so the panel should be created through that factory. show fades
 * the panel in and hide removes it without animation, both through the activity's support fragment
 * manager.
 */
package com.priberix.fearfighterlite.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.fearfighterlite.R;

public class SectionSummaryFragment extends Fragment {

	int devHeight;
	GameActivity game;
	TextView startText;

	/**
	 * Copies the activity and its height onto the instance; nothing is saved in arguments, so a
	 * fragment restored by the system would have neither.
	 */
	public static SectionSummaryFragment getInstance(GameActivity _game){
		SectionSummaryFragment instance = new SectionSummaryFragment();
		instance.game = _game;
		instance.devHeight = _game.getDeviceHeight();
		return instance;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.game_section_summary, container, false);
		// Inflating with the container but not attaching gives the root layout params of the
		// container's type, which must be a RelativeLayout for this cast.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
		// If devHeight was never set, it stays 0 and the top margin is 0.
		layoutParams.setMargins(20, (int)(devHeight * 0.16), 20, 20);
		v.setLayoutParams(layoutParams);
		return v;
	}


	public void show(){
		FragmentTransaction transaction = game.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.show(this);
		transaction.commit();    	
	}

	public void hide(){
		FragmentTransaction transaction = game.getSupportFragmentManager().beginTransaction();
		transaction.hide(this);
		transaction.commit();
	}
}
