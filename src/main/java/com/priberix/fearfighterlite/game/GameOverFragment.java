/*
 * Shows the game-over panel with its restart button and text. onResume takes the hosting
 * GameActivity and places the panel 16% of the device height from the top. show and hide toggle
 * visibility through fragment transactions.
 */
package com.priberix.fearfighterlite.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.fearfighterlite.R;

public class GameOverFragment extends Fragment{

	
	int devHeight;
	
	public Button restartButton;
	public TextView gameOverText;
	GameActivity game;
	
	/**
	 * Setting game here lets show and hide work before onResume; onResume then replaces it with
	 * the hosting activity.
	 */
	public static GameOverFragment getInstance(GameActivity game) {		
		GameOverFragment fragment = new GameOverFragment();
		fragment.game = game;
		return fragment;
	}
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 
	        View v = inflater.inflate(R.layout.game_over_fragment, container, false);
	        restartButton = (Button) v.findViewById(R.id.btn_restart);
	        gameOverText = (TextView) v.findViewById(R.id.game_over_text);
	        
	      
	        
			return v;
	    }
	 
	 @Override
	    public void onResume(){
	    	super.onResume();
	    	View v = getView();
            game = (GameActivity) getActivity();
            devHeight = game.getDeviceHeight();
            
        	// The cast needs the parent to be a RelativeLayout, or it throws ClassCastException.
        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        	// Sides and bottom get 20; e.g. devHeight 1280 gives a top margin of 204.
        	layoutParams.setMargins(0+20,(int)(devHeight*0.16),0+20,0+20);        	
        	v.setLayoutParams(layoutParams);
	    }
	 public void show(){
		 FragmentTransaction transaction = game
					.getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			transaction.show(GameOverFragment.this);
			transaction.commit();
	 }
	 
	 public void hide(){
		 FragmentTransaction transaction = game.getSupportFragmentManager().beginTransaction();
 		transaction.hide(GameOverFragment.this);
 		transaction.commit();
		 
	 }
}
