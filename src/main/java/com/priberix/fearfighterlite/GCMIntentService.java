/*
 * Handles push-service callbacks for the app. Registration sends the new registration id and the
 * stored user's id to ServerUtilities, and unregistration sends the id alone. A tour-result
 * message writes the tournament's end date, registered count and the user's position and cp
 * through DatabaseHelper. It then posts a notification that opens TournamentInfoActivity with the
 * user and tournament, unless the notification preference is off.
 */
package com.priberix.fearfighterlite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.priberix.fearfighterlite.main.login.ServerUtilities;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;
import com.priberix.fearfighterlite.main.models.User;
import com.priberix.fearfighterlite.main.tournaments.TournamentInfoActivity;

import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	static final String ACTION_TOUR_RESULT = "com.priberix.fearfighterlite.ACTION_TOUR_RESULT";
	/**
	 * Built with the service itself as context when the instance is created. Each helper call
	 * opens and closes the database by itself.
	 */
	private DatabaseHelper db = new DatabaseHelper(this);

    public GCMIntentService() 
    {
        super("YOUR_GCM_SENDER_ID");
    }
 
    @Override
    protected void onRegistered(Context context, String registrationId) 
    {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        Log.i(TAG, "Your device registred with GCM"); 
        User user = db.getUser();
        // Needs a stored user; getUser returns null when there is none.
        ServerUtilities.register(context, user.getId(), registrationId);
    }
 
    @Override
    protected void onUnregistered(Context context, String registrationId) 
    {
        Log.i(TAG, "Device unregistered");
        ServerUtilities.unregister(context, registrationId);
    }
 
    @Override
    protected void onMessage(Context context, Intent intent)
    {
        Log.i(TAG, "Received message");
        String action = intent.getStringExtra("action");
        Log.d(TAG, "Action: " + action);
        // Any other action is ignored. The action extra must be present, since equals is called on
        // it.
        if (action.equals(ACTION_TOUR_RESULT))
        {
        	// All five extras must be present and be numeric strings, or parsing throws. The
        	// tournament and this user's result must already be stored, because both lookups
        	// return null when missing.
        	Long tournamentId = Long.parseLong(intent.getStringExtra("tournamentId"));
        	Long endDateLong = Long.parseLong(intent.getStringExtra("endDate"));
        	int registeredCount = Integer.parseInt(intent.getStringExtra("registeredCount"));
        	int position = Integer.parseInt(intent.getStringExtra("position"));
        	int cp = Integer.parseInt(intent.getStringExtra("cp"));
        	
        	Tournament tournament = db.getTournamentById(tournamentId);
        	tournament.setEndDate(new Date(endDateLong));
        	tournament.setRegisteredCount(registeredCount);
        	// The tournament is stored, so updateTournament takes its update branch and writes the end date.
        	db.updateTournament(tournament);
        	
        	User user = db.getUser();
        	TournamentResult tResult = db.getTournamentResult(tournamentId, user.getId());
        	// Only position and cp change. updateTournamentResult writes back the stored status,
        	// score and dates, and its update branch needs the start date to be set.
        	tResult.setPosition(position);
        	tResult.setCp(cp);
        	db.updateTournamentResult(tResult);
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        	// The preference defaults to true, so a missing setting still notifies.
        	boolean isNotifyTourResult = sp.getBoolean(getResources().getString(R.string.notify_tour_result), true);
    		if (isNotifyTourResult)
    		{
            	Intent notificationIntent = new Intent(this, TournamentInfoActivity.class);
        		notificationIntent.putExtra("user", user);
        		notificationIntent.putExtra("tournament", tournament);
            	String title = "Tournament " + tournament.getId() + " result!";
            	String text = "Your place is: " + position + ".";
            	
            	Log.d(TAG, "User: " + user.getName());
            	Log.d(TAG, "Tournament: " + tournament.getId());
            	Log.d(TAG, "End date: " + tournament.getEndDate().toString());
            	
            	// The tournament id, narrowed to int, is passed as the notification id.
            	Utils.generateNotification(this, title, text, notificationIntent, tournament.getId().intValue());
    		}
        }
    }
 
    @Override
    protected void onDeletedMessages(Context context, int total) 
    {
        Log.i(TAG, "Received deleted messages notification");
    }
 
    @Override
    public void onError(Context context, String errorId) 
    {
        Log.i(TAG, "Received error: " + errorId);
    }
 
    @Override
    protected boolean onRecoverableError(Context context, String errorId) 
    {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Returns whatever the base class decides for this error.
        return super.onRecoverableError(context, errorId);
    }
}
