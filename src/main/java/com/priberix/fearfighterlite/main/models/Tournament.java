/*
 * Holds one tournament's schedule and settings as a serializable value object, and turns its
 * integer codes into display text, stage images and time checks. The stage and type fields hold
 * the int constants declared below. The name, type-string and drawable lookups switch on those
 * codes, and any unknown stage falls back to the city values. The time checks compare the current
 * clock against startDate, so they need a non-null start date.
 */
package com.priberix.fearfighterlite.main.models;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.priberix.fearfighterlite.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Tournament implements Serializable 
{

	private static final long serialVersionUID = 1L;
	
	private Long id;
	private Date startDate;
	/**
	 * Not set by the constructor, so it stays null until setEndDate is called.
	 */
	private Date endDate;
	private int stage;
	private int type;
	private String description;
	private int registeredCount;
	private int cpNeeded;
	
	public final static int STAGE_SEA = 0;
	public final static int STAGE_FOREST = 1;
	public final static int STAGE_CITY = 2;
	
	public final static int TOUR_TYPE_OPEN = 0;
	public final static int TOUR_TYPE_SHARER = 1;
	public final static int TOUR_TYPE_CP = 2;
	
	public final static int TOUR_STATUS_REGISTRATION = 0;
	public final static int TOUR_STATUS_STARTED = 1;
	public final static int TOUR_STATUS_FINISHED = 2;
	public final static int TOUR_STATUS_CANCELLED = 3;
	
	/**
	 * hasExpired adds this many hours to the start date, not to endDate.
	 */
	public final static int TOUR_EXPIRE_LIMIT = 24; // hours
	
	public Tournament(Long id, Date startDate, int stage, int type, String description, int registeredCount, int cpNeeded)
	{
		this.id = id;
		this.startDate = startDate;
		this.stage = stage;
		this.type = type;
		this.description = description;
		this.registeredCount = registeredCount;
		this.cpNeeded = cpNeeded;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id) 
	{
		this.id = id;
	}
	
	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public int getStage()
	{
		return stage;
	}

	public void setStage(int stage)
	{
		this.stage = stage;
	}

	public int getType() 
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	public int getRegisteredCount()
	{
		return registeredCount;
	}

	public void setRegisteredCount(int registeredCount) 
	{
		this.registeredCount = registeredCount;
	}
	
	public int getCpNeeded() 
	{
		return cpNeeded;
	}

	public void setCpNeeded(int cpNeeded) 
	{
		this.cpNeeded = cpNeeded;
	}

	/**
	 * Applies the same mapping as the static overload below to this tournament's own stage, so the
	 * two switches must be changed together.
	 */
	public String getStageName()
	{
		switch(stage)
		{
		case Tournament.STAGE_SEA:
			return "Sea";
		case Tournament.STAGE_FOREST:
			return "Forest";
		case Tournament.STAGE_CITY:
			return "City";
		default:
			return "City";
		}
	}

	public static String getStageName(int stage) 
	{
		switch(stage)
		{
		case Tournament.STAGE_SEA:
			return "Sea";
		case Tournament.STAGE_FOREST:
			return "Forest";
		case Tournament.STAGE_CITY:
			return "City";
		default:
			return "City";
		}
	}

	/**
	 * SHARER, CP and any unrecognised code all map to Spotlight, so only TOUR_TYPE_OPEN is shown
	 * as Regular.
	 */
	public String getTypeString() 
	{
		switch(getType())
		{
		case Tournament.TOUR_TYPE_OPEN:
			return "Regular";
		case Tournament.TOUR_TYPE_SHARER:
			return "Spotlight";
		case Tournament.TOUR_TYPE_CP:
			return "Spotlight";
		}
		
		return "Spotlight";
	}

	/**
	 * Resolves the drawable through the activity's resources on each call. An unknown stage gets
	 * the city image, matching getStageName.
	 */
	public Drawable getStageDrawable(Activity activity)
	{
		switch(getStage())
		{
		case Tournament.STAGE_SEA:
			return activity.getResources().getDrawable(R.drawable.stage_sea);
		case Tournament.STAGE_FOREST:
			return activity.getResources().getDrawable(R.drawable.stage_forest);
		case Tournament.STAGE_CITY:
			return activity.getResources().getDrawable(R.drawable.stage_city);
		default:
			return activity.getResources().getDrawable(R.drawable.stage_city);
		}
	}

	/**
	 * Uses the same stage mapping as getStageDrawable, but returns the locked variants.
	 */
	public Drawable getLockedStageDrawable(Activity activity) 
	{
		switch(getStage())
		{
		case Tournament.STAGE_SEA:
			return activity.getResources().getDrawable(R.drawable.stage_sea_locked);
		case Tournament.STAGE_FOREST:
			return activity.getResources().getDrawable(R.drawable.stage_forest_locked);
		case Tournament.STAGE_CITY:
			return activity.getResources().getDrawable(R.drawable.stage_city_locked);
		default:
			return activity.getResources().getDrawable(R.drawable.stage_city_locked);
		}
	}

	/**
	 * The comparison is strict, so at the exact start millisecond this still returns false.
	 */
	public boolean isStarted() 
	{
		return new Date().after(getStartDate());
	}
	
	/**
	 * True only inside the open window from start to start plus 30 minutes. For a 10:00 start,
	 * 10:15 gives true, 10:30 gives false because before is strict, and 9:59 fails the isStarted
	 * test.
	 */
	public boolean isStartedLessThanThirtyMinsAgo() 
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(getStartDate());
		cal.add(Calendar.MINUTE, 30);
		return isStarted() && new Date().before(cal.getTime());
	}

	/**
	 * Expiry is measured from the start date whatever endDate holds: a 10:00 start counts as
	 * expired only once the clock passes 10:00 the next day.
	 */
	public boolean hasExpired() 
	{
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		c.add(Calendar.HOUR, TOUR_EXPIRE_LIMIT);
		
		return new Date().after(c.getTime());
	}
}
