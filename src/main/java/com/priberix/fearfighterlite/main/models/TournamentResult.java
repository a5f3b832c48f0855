/*
 * Holds one user's entry in one tournament and moves it to game over when its time runs out. The
 * status codes 0 to 4 drive both the label from getStatusString and the checks in updateStatus.
 * The tournament is looked up through DatabaseHelper by tournamentId, and a status change is
 * written back with updateTournamentResult.
 */
package com.priberix.fearfighterlite.main.models;

import com.priberix.fearfighterlite.DatabaseHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable result of the user in one tournament.
 * Status: 0 registered, 1 started, 2 finished (score not uploaded), 3 uploaded, 4 game over.
 */
public class TournamentResult implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private Long id;
	private Long tournamentId;
	private Long userId;
	private Date created;
	private Date startDate;
	private Date endDate;
	private int status;
	private int score;
	private int position;
	private int cp;
	
	public TournamentResult(Long id, Long tournamentId, Long userId, Date created, Date startDate, Date endDate, int status,
			int score, int position, int cp)
	{
		this.id = id;
		this.tournamentId = tournamentId;
		this.userId = userId;
		this.created = created;
		this.startDate = startDate;
		this.endDate = endDate;
		this.status = status;
		this.score = score;
		this.position = position;
		this.cp = cp;
	}

	public Long getId()
	{
		return id;
	}

	public Long getTournamentId()
	{
		return tournamentId;
	}

	public Long getUserId()
	{
		return userId;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getStatusString()
	{
		switch(status)
		{
		case 0:
			return "Registered";
		case 1:
			return "In progress";
		case 2:
			return "Finished (not uploaded)";
		case 3:
			return "Waiting for results";
		// Any status outside 0 to 3, including 4, reads as Game over.
		default:
			return "Game over";
		}
	}

	public int getScore()
	{
		return score;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getCp()
	{
		return cp;
	}

	public void setCp(int cp)
	{
		this.cp = cp;
	}

	/**
	 * The overload below treats a null result as no stored tournament and skips the check.
	 */
	public Tournament getTournament(DatabaseHelper db)
	{
		return db.getTournamentById(tournamentId);
	}

	/**
	 * When no tournament with this id is stored, nothing is checked or written, and the status
	 * stays as it is.
	 */
	public void updateStatus(DatabaseHelper db)
	{
		Tournament tournament = getTournament(db);
		if (tournament != null)
		{
			updateStatus(tournament, db);
		}
	}

	/**
	 * Ends the result (status 4) once the 30 minute start window passed unstarted, or the
	 * tournament expired unfinished. The change is stored only when the status changes.
	 */
	public void updateStatus(Tournament tournament, DatabaseHelper db)
	{
		// Statuses 3 and 4 never match, so entries waiting for results or already over are left
		// alone. Example: status 2 on an expired tournament becomes 4, while status 3 on the same
		// tournament stays 3.
		if ((status == 0 && tournament.isStarted() && !tournament.isStartedLessThanThirtyMinsAgo())
				|| ((status == 1 || status == 2) && tournament.hasExpired()))
		{
			status = 4;
			db.updateTournamentResult(this);
		}
	}
}
