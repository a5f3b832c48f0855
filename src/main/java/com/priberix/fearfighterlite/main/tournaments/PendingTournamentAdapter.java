/*
 * Feeds a ListView with tournaments, pairing each Tournament with the TournamentResult at the same
 * index in a second list. getView asks getItemViewType to pick one of two row layouts, started or
 * not yet started. It caches the row's TextViews in a TournamentHolder stored as the view tag, so
 * recycled rows skip findViewById. update only swaps the list references; callers decide when the
 * list redraws.
 */
package com.priberix.fearfighterlite.main.tournaments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;

import java.util.List;

public class PendingTournamentAdapter extends ArrayAdapter<Tournament> 
{
	Context context;
    int layoutResourceId;    
    /**
     * Must have the same length and order as pendingTours, because getView reads both lists at the
     * same position.
     */
    List<Tournament> data = null;
    List<TournamentResult> pendingTours; 
    int rowHeight;
    
    final int TYPE_NORMAL = 0;
    final int TYPE_STARTED = 1;
    
    public PendingTournamentAdapter(Context context, int layoutResourceId, List<Tournament> data, List<TournamentResult> pendingTours) 
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.pendingTours = pendingTours;
        
        // Converts 50 dp to pixels, with the +0.5 rounding to the nearest pixel: density 2.0 gives
        // 100.5, truncated to 100, and density 1.5 gives 75.5, truncated to 75.
        final float scale = getContext().getResources().getDisplayMetrics().density;
    	rowHeight = (int) (50 * scale + 0.5f);
    }
    
    public void update(List<Tournament> data, List<TournamentResult> pendingTours)
    {
    	this.data = data;
    	this.pendingTours = pendingTours;
    }
    
    /**
     * Counts from data rather than from the list handed to the ArrayAdapter constructor, so the
     * count follows update().
     */
    @Override
    public int getCount() 
    {
    	return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View row = convertView;
        TournamentHolder holder = null;
        Tournament tour = data.get(position);
        TournamentResult tResult = pendingTours.get(position);
        
        // The layout is chosen only when inflating. A recycled convertView already matches this
        // position's type because getViewTypeCount reports two types.
        if(row == null)
        {
        	int type = getItemViewType(position);
        	
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            
        	switch(type)
            {
            case TYPE_NORMAL:
                row = inflater.inflate(R.layout.list_tour_item, null);
            	break;
            case TYPE_STARTED:
            	row = inflater.inflate(R.layout.list_tour_item_registered, null);
            	break;
            }
            
            row.setMinimumHeight(rowHeight);
            
            holder = new TournamentHolder();
            holder.id = (TextView)row.findViewById(R.id.list_tour_id);
            holder.stage = (TextView)row.findViewById(R.id.list_tour_stage);
            // In this adapter the registered-count view id holds the type label.
            holder.type = (TextView)row.findViewById(R.id.list_tour_registered_count);
            holder.status = (TextView)row.findViewById(R.id.list_tour_startingIn);
            
            row.setTag(holder);
        }
        else
        {
            holder = (TournamentHolder)row.getTag();
        }
        
        holder.id.setText(tour.getId().toString());
        holder.stage.setText(tour.getStageName());
        holder.type.setText(tour.getTypeString());
        holder.status.setText(tResult.getStatusString());
        
        return row;
    }

    /**
     * The row type depends on the current clock, so the same tournament moves to the started
     * layout once its start time passes.
     */
    @Override
    public int getItemViewType(int position) 
    {
    	Tournament tour = data.get(position);
    	
    	if(tour.isStarted())
    		return TYPE_STARTED;
    	else
    		return TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() 
    {
        return 2;
    }

    static class TournamentHolder
    {
        TextView id;
        TextView stage;
        TextView type;
        TextView status;
    }
}
