/*
 * Lists tournaments in a ListView with their id, stage, registered count and Utils.getTimeUntil
 * text for the start time. A tournament whose id appears among the pendingTours results gets the
 * registered row layout; the others get the normal one. Each getView reads the live clock, and
 * RemainingCalculator invalidates this adapter periodically so that text is rebuilt.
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
import com.priberix.fearfighterlite.Utils;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;

import java.util.List;

public class TournamentAdapter extends ArrayAdapter<Tournament> 
{
	Context context;
    int layoutResourceId;    
    List<Tournament> data = null;
    /**
     * Only used to decide the row type. getView never reads it by position, so it need not match
     * data in length or order.
     */
    List<TournamentResult> pendingTours; 
    int rowHeight;
    
    final int TYPE_NORMAL = 0;
    final int TYPE_REGISTERED = 1;
    
    public TournamentAdapter(Context context, int layoutResourceId, List<Tournament> data, List<TournamentResult> pendingTours) 
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.pendingTours = pendingTours;
        
        // Converts 50 dp to pixels with rounding to nearest, e.g. density 2.0 gives 100 and 1.5
        // gives 75.
        final float scale = getContext().getResources().getDisplayMetrics().density;
    	rowHeight = (int) (50 * scale + 0.5f);
    }
    
    public void update(List<Tournament> data, List<TournamentResult> pendingTours)
    {
    	this.data = data;
    	this.pendingTours = pendingTours;
    }
    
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
        
        // The layout is picked only at inflation. Recycled views come back already of this
        // position's type because two view types are declared.
        if(row == null)
        {
        	int type = getItemViewType(position);
        	
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            
        	switch(type)
            {
            case TYPE_NORMAL:
                row = inflater.inflate(R.layout.list_tour_item, null);
            	break;
            case TYPE_REGISTERED:
            	row = inflater.inflate(R.layout.list_tour_item_registered, null);
            	break;
            }
            
            row.setMinimumHeight(rowHeight);
            
            holder = new TournamentHolder();
            holder.id = (TextView)row.findViewById(R.id.list_tour_id);
            holder.stage = (TextView)row.findViewById(R.id.list_tour_stage);
            holder.registeredCount = (TextView)row.findViewById(R.id.list_tour_registered_count);
            holder.startingIn = (TextView)row.findViewById(R.id.list_tour_startingIn);
            
            row.setTag(holder);
        }
        else
        {
            holder = (TournamentHolder)row.getTag();
        }
        
        holder.id.setText(tour.getId().toString());
        holder.stage.setText(tour.getStageName());
        holder.registeredCount.setText(String.valueOf(tour.getRegisteredCount()));
        
		// Passes the start time in epoch milliseconds; the resulting text changes as the clock
		// advances, which is why rows are re-bound on each timer tick.
		String remaining = Utils.getTimeUntil(tour.getStartDate().getTime());
        holder.startingIn.setText(remaining);
        
        return row;
    }

    /**
     * Scans every pending result and matches on tournament id with Long.compareTo, so it compares
     * values rather than boxed references. The cost grows with the number of results for each row
     * bound.
     */
    @Override
    public int getItemViewType(int position) 
    {
    	for(TournamentResult tResult : pendingTours)
    	{
    		if(tResult.getTournamentId().compareTo(data.get(position).getId()) == 0)
    			return TYPE_REGISTERED;
    	}
    		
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
        TextView startingIn;
        TextView registeredCount;
    }
}
