/*
 * Shows tournament results in a ListView, one row per TournamentResult, with the Tournament at the
 * same index supplying id, stage and type. The two lists are parallel, so they need the same order
 * and at least as many tournaments as results. Unlike the other adapters, it inflates the layout
 * id passed to the constructor.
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

import java.text.DateFormat;
import java.util.List;

public class TournamentHistoryAdapter extends ArrayAdapter<TournamentResult> 
{
	Context context;
    int layoutResourceId;    
    List<TournamentResult> tResults = null; 
    List<Tournament> tournaments = null;
    
    public TournamentHistoryAdapter(Context context, int layoutResourceId, List<TournamentResult> tResults, List<Tournament> tournaments) 
    {
        super(context, layoutResourceId, tResults);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.tResults = tResults;
        this.tournaments = tournaments;
    }
    
    public void update(List<TournamentResult> tResults, List<Tournament> tournaments)
    {
    	this.tResults = tResults;
    	this.tournaments = tournaments;
    }
    
    @Override
    public int getCount() 
    {
    	// The row count comes from the results list; tournaments is only read by matching index.
    	return tResults.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        View row = convertView;
        TournamentHolder holder = null;
        
        if(row == null)
        {
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // Passing the parent gives the row its layout parameters, and false leaves adding the
            // row to the ListView.
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new TournamentHolder();
            holder.id = (TextView)row.findViewById(R.id.list_tour_id);
            holder.stage = (TextView)row.findViewById(R.id.list_tour_stage);
            holder.type = (TextView)row.findViewById(R.id.list_tour_type);
            holder.ended = (TextView)row.findViewById(R.id.list_tour_ended);
            
            row.setTag(holder);
        }
        else
        {
            holder = (TournamentHolder)row.getTag();
        }
        
        TournamentResult tResult = tResults.get(position);
        Tournament tour = tournaments.get(position);
        
        holder.id.setText(tour.getId().toString());
        holder.stage.setText(tour.getStageName());
        holder.type.setText(tour.getTypeString());
        
        // A result with no end date shows N/A instead of passing null to the formatter.
        if(tResult.getEndDate() == null)
        {
        	holder.ended.setText("N/A");
        }
        else
        {
        	// Formats as a medium date with a short time in the default locale, and builds the
        	// formatter anew on each bind.
        	String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(tResult.getEndDate());
        	
        	holder.ended.setText(date);
        }
        
        return row;
    }

    static class TournamentHolder
    {
        TextView id;
        TextView stage;
        TextView type;
        TextView ended;
    }

}
