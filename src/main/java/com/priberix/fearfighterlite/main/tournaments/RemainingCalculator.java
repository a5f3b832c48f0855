/*
 * Runs as a TimerTask that, on each tick, moves to the UI thread and invalidates the tournament
 * adapter so time-based row text is recomputed. init must supply the list, view and adapter first;
 * until then each tick does nothing.
 */
package com.priberix.fearfighterlite.main.tournaments;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.priberix.fearfighterlite.main.models.Tournament;

import java.util.List;
import java.util.TimerTask;

public class RemainingCalculator extends TimerTask 
{
	Activity activity;
	List<Tournament> tournaments;
	ListView listView;
	TournamentAdapter adapter;
	
	public RemainingCalculator(Activity activity)
	{
		this.activity = activity;
	}
	
	public void init(List<Tournament> tournaments, ListView listView, TournamentAdapter adapter)
	{
		this.tournaments = tournaments;
		this.listView = listView;
		this.adapter = adapter;
	}
	
	@Override
	public void run() 
	{
        activity.runOnUiThread(new Runnable()
        {
        	@Override
        	public void run() 
        	{
        		// init() may not have been called yet
        		if(adapter != null)
        		{
	        		// Saves the first visible position and its top offset before invalidating,
	        		// then restores them, so redrawing keeps the scroll position. With no child
	        		// views the offset is 0.
	        		int idx = RemainingCalculator.this.listView.getFirstVisiblePosition();
	        		
	        		View vfirst = RemainingCalculator.this.listView.getChildAt(0);
	        		int pos = vfirst == null ? 0 : vfirst.getTop();
	
	        		adapter.notifyDataSetInvalidated();
	        		
	        		RemainingCalculator.this.listView.setSelectionFromTop(idx, pos);
        		}
        	}
        });
	}

}
