/*
 * Shows one tournament's details for the current user and drives that user's registration, play
 * and score upload from a single screen. onCreate wires the views and reads the Tournament and
 * User passed in the launching intent. Each onResume reloads the user's locally stored
 * TournamentResult and calls setStates to redraw the text and pick which buttons to show. Server
 * calls go through ServerCommunicator with a task name, and reportBack dispatches on that name,
 * updates the database and the in-memory objects, then redraws. For sharer-type tournaments,
 * registration first runs a Facebook login, a publish-permission request and a wall post, and only
 * then sends the registration.
 */
package com.priberix.fearfighterlite.main.tournaments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.priberix.fearfighterlite.DatabaseHelper;
import com.priberix.fearfighterlite.IServerResultHandler;
import com.priberix.fearfighterlite.MusicManager;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.ServerCommunicator;
import com.priberix.fearfighterlite.TournamentReminderService;
import com.priberix.fearfighterlite.Utils;
import com.priberix.fearfighterlite.billing.AccountUpgradeActivity;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;
import com.priberix.fearfighterlite.main.models.User;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TournamentInfoActivity extends Activity implements IServerResultHandler, View.OnClickListener {

	DatabaseHelper db;
	TextView textId, textStage, textStart, textEnd, textRegCount, textPosition, textScore, textStatus, textCp, textDescription;	
	ImageView imgStage;
	Button btnRegister, btnStart, btnResume, btnUpload, btnUnregister;
	/**
	 * Full-screen overlay shown while a server or Facebook request runs; it is hidden again in
	 * reportBack or on a failed post.
	 */
	RelativeLayout progressDialog;	
	String TAG = "TournamentInfoActivity";
	
	User user;
	Tournament tournament;
	
	/**
	 * The user's local participation record for this tournament; null means not registered. The
	 * status values this screen acts on are 0 registered, 1 started, 2 finished and 3 uploaded.
	 */
	TournamentResult tResult;
	
	// facebook
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Set when shareAppOnFacebook has to ask for publish permission, so the post resumes once the
     * session reports OPENED_TOKEN_UPDATED; it is saved and restored across activity recreation.
     */
    private boolean pendingPublishReauthorization = false;
    LoginButton facebookLogin;
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    
    
    // ads
	private AdView ad;	
	private AdRequest adRequest;
	/**
	 * Request code that lets onActivityResult tell the upgrade screen's result apart from results
	 * meant for the Facebook session.
	 */
	static final int UPGRADE_CODE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_info);                
                
        progressDialog = (RelativeLayout)findViewById(R.id.custom_progress_dialog);
        // Consuming every touch keeps the buttons underneath from being pressed while a request is
        // in flight.
        progressDialog.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        db = new DatabaseHelper(this);
        
        imgStage = (ImageView)findViewById(R.id.tour_info_stage_img);
        
        textId = (TextView)findViewById(R.id.tour_info_id);
        
        textStage = (TextView)findViewById(R.id.tour_info_stage_name);        
        
        textStart = (TextView)findViewById(R.id.tour_info_start);
        textEnd = (TextView)findViewById(R.id.tour_info_end);
        textRegCount = (TextView)findViewById(R.id.tour_info_reg_count);        
        textPosition = (TextView)findViewById(R.id.tour_info_position);
        textScore = (TextView)findViewById(R.id.tour_info_score);
        textStatus = (TextView)findViewById(R.id.tour_info_status);
        textCp = (TextView)findViewById(R.id.tour_info_cp);
        textDescription = (TextView)findViewById(R.id.tour_info_desc);

        btnRegister = (Button)findViewById(R.id.tour_info_btn_reg);
        btnRegister.setOnClickListener(this);
        
        btnUnregister = (Button)findViewById(R.id.tour_info_btn_unreg);
        btnUnregister.setOnClickListener(this);
        
        btnStart = (Button)findViewById(R.id.tour_info_btn_start);
        btnStart.setOnClickListener(this);
        
        btnResume = (Button)findViewById(R.id.tour_info_btn_resume);
        btnResume.setOnClickListener(this);
        
        btnUpload = (Button)findViewById(R.id.tour_info_btn_upload);
        btnUpload.setOnClickListener(this);
              
               
        // facebook
        facebookLogin = new LoginButton(this);
        facebookLogin.setApplicationId(getResources().getString(R.string.facebook_app_id));
        facebookLogin.setPublishPermissions(PERMISSIONS);
        facebookLogin.setSessionStatusCallback(callback);
        
        if (savedInstanceState != null) {
	        pendingPublishReauthorization = 
	            savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);	        
	    }        
        
        // Precondition: the launching intent must carry both extras, since user is dereferenced
        // immediately and tournament on every resume.
        tournament = (Tournament)getIntent().getSerializableExtra("tournament");  
        user = (User)getIntent().getSerializableExtra("user");
        
        // init ads
		if (!user.isPremiumAccount()) {
			
			ad = (AdView)findViewById(R.id.adView);
			
			// Initiate a generic request to load it with an ad
			adRequest = new AdRequest();
			adRequest.addTestDevice("9BDD329DCF5A42AB967AD3BBE9AEF4C6");
			adRequest.addTestDevice("0D5EDA7C4A70871AED851D2BC7EF6F48");		
		}	

        
    }
    
    @Override
	public void onResume() {
		super.onResume();
		
		// SHOULD_STOP is true by default so onPause pauses the music; paths that move to another
		// in-app screen (the upgrade dialog, the back key) clear it so the music keeps playing.
		MusicManager.initialize(this);
		MusicManager.setMode(MusicManager.MODE_PREGAME);
		MusicManager.start(this);
		MusicManager.SHOULD_STOP = true;
		
		if (ad != null) {
			ad.loadAd(adRequest);
		}
		
		imgStage.setImageDrawable(tournament.getStageDrawable(this));
		textId.setText("ID: " + tournament.getId());
		textStage.setText("Stage: " + tournament.getStageName());
		textDescription.setText(tournament.getDescription());
		
		// Re-read from the database on every resume rather than kept from onCreate, so state saved
		// to the database while this screen was not in front is shown.
		tResult = db.getTournamentResult(tournament.getId(), user.getId());
		
		setStates();
		
		// The registration count is only refreshed before the tournament starts; the "getRegCount"
		// reply triggers a second setStates call to show the new count.
		if (!tournament.isStarted()) {
			// get reg count            
	        try {
		        String baseURL = getString(R.string.base_url);
		        HttpPost httppost = new HttpPost(baseURL + "/mobile/gettournamentregcount");	                        
		        
		        List<NameValuePair> nameValuePairs = null;
		        nameValuePairs = new ArrayList<NameValuePair>(2);                                    
		        nameValuePairs.add(new BasicNameValuePair("tournamentId", tournament.getId().toString()));
		        nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
		        
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        
		        ServerCommunicator comm = new ServerCommunicator(TournamentInfoActivity.this, "getRegCount", TournamentInfoActivity.this);
	        	comm.execute(httppost);
	        }
	        catch (Exception ex) {
	        	Log.d(TAG, ex.toString());
	        }
		}        
        
		 // facebook
        Session session = Session.getActiveSession();
        // Replays an existing session's state so a closed session is cleared, and a pending
        // publish can continue, after returning from the Facebook screens.
        if (session != null && (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }		
	}
    
    @Override
    public void onPause() {
    	super.onPause();  
    	
		if (MusicManager.SHOULD_STOP) {			
			MusicManager.pause();
		}
    }
    
	/**
	 * Redraws the screen from tournament and tResult. It first lets tResult update its status from
	 * the current time, then hides all five buttons and shows each one whose condition holds, so
	 * several conditions could be true together. Example: with status 0 and a tournament that
	 * started ten minutes ago, Register and Unregister stay hidden because it has started, and
	 * Start is shown; with status 3 no button is shown.
	 */
	private void setStates() {
				
		// update status based on time
		if (tResult != null) {		
			tResult.updateStatus(tournament, db);
		}
		
		btnRegister.setVisibility(View.GONE);
		btnUnregister.setVisibility(View.GONE);
		btnStart.setVisibility(View.GONE);
		btnResume.setVisibility(View.GONE);
		btnUpload.setVisibility(View.GONE);
		
		if (tResult == null && !tournament.isStarted()) {
			// user not registered
			btnRegister.setVisibility(View.VISIBLE);			
		}
		if (tResult != null && tResult.getStatus() == 0 && !tournament.isStarted()) {
			// user registered but not started
			btnUnregister.setVisibility(View.VISIBLE);
		}
		if (tResult != null && tResult.getStatus() == 0 && tournament.isStartedLessThanThirtyMinsAgo()) {
			// user registered started less than 30 mins ago
			btnStart.setVisibility(View.VISIBLE);
		}
		if (tResult != null && tResult.getStatus() == 1) {
			// user started the game
			btnResume.setVisibility(View.VISIBLE);			
		}
		if (tResult != null && tResult.getStatus() == 2) {
			// user finished the game
			btnUpload.setVisibility(View.VISIBLE);			
		}
		
		String start = "Start: " + DateFormat.getDateTimeInstance(
	            DateFormat.MEDIUM,
	            DateFormat.SHORT).format(tournament.getStartDate());
		
		if (!tournament.isStarted()) {
			// The countdown is appended only while the tournament has not yet started.
			start += "\n(" + Utils.getTimeUntil(tournament.getStartDate().getTime()) + ")";
		}
		
		textStart.setText(start);		
		
		textRegCount.setText("Registered: " + String.valueOf(tournament.getRegisteredCount()));
												
		if (tResult != null) {
			
			textStatus.setText("Status: " + tResult.getStatusString());						
			
			String endString = "";
			// The end date stays null until the score is uploaded in reportBack, so it shows "N/A"
			// until then.
			if (tResult.getEndDate() != null) {			
				endString = DateFormat.getDateTimeInstance(
	                    DateFormat.MEDIUM,
	                    DateFormat.SHORT).format(tResult.getEndDate());
			}
			else {
				endString = "N/A";
			}
			
			Log.d(TAG, "endString: " + endString);
			
			textEnd.setText("End: " + endString);
			
			String position;
			// A position of 0 is treated as "not ranked yet"; likewise a score of exactly 0
			// displays as "N/A".
			if (tResult.getPosition() == 0) {
				position = "N/A"; 
			}
			else {
				position = String.valueOf(tResult.getPosition()); 
			}
			textPosition.setText("Position: " + position);
			
			String score;
			if (tResult.getScore() == 0) {
				score = "N/A"; 
			}
			else {
				score = String.valueOf(tResult.getScore()); 
			}
			textScore.setText("Score: " + score);
			
			textCp.setText("Courage Points earned: " + tResult.getCp());
		}
		else {
			
			textEnd.setText("End: N/A");
			
			textStatus.setText("Status: Not registered");			
			
			textCp.setText("Courage Points earned: N/A");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tour_info_btn_reg:
			Log.d("TAG", "Checking premium: " + user.isPremiumAccount());
			boolean isPermitted;
			// Type 0 tournaments also admit test accounts; every other type requires a premium
			// account.
			if (tournament.getType() == 0) {
				isPermitted = user.isTestAccount() || user.isPremiumAccount();
			}
			else {
				isPermitted = user.isPremiumAccount();
			}
			
			if (isPermitted) {
				register();
			}
			else {
				Utils.displayOptionDialog(this, "This features is for premium users only!",
						"Upgrade", "Cancel", new View.OnClickListener() {													
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.positiveButton:
							// Keeps the music playing into the upgrade screen, whose result comes
							// back to onActivityResult under UPGRADE_CODE.
							MusicManager.SHOULD_STOP = false;
							startActivityForResult(new Intent(TournamentInfoActivity.this, AccountUpgradeActivity.class), UPGRADE_CODE);
							break;
						}					
					}
				});		
			}
			break;
		case R.id.tour_info_btn_unreg:
			unregister();
			break;
		case R.id.tour_info_btn_start:
			start();
			break;
		case R.id.tour_info_btn_resume:
			resumeGame();
			break;
		case R.id.tour_info_btn_upload:
			uploadScore();
			break;
		}
	}
	
	/**
	 * Shows the overlay before anything else. Sharer tournaments ask for consent to post; "No"
	 * hides the overlay. On "Yes", with no active session the hidden login button starts a login
	 * whose callback posts once the session is OPENED; with a session the post starts right away.
	 * A successful post then calls registerForTournament.
	 */
	private void register() {
		progressDialog.setVisibility(View.VISIBLE);
		if (tournament.getType() == Tournament.TOUR_TYPE_SHARER) {
			Utils.displayOptionDialog(this, "We are going to post on your wall okay?", "Yes", "No", new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					// query session
					switch (v.getId()) {
					case R.id.positiveButton:
						Session session = Session.getActiveSession();
				        if (session == null) {
				        	facebookLogin.performClick();
				        }
				        else {
				        	shareAppOnFacebook();
						}
						break;
					case R.id.negativeButton:
						progressDialog.setVisibility(View.GONE);
						break;						
					}
				}
			});        	
		}
		else {
			// Non-sharer tournaments go straight to the server request.
			registerForTournament();
		}
	}
	
	// sends the registration request to the server
	private void registerForTournament() {
		// Sends tournament and user ids; the reply comes back to reportBack under "register",
		// which hides the overlay.
		try {
        	progressDialog.setVisibility(View.VISIBLE);
	        String baseURL = getString(R.string.base_url);
	        HttpPost httppost = new HttpPost(baseURL + "/mobile/registeruserfortournament");
	        
	        List<NameValuePair> nameValuePairs = null;
	        nameValuePairs = new ArrayList<NameValuePair>(3);                                    
	        nameValuePairs.add(new BasicNameValuePair("tournamentId", tournament.getId().toString()));
	        nameValuePairs.add(new BasicNameValuePair("userId", user.getId().toString()));
	        nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        ServerCommunicator comm = new ServerCommunicator(TournamentInfoActivity.this, "register", TournamentInfoActivity.this);
        	comm.execute(httppost);
		}
		catch (Exception ex) {
			Utils.displayDialog(this, "Registration", "Unable to register!");
			Log.d(TAG, ex.toString());
    	}
	}
	
	/**
	 * Needs a non-null tResult; this button is only shown when one exists. The reply is handled
	 * under "unregister".
	 */
	private void unregister() {
		try {
	        String baseURL = getString(R.string.base_url);
	        HttpPost httppost = new HttpPost(baseURL + "/mobile/unregisteruser");
	        
	        List<NameValuePair> nameValuePairs = null;
	        nameValuePairs = new ArrayList<NameValuePair>(2);                                    
	        nameValuePairs.add(new BasicNameValuePair("tResultId", tResult.getId().toString()));
	        nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        ServerCommunicator comm = new ServerCommunicator(TournamentInfoActivity.this, "unregister", TournamentInfoActivity.this);
	        progressDialog.setVisibility(View.VISIBLE);
        	comm.execute(httppost);
		}
		catch (Exception ex) {
			Utils.displayDialog(this, "Unregistration", "Unable to unregister!");
			Log.d(TAG, ex.toString());
    	}
	}
	
	/**
	 * Hands the stage, tournament and result to the game, and finish() removes this screen so Back
	 * does not return to it.
	 */
	private void start() {		
		Intent intent = new Intent(TournamentInfoActivity.this, GameActivity.class);
		intent.putExtra("stage", tournament.getStage());
		intent.putExtra("tournament", tournament);
		intent.putExtra("tResult", tResult);
		startActivity(intent);
		finish();		
	}
	
	private void resumeGame() {		
		Intent intent = new Intent(TournamentInfoActivity.this, GameActivity.class);
		// The isSavedGame flag is the only difference from start().
		intent.putExtra("isSavedGame", true);
		intent.putExtra("stage", tournament.getStage());
		intent.putExtra("tournament", tournament);
		intent.putExtra("tResult", tResult);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sends the locally recorded score for this result; on success reportBack marks the result
	 * uploaded.
	 */
	private void uploadScore() {
		try {
	        String baseURL = getString(R.string.base_url);
	        HttpPost httppost = new HttpPost(baseURL + "/mobile/uploadscore");
	        
	        List<NameValuePair> nameValuePairs = null;
	        nameValuePairs = new ArrayList<NameValuePair>(3);                                    
	        
	        nameValuePairs.add(new BasicNameValuePair("tResultId", tResult.getId().toString()));
	        nameValuePairs.add(new BasicNameValuePair("score", String.valueOf(tResult.getScore())));
	        nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        ServerCommunicator comm = new ServerCommunicator(TournamentInfoActivity.this, "uploadscore", TournamentInfoActivity.this);
        	progressDialog.setVisibility(View.VISIBLE);
        	comm.execute(httppost);
		}
		catch (Exception ex) {
			Utils.displayDialog(this, "Sending score", "Unable to send score!");
			Log.d(TAG, ex.toString());
    	}
	}

	@Override
	public void reportBack(String task, JSONObject result) {
		// Hidden first for every task, whether the reply succeeded or not.
		progressDialog.setVisibility(View.GONE);
		if (task.equals("register")) {
			if (result == null) {
				Utils.displayDialog(this, "Registration", "Unable to register!");
				Log.d(TAG, "Result is null");
			}
			else {
				
				try {
					String msg = result.getString("msg");
					boolean isSuccess = result.getBoolean("isSuccess");
					
					if (isSuccess) {
						// On success a fresh local result dated now, with zeroed fields, replaces
						// tResult, and both it and the new count are written to the database.
						Long id = result.getLong("id");
						
						// registration successful
						int regCount = result.getInt("regCount");
						
						tResult = new TournamentResult(id, tournament.getId(), user.getId(),
								new Date(), null, null, 0,
								0, 0, 0);
						
						Log.d("TAG", "TResult created " + id);
						
						tournament.setRegisteredCount(regCount);
						
						db.updateTournamentResult(tResult);	
						db.updateTournament(tournament);	
						
						// set alarm
						boolean isNotifyTourStart = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
								getResources().getString(R.string.notify_tour_start), 
								true);
						
						Log.d(TAG, "isNotifyTourStart: " + isNotifyTourStart);
						
						if (isNotifyTourStart) {
							AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
					        long when = tournament.getStartDate().getTime();
					        Intent intent = new Intent(this, TournamentReminderService.class);
					        intent.putExtra("id", tournament.getId().intValue());
					        // The tournament id, cut to int, is both the extra and the request
					        // code, so each tournament gets its own alarm and unregister can
					        // rebuild the same PendingIntent to cancel it.
					        PendingIntent pIntent = PendingIntent.getService(this, tournament.getId().intValue(), intent, 0);
		
					        // RTC fires at the tournament's wall-clock start time.
					        alarmManager.set(AlarmManager.RTC, when, pIntent);
					        Log.d(TAG, "Alart set for tournament " + tournament.getId().intValue());
						}
					}
					
					// Runs on failure too, and the server's message is shown in both cases; a JSON
					// parse error skips both and is only logged.
					setStates();
					
					Utils.displayDialog(this, "Registration", msg);
				}
				catch (Exception ex) {
					Log.d(TAG, "Error at reportBack: " + ex.getMessage());
				}
				
			}
		}
		else if (task.equals("unregister")) {
			if (result == null) {
				Utils.displayDialog(this, "Unregistration", "Unable to unregister!");
				Log.d(TAG, "Result is null");
			}
			else {
				try {					
					boolean isSuccess = result.getBoolean("isSuccess");
					String msg = result.getString("msg");
					
					if (isSuccess) {
						int regCount = result.getInt("regCount");
						tournament.setRegisteredCount(regCount);					
						
						// delete local tResult
						db.deleteTournamentResult(tResult.getId());
						db.deleteTournamentById(tournament.getId());
						tResult = null;
						
						setStates();
						
						// delete alarm
						AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);				        
				        Intent intent = new Intent(this, TournamentReminderService.class);
				        intent.putExtra("id", tournament.getId().intValue());
				        // Built with the same service, extra and request code as when the alarm
				        // was set, so cancel matches that PendingIntent.
				        PendingIntent pIntent = PendingIntent.getService(this, tournament.getId().intValue(), intent, 0);
				        alarmManager.cancel(pIntent);
					}
					
					Utils.displayDialog(this, "Unregistration", msg);
				}
				catch (Exception ex) {
					Log.d(TAG, "Error at reportBack: " + ex.getMessage());
				}
				
			}
		}
		else if (task.equals("getRegCount")) {
			if (result == null) {				
				Log.d(TAG, "Result is null");
			}
			else {
				try {															
					int regCount = result.getInt("regCount");
					tournament.setRegisteredCount(regCount);
				}
				catch (Exception ex) {
					Log.d(TAG, "Error at reportBack: " + ex.getMessage());
				}
				
			}
			
			// Runs even on a null reply so the countdown text is refreshed.
			setStates();			
		}
		else if (task.equals("uploadscore")) {			
			if (result == null) {				
				Log.d(TAG, "Result is null");
			}
			else {
				try {															
					boolean isSuccess = result.getBoolean("isSuccess");
					if (isSuccess) {
						// score uploaded
						tResult.setStatus(3);
						tResult.setEndDate(new Date());
						
						db.updateTournamentResult(tResult);
					}
				}
				catch (Exception ex) {
					Log.d(TAG, "Error at reportBack: " + ex.getMessage());
				}				
				
				// Unlike the other tasks, a null reply leaves the screen as it was.
				setStates();
			}
		}		
	}
	
	// facebook
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the pending-publish flag so a recreated activity still posts after the
        // permission screen returns.
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
    }
    
    /**
     * Posts to the user's feed and registers on success. If the session lacks publish permission,
     * it sets the pending flag, asks for the permission and returns; onSessionStateChange calls
     * back here once the token is updated. With no active session nothing is sent and the overlay
     * stays visible.
     */
    private void shareAppOnFacebook() {
        Session session = Session.getActiveSession();

        if (session != null){
            List<String> permissions = session.getPermissions();
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                return;
            }

            Bundle postParams = new Bundle();
	     	postParams.putString("name", "Fear Fighter");
	     	postParams.putString("description", "Have fun on your Android and grab great prizes!");
	     	postParams.putString("link", "http://market.android.com/details?id=com.priberix.fearfighterlite");
	     	postParams.putString("picture", "http://games.example/fflogo.png");
	     	postParams.putString("message", "Coming soon!");

            Request.Callback callback= new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    FacebookRequestError error = response.getError();
                    // A failed post leaves the user unregistered and only clears the overlay.
                    if (error != null) {
                        Toast.makeText(TournamentInfoActivity.this.getApplicationContext(), 
                        		error.getErrorMessage(), 
                        		Toast.LENGTH_SHORT).show();
                        progressDialog.setVisibility(View.GONE);
                        } else {
                        	registerForTournament();
                    }
                }
            };

            Request request = new Request(session, "me/feed", postParams, 
                                          HttpMethod.POST, callback);

            // Runs the Graph request off the main thread; onCompleted is delivered back on it.
            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();            
        }

    }
    
    /**
     * Returns true if every element of subset is in superset, so an empty subset always passes.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }    
    
    /**
     * Called by the login button. Plain OPENED marks the end of the login started in register, and
     * the post follows; a permission grant arrives as OPENED_TOKEN_UPDATED and is handled in
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, 
                SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
            // the login started by register() has opened the session: post, then register
            if (state.equals(SessionState.OPENED)) {
                shareAppOnFacebook();
            }
        }
    };
    
    /**
     * Only an opened session with a pending publish and an updated token continues sharing; a
     * closed session is cleared as the active one, so the next register starts a fresh login.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.d("TAG", "Logged in...");

            if (pendingPublishReauthorization && 
                    state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                pendingPublishReauthorization = false;
                Log.d("TAG", "sharing on facebook");
                
                shareAppOnFacebook();
                return;
            }

        } else if (state.isClosed()) {
            Log.d("TAG", "Logged out...");
            Session.setActiveSession(null);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPGRADE_CODE) {			
			Log.d("TAG", "was in upgrade");
			
			if (resultCode == RESULT_OK) {
				// Reloads the user from the database so the later premium checks in onClick see
				// the upgraded account.
				user = db.getUser();
				
				user.isPremiumAccount();
			}
		}
		else {        
	        // Every other result goes to the Facebook session to finish login or permission
	        // screens; this assumes an active session exists.
	        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{    
		switch(keyCode)
		{
		    case KeyEvent.KEYCODE_BACK:
		    	// Back returns to another in-app screen, so the music is left playing instead of
		    	// paused in onPause.
		    	MusicManager.SHOULD_STOP = false;
		        break; 	        
		}
		return super.onKeyDown(keyCode, event);
	}

}
