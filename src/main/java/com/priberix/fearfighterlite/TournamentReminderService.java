/*
 * Posts a notification that a tournament has started when the service receives an intent carrying
 * the tournament's id. It builds the title from the id and a body naming the time 30 minutes from
 * now. It loads the user and that tournament from the database and attaches both to an intent that
 * opens TournamentInfoActivity when tapped. Utils.generateNotification posts it.
 */
package com.priberix.fearfighterlite;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.User;
import com.priberix.fearfighterlite.main.tournaments.TournamentInfoActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class TournamentReminderService extends IntentService {
	
	DatabaseHelper db = new DatabaseHelper(this);
	
	public TournamentReminderService() {
		super("TournamentReminderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationManager notificationManager =
		        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		long when = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(when));
		c.add(Calendar.MINUTE, 30);
		
		// A missing id falls back to 1; the id is also the notification id, so a second reminder
		// for the same tournament replaces the first.
		int id = intent.getIntExtra("id", 1);
		Log.d("TournamentReminderService", "onHandleIntent " + id);
		String title = "Tournament " + id + " is started!";
		String text = "Start until " + DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime());
		Notification notification = new Notification(R.drawable.logo, title, when);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
						
		Intent notificationIntent = new Intent(this, TournamentInfoActivity.class);
		
		User user = db.getUser();
    	Tournament tournament = db.getTournamentById((long) id);
				
		notificationIntent.putExtra("user", user);
		notificationIntent.putExtra("tournament", tournament);
		
		Utils.generateNotification(this, title, text, notificationIntent, id);
	}
}
