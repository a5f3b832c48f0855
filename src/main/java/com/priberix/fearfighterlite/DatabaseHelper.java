/*
 * Keeps the app's local SQLite store: one signed-in user, per-stage high scores, a news feed,
 * tournaments and the user's tournament results. Each public method gets a database from the
 * helper, runs one read or write and closes it again. So methods that first look a row up
 * (addUser, setUserHighScore, updateTournamentResult, updateTournament) run a read that closes the
 * handle, then fetch a writable one. The row readers use SELECT * and read columns by position, so
 * they depend on the column order in onCreate.
 */
package com.priberix.fearfighterlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priberix.fearfighterlite.main.models.NewsFeed;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;
import com.priberix.fearfighterlite.main.models.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
	 * rebuilds every table, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 29;
	private static final String DATABASE_NAME = "userManager";
	public static final String TABLE_USERS = "users";
	public static final String TABLE_HIGHSCORES = "highscores";
	public static final String TABLE_NEWS = "news";
	public static final String TABLE_TOUR_RESULTS = "tournamentresults";
	public static final String TABLE_TOURNAMENTS = "tournaments";
	/**
	 * Several tables share the same column names, such as _id, _created, _score and _stage. The
	 * readers below go by each table's column position, not by these names.
	 */
	private static final String KEY_TOURNAMENT_ID = "_tournamentId";
	private static final String KEY_USER_ID = "_userId";
	private static final String KEY_SCORE = "_score";
	private static final String KEY_STAGE = "_stage";
	private static final String KEY_NAME = "_name";
	private static final String KEY_EMAIL = "_email";
	private static final String KEY_ID = "_id";
	private static final String KEY_IS_TEST_ACCOUNT = "_is_test_account";
	private static final String KEY_IS_PREMIUM_ACCOUNR = "_is_premium_account";
	private static final String KEY_ACTION_CATEGORY = "_actionCategory";
	private static final String KEY_ACTION_VALUE = "_actionValue";
	private static final String KEY_IMAGE = "_image";
	private static final String KEY_CREATED = "_created";
	private static final String KEY_STATUS = "_status";
	private static final String KEY_START_DATE = "_startDate";
	private static final String KEY_END_DATE = "_endDate";
	private static final String KEY_POSITION = "_position";
	private static final String KEY_CP = "_cp";
	private static final String KEY_TYPE = "_type";
	private static final String KEY_DESCRIPTION = "_description";
	private static final String KEY_REGISTERED_COUNT = "_registeredCount";
	private static final String KEY_CP_NEEDED = "_cpNeeded";
	private static final String KEY_PREMIUM_EXPIRES = "_premium_expires";
	
	// Constructor
    public DatabaseHelper(Context context)
    {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
 // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	// Users: _id is declared REAL but is read back with getLong, flags are stored as 0 or 1,
    	// and the premium expiry is stored as epoch milliseconds. This order fixes indexes 0 to 5
    	// in getUser.
    	String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS + "(" + KEY_ID + " REAL PRIMARY KEY," + //
				KEY_NAME + " TEXT," + KEY_EMAIL + " TEXT," + KEY_IS_TEST_ACCOUNT + " INTEGER," +
				KEY_IS_PREMIUM_ACCOUNR + " INTEGER," + KEY_PREMIUM_EXPIRES + " REAL)";
    	db.execSQL(CREATE_TABLE);
    	
    	// setUserHighScore finds rows by user and stage, but the table has no unique constraint on
    	// that pair. The autoincrement _id is never read by this class.
    	CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_HIGHSCORES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + //
    				KEY_USER_ID + " REAL," + KEY_SCORE + " INTEGER," + KEY_STAGE + " INTEGER)";
    	db.execSQL(CREATE_TABLE);
    	
    	// News rows keep the feed's own id and its creation time in milliseconds. Indexes 0 to 4
    	// in getNewsFeeds follow this order.
    	CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NEWS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + //
				KEY_ACTION_CATEGORY + " STRING," + KEY_ACTION_VALUE + " STRING," + KEY_IMAGE + " STRING," + //
				KEY_CREATED + " REAL)";
    	db.execSQL(CREATE_TABLE);
    	
    	// Tournament results: this order fixes indexes 0 to 9 used by getTournamentResult,
    	// getUserPendingTours and getUserHistory, with the end date at index 6.
    	CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TOUR_RESULTS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + //
    				KEY_TOURNAMENT_ID + " REAL," + KEY_USER_ID + " REAL," + KEY_STATUS + " INTEGER," + KEY_CREATED + " REAL," + //
    				KEY_START_DATE + " REAL," + KEY_END_DATE + " REAL," + KEY_SCORE + " INTEGER," + KEY_POSITION + " INTEGER," + //
    				KEY_CP + " INTEGER)";
    	db.execSQL(CREATE_TABLE);
    	
    	// Tournaments: indexes 0 to 7 in getTournamentById follow this order, with the end date at
    	// index 2.
    	CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TOURNAMENTS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + //
    				KEY_START_DATE + " REAL," + KEY_END_DATE + " REAL," + KEY_STAGE + " INTEGER," + KEY_TYPE + " INTEGER," + //
    				KEY_DESCRIPTION + " STRING," + KEY_REGISTERED_COUNT + " INTEGER, " + KEY_CP_NEEDED + " INTEGER)";
    	db.execSQL(CREATE_TABLE);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	// Whatever the old and new versions are, every upgrade discards all local data: all five
    	// tables are dropped and onCreate recreates them empty.
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS); 
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIGHSCORES);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOUR_RESULTS);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOURNAMENTS);
	 
        // Create tables again
        onCreate(db);
    }
    
    // ---------------------------------------------------------
    // Users table begin
    public void deleteUser()
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Empties the whole table. Since addUser inserts only when no user exists, this removes
    	// the single stored user.
    	db.execSQL("DELETE FROM " + DatabaseHelper.TABLE_USERS);
    	db.close();
    }
    
 // Adding new user
    public void addUser(User user)
    {
    	// Only one user row is kept: if getUser finds any row, nothing is written, even when the
    	// given user differs, and updateUser is the way to change it. getUser closes its handle,
    	// so a writable one is opened after it.
    	User userTmp = getUser();
    	if (userTmp == null)
		{
	    	SQLiteDatabase db = this.getWritableDatabase();
	 
	        ContentValues values = new ContentValues();
	        values.put(KEY_ID, user.getId());
	        values.put(KEY_NAME, user.getName());
	        values.put(KEY_EMAIL, user.getEmail());
	        values.put(KEY_IS_TEST_ACCOUNT, user.isTestAccount() ? 1 : 0);
	        values.put(KEY_IS_PREMIUM_ACCOUNR, user.isPremiumAccount() ? 1 : 0);
	        // getPremiumExpires must not be null; its time is stored as epoch milliseconds.
	        values.put(KEY_PREMIUM_EXPIRES, user.getPremiumExpires().getTime());
	 
	        // Inserting Row
	        db.insert(TABLE_USERS, null, values);
	        db.close(); // Closing database connection
		}
    }
    
    public void updateUser(User user) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put(KEY_NAME, user.getName());
        values.put(KEY_EMAIL, user.getEmail());
        values.put(KEY_IS_TEST_ACCOUNT, user.isTestAccount() ? 1 : 0);
        values.put(KEY_IS_PREMIUM_ACCOUNR, user.isPremiumAccount() ? 1 : 0);
        values.put(KEY_PREMIUM_EXPIRES, user.getPremiumExpires().getTime());
        // The id is concatenated into the WHERE clause. If no row has this id, update changes
        // nothing and no row is inserted.
        String constraint = KEY_ID + "=" + user.getId();
        db.update(TABLE_USERS, values, constraint, null);
    	db.close(); // Closing database connection
    }
    
 // Getting user
    public User getUser()
    {
    	SQLiteDatabase db = this.getReadableDatabase();
    	User user = null;
    	// If the table held more than one row, only the first would be returned. An empty table
    	// gives null.
    	String selectQuery = "SELECT  * FROM " + TABLE_USERS;
    	Cursor cursor = db.rawQuery(selectQuery, null);
    	if (cursor != null && cursor.getCount() != 0)
    	{
	        cursor.moveToFirst();
	        // Columns are read by position in onCreate order. A flag counts as true only when it
	        // equals exactly 1, so a stored 2 reads as false.
	        user = new User(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1 ? true : false,
	        		cursor.getInt(4) == 1 ? true : false, new Date(cursor.getLong(5)));
    	}
        cursor.close();
        db.close();
        return user;
    }
    
 // Getting user highscore
    public int getUserHighScore(Long userId, int stage)
    {
    	SQLiteDatabase db = this.getReadableDatabase();
    	int highScore = 0;
    	// Returns the first matching row's score, or 0 when the user has no row for this stage, so
    	// a stored score of 0 looks the same as no score.
    	String selectQuery = "SELECT " + KEY_SCORE + " FROM " + TABLE_HIGHSCORES + " WHERE " + KEY_USER_ID + "=? AND " + KEY_STAGE + "=?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(userId), String.valueOf(stage) });
    	if (cursor == null || cursor.getCount() == 0)
    	{
    		cursor.close();
    		db.close();
    	}
    	else
    	{
	        cursor.moveToFirst();
	        highScore = cursor.getInt(0);
	        cursor.close();
	        db.close();
    	}
        return highScore;
    }
    
 // Set user highscore
    public void setUserHighScore(Long userId, int stage, int highScore)
    {
    	ContentValues args = new ContentValues();
    	SQLiteDatabase db;
    	// A stored score of 0 reads as no row, so that case inserts a new row instead of updating.
    	// The given score replaces the stored one whether or not it is higher; no comparison is
    	// made here.
    	if (getUserHighScore(userId, stage) != 0)
    	{
    		db = this.getWritableDatabase();
    		args.put(KEY_SCORE, highScore);
    		// Matches every row for this user and stage, so all of them get the new score.
    		String constraint = KEY_USER_ID + "=" + userId + " AND " + KEY_STAGE + "=" + stage;
        	db.update(TABLE_HIGHSCORES, args, constraint, null);
    	}
    	else
    	{
    		db = this.getWritableDatabase();
	        args.put(KEY_USER_ID, userId);
	        args.put(KEY_STAGE, stage);
	        args.put(KEY_SCORE, highScore);
	        db.insert(TABLE_HIGHSCORES, null, args);
    	}
    	db.close();
    }
    // Users table end
    // ---------------------------------------------------------
    
    
    // ---------------------------------------------------------
    // News feed table begin
    
    public int getNewsCount()
    {
    	SQLiteDatabase db = this.getReadableDatabase();
    	// COUNT(*) always yields exactly one row, even on an empty table, so moveToFirst and
    	// getInt(0) need no empty check.
    	String countQuery = "SELECT COUNT(*) FROM " + TABLE_NEWS;
    	Cursor cursor = db.rawQuery(countQuery, null);
    	cursor.moveToFirst();
    	int count = cursor.getInt(0);
    	cursor.close();
    	db.close();
    	return count;
    }
    
    
    // Add list of news
    public void addNewsFeeds(List<NewsFeed> newsFeeds)
    {  	
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values;
    	
    	// Each feed is inserted under its own id. SQLiteDatabase.insert returns -1 instead of
    	// throwing when the id already exists, so repeated feeds are skipped while the rest still
    	// go in. An empty list only opens and closes the database.
    	for (NewsFeed feed : newsFeeds)
    	{
	        values = new ContentValues();
	 
	        values.put(KEY_ID, feed.getId());
	        values.put(KEY_ACTION_CATEGORY, feed.getActionCategory());
	        values.put(KEY_ACTION_VALUE, feed.getActionValue());
	        values.put(KEY_IMAGE, feed.getImage());
	        values.put(KEY_CREATED, feed.getCreated().getTime());
	     
	        db.insert(TABLE_NEWS, null, values);
    	}
        db.close(); // Closing database connection
    }
    
    // Getting news feed
    public List<NewsFeed> getNewsFeeds()
    {    	
    	List<NewsFeed> newsFeedList = new ArrayList<NewsFeed>();
    	NewsFeed feed;
    	int id;
    	String actionCategory;
    	String actionValue;
    	String image;
    	long created;
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	// Newest first by creation time. An empty table gives an empty list, not null.
    	String selectQuery = "SELECT * FROM " + TABLE_NEWS + " ORDER BY " + KEY_CREATED + " DESC";
    	Cursor cursor = db.rawQuery(selectQuery, null);
    	if (cursor != null && cursor.getCount() > 0)
    	{
    		cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{
		        id = cursor.getInt(0);
		        actionCategory = cursor.getString(1);
		        actionValue = cursor.getString(2);
		        image = cursor.getString(3);
		        created = cursor.getLong(4);
		        feed = new NewsFeed(id, actionCategory, actionValue, image, new Date(created));
		        newsFeedList.add(feed);
	
		        cursor.moveToNext();
	    	}
    	}
    	cursor.close();
        db.close();
        return newsFeedList;
    }
    // News feed table end
    // ---------------------------------------------------------
    
    
    // ---------------------------------------------------------
    // Tournaments table begin
    public TournamentResult getTournamentResult(Long tournamentId, Long userId)
    {
    	TournamentResult tResult = null;
    	SQLiteDatabase db  = this.getReadableDatabase();
    	
    	// Bound arguments select the result for one tournament and user. The first matching row is
    	// returned, or null when none is stored.
    	String selectQuery = "SELECT * FROM " + TABLE_TOUR_RESULTS + " WHERE " + KEY_TOURNAMENT_ID + "=? AND " + KEY_USER_ID + "=?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(tournamentId), String.valueOf(userId) });
    	if (cursor == null || cursor.getCount() == 0)
    	{
    		cursor.close();
    		db.close();
    	}
    	else
    	{
    		cursor.moveToFirst();
	        // The tournament and user ids in the built result come from the arguments, not from
	        // stored columns 1 and 2.
	        Long id = cursor.getLong(0);
	        int status = cursor.getInt(3);
	        Long created = cursor.getLong(4);
	        Long startDateLong = cursor.getLong(5);
	        Date startDate = null;
	        if (startDateLong != null)
	        {
	        	startDate = new Date(startDateLong);
	        }
	        Long endDateLong = cursor.getLong(6);
	        Date endDate = null;
	        // An end date that reads as 0 is treated as no end date, so the result's end date
	        // stays null.
	        if (!endDateLong.equals(Long.valueOf(0)))
	        {
				endDate = new Date(endDateLong);
	        }
	        int score = cursor.getInt(7);
	        int position = cursor.getInt(8);
	        int cp = cursor.getInt(9);
	        tResult = new TournamentResult(id, tournamentId, userId, new Date(created.longValue()), startDate, endDate, status,
	        		score, position, cp);
	        cursor.close();
	        db.close();
    	}
    	return tResult;
    }
    
    public void updateTournamentResult(TournamentResult tResult)
    {
    	SQLiteDatabase db  = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	// Chooses update or insert by whether a result exists for this tournament and user. The
    	// lookup closes the handle opened above, so each branch fetches a writable one again.
    	TournamentResult tResultTmp = getTournamentResult(tResult.getTournamentId(), tResult.getUserId());
    	if (tResultTmp != null)
    	{
    		db = this.getWritableDatabase();
    		values.put(KEY_STATUS, tResult.getStatus());
    		// The update branch needs a start date. The end date is written only when set, so a
    		// stored end date is kept when the new one is null, and _created and _id stay
    		// unchanged.
    		values.put(KEY_START_DATE, tResult.getStartDate().getTime());
    		if (tResult.getEndDate() != null)
    		{
    			values.put(KEY_END_DATE, tResult.getEndDate().getTime());
    		}
    		values.put(KEY_SCORE, tResult.getScore());
    		values.put(KEY_POSITION, tResult.getPosition());
    		values.put(KEY_CP, tResult.getCp());
    		// Matches every stored row for this tournament and user.
    		String constraint = KEY_TOURNAMENT_ID + "=" + tResult.getTournamentId() + " AND " + KEY_USER_ID + "=" + tResult.getUserId();
        	db.update(TABLE_TOUR_RESULTS, values, constraint, null);
    	}
    	else
    	{
    		db = this.getWritableDatabase();
	        values.put(KEY_ID, tResult.getId());
	        values.put(KEY_TOURNAMENT_ID, tResult.getTournamentId());
	        values.put(KEY_USER_ID, tResult.getUserId());
	        values.put(KEY_STATUS, tResult.getStatus());
	        // A new row gets the current time as its creation time and empty start and end dates,
	        // whatever dates the given result carries.
	        values.put(KEY_CREATED, new Date().getTime());
	        values.putNull(KEY_START_DATE);
	        values.putNull(KEY_END_DATE);
	        values.put(KEY_SCORE, tResult.getScore());
	        values.put(KEY_POSITION, tResult.getPosition());
	        values.put(KEY_CP, tResult.getCp());
	        db.insert(TABLE_TOUR_RESULTS, null, values);
    	}
        db.close();
    }
    
    public void deleteTournamentResult(Long tResultId)
    {
    	SQLiteDatabase db  = this.getWritableDatabase();
    	// Deletes by the result's own _id, not by tournament or user id.
    	db.execSQL("DELETE FROM " + TABLE_TOUR_RESULTS + " WHERE " + KEY_ID + "=" + tResultId);
        db.close();
    }
    
    // returns list of tournament results where tournament is pending or in progress
    public List<TournamentResult> getUserPendingTours(Long userId)
    {
    	List<TournamentResult> tournamentResults = new ArrayList<TournamentResult>();
    	SQLiteDatabase db  = this.getReadableDatabase();
    	// Selects this user's results with status 2 or less, newest first. Each row is then passed
    	// to updateStatus with this helper, and rows whose status is 4 afterwards are left out.
    	// For example, a row stored as 2 that updateStatus moves to 4 is dropped from the list.
    	String tournamentQuery = "SELECT * FROM " + TABLE_TOUR_RESULTS + " WHERE " + KEY_USER_ID + "=" + userId + " AND " +
				 KEY_STATUS + " <= 2" + " ORDER BY " + KEY_CREATED + " DESC";
    	Cursor cursor = db.rawQuery(tournamentQuery, null);
    	
    	if (cursor != null && cursor.getCount() > 0)
    	{
    		cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{
	    		Long id = cursor.getLong(0);
	    		Long tournamentId = cursor.getLong(1);
	    		int status = cursor.getInt(3);
		        Date created = new Date(cursor.getLong(4));
		        Long startDateLong = cursor.getLong(5);
		        Date startDate = null;
		        if (startDateLong != null)
		        {
		        	startDate = new Date(startDateLong);
		        }
		        Long endDateLong = cursor.getLong(6);
		        Date endDate = null;
		        if (!endDateLong.equals(Long.valueOf(0)))
		        {
					endDate = new Date(endDateLong);
		        }
		        int score = cursor.getInt(7);
		        int position = cursor.getInt(8);
		        int cp = cursor.getInt(9);
		        TournamentResult tResult = new TournamentResult(id, tournamentId, userId, created, startDate, endDate, status,
		        		score, position, cp);
		        tResult.updateStatus(this);
		        if (tResult.getStatus() != 4)
		        {
		        	tournamentResults.add(tResult);
		        }

		        cursor.moveToNext();
	    	}
    	}
    	cursor.close();
    	db.close();
    	return tournamentResults;
    }
    
    // returns user history, only ended tournaments
    public List<TournamentResult> getUserHistory(Long userId)
    {
    	List<TournamentResult> tournamentResults = new ArrayList<TournamentResult>();
    	SQLiteDatabase db  = this.getReadableDatabase();
    	// Returns the 30 newest results with status 3 or more. Unlike getUserPendingTours, each
    	// status is returned as stored, without calling updateStatus.
    	String tournamentQuery = "SELECT * FROM " + TABLE_TOUR_RESULTS + " WHERE " + KEY_USER_ID + "=" + userId + " AND " +
				 KEY_STATUS + ">=3" + " ORDER BY " + KEY_CREATED + " DESC LIMIT 30";
    	Cursor cursor = db.rawQuery(tournamentQuery, null);
    	
    	if (cursor != null && cursor.getCount() > 0)
    	{
    		cursor.moveToFirst();
	    	while (!cursor.isAfterLast())
	    	{
	    		Long id = cursor.getLong(0);
	    		Long tournamentId = cursor.getLong(1);
	    		int status = cursor.getInt(3);
		        Date created = new Date(cursor.getLong(4));
		        Long startDateLong = cursor.getLong(5);
		        Date startDate = null;
		        if (startDateLong != null)
		        {
		        	startDate = new Date(startDateLong);
		        }
		        Long endDateLong = cursor.getLong(6);
		        Date endDate = null;
		        if (!endDateLong.equals(Long.valueOf(0)))
		        {
					endDate = new Date(endDateLong);
		        }
		        int score = cursor.getInt(7);
		        int position = cursor.getInt(8);
		        int cp = cursor.getInt(9);
		        TournamentResult tResult = new TournamentResult(id, tournamentId, userId, created, startDate, endDate, status,
		        		score, position, cp);
		        tournamentResults.add(tResult);

		        cursor.moveToNext();
	    	}
    	}
    	cursor.close();
    	db.close();
    	return tournamentResults;
    }
    
    // Add new tournament to the database or update an existing one
    public void updateTournament(Tournament tournament)
    {
    	SQLiteDatabase db  = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	Tournament tournamentTmp = getTournamentById(tournament.getId());
    	// A stored row gets just the registered count, and the end date when one is set; a new
    	// tournament is inserted as a full row with an empty end date.
    	if (tournamentTmp != null)
    	{
    		// getTournamentById closed the handle opened above, so a writable one is fetched again
    		// before the write.
    		db = this.getWritableDatabase();
    		if (tournament.getEndDate() != null)
    		{
    			values.put(KEY_END_DATE, tournament.getEndDate().getTime());
    		}
    		values.put(KEY_REGISTERED_COUNT, tournament.getRegisteredCount());
    		String constraint = KEY_ID + "=" + tournament.getId();
        	db.update(TABLE_TOURNAMENTS, values, constraint, null);
    	}
    	else
    	{
    		db = this.getWritableDatabase();
	        values.put(KEY_ID, tournament.getId());
	        // getStartDate must not be null here.
	        values.put(KEY_START_DATE, tournament.getStartDate().getTime());
	        values.putNull(KEY_END_DATE);
	        values.put(KEY_STAGE, tournament.getStage());
	        values.put(KEY_TYPE, tournament.getType());
	        values.put(KEY_DESCRIPTION, tournament.getDescription());
	        values.put(KEY_REGISTERED_COUNT, tournament.getRegisteredCount());
	        values.put(KEY_CP_NEEDED, tournament.getCpNeeded());
	        db.insert(TABLE_TOURNAMENTS, null, values);
    	}
        db.close();
    }
    
 // Get tournament from database
    public Tournament getTournamentById(Long tournamentId)
    {
    	SQLiteDatabase db  = this.getReadableDatabase();
    	Tournament tournament = null;
    	// The id is concatenated into the query. Returns null when no row has this id.
    	String selectQuery = "SELECT  * FROM " + TABLE_TOURNAMENTS + " WHERE " + KEY_ID + "=" + tournamentId;
    	Cursor cursor = db.rawQuery(selectQuery, null);
    	if (cursor != null && cursor.getCount() != 0)
    	{
	        cursor.moveToFirst();
	        tournament = new Tournament(cursor.getLong(0), new Date(cursor.getLong(1)),
	        		cursor.getInt(3), cursor.getInt(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7));
	        // An end date that reads as 0 becomes null; any other value becomes a Date.
	        Long endDateLong = cursor.getLong(2);
	        tournament.setEndDate(endDateLong.equals(Long.valueOf(0)) ? null : new Date(endDateLong));
    	}
        cursor.close();
        db.close(); // Closing database connection
        return tournament;
    }
    
    public void deleteTournamentById(Long tournamentId)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Removes only the tournament row; its rows in tournamentresults stay in place.
    	db.execSQL("DELETE FROM " + TABLE_TOURNAMENTS + " WHERE " + KEY_ID + "=" + tournamentId);
    	db.close();
    }
    // Tournaments table end
    // ---------------------------------------------------------
}
