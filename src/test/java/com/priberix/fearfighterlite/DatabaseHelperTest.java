/*
 * Robolectric tests of DatabaseHelper storage on the test application's database. They cover
 * adding, reading, updating and deleting the single stored user; high scores kept per user and per
 * stage; news ordering; and a tournament result moving from pending tours to history.
 */
package com.priberix.fearfighterlite;

import static org.junit.Assert.*;

import com.priberix.fearfighterlite.main.models.NewsFeed;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;
import com.priberix.fearfighterlite.main.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	/**
	 * One hour in milliseconds, used to place the tournament's start in the future.
	 */
	private static final long HOUR = 3600 * 1000L;
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	@Test
	public void storedUserIsAddedReadUpdatedAndDeleted() {
		assertNull(db.getUser());
		db.addUser(new User(7L, "pilot", "p@mail.example", false, false, new Date(0)));
		// A second addUser still leaves getUser returning user 7, the first one added.
		db.addUser(new User(8L, "other", "o@mail.example", false, false, new Date(0)));
		User user = db.getUser();
		assertEquals(Long.valueOf(7), user.getId());
		assertEquals("pilot", user.getName());
		assertFalse(user.isPremiumAccount());

		user.setPremiumAccount(true);
		user.setPremiumExpires(new Date(5000));
		db.updateUser(user);
		assertTrue(db.getUser().isPremiumAccount());
		assertEquals(5000, db.getUser().getPremiumExpires().getTime());

		db.deleteUser();
		assertNull(db.getUser());
	}

	@Test
	public void highScoresArePerUserAndStage() {
		db.setUserHighScore(1L, 0, 300);
		// After 300 and then 500, user 1's stage 0 reads 500, while user 2's stage 0 is kept
		// separately at 90.
		db.setUserHighScore(1L, 0, 500);
		db.setUserHighScore(1L, 1, 70);
		db.setUserHighScore(2L, 0, 90);
		assertEquals(500, db.getUserHighScore(1L, 0));
		assertEquals(70, db.getUserHighScore(1L, 1));
		assertEquals(90, db.getUserHighScore(2L, 0));
		// A stage that was never set reads as 0 rather than failing.
		assertEquals(0, db.getUserHighScore(2L, 2));
	}

	@Test
	public void newsFeedsComeNewestFirst() {
		db.addNewsFeeds(Arrays.asList(new NewsFeed(1, "BROWSER", "http://a", "/a.png", new Date(1000)),
				new NewsFeed(2, "UPDATE", "", "/b.png", new Date(3000)),
				new NewsFeed(3, "TOURNAMENT", "", "/c.png", new Date(2000))));
		assertEquals(3, db.getNewsCount());
		List<NewsFeed> feeds = db.getNewsFeeds();
		// The order follows the created date, not the id or the insertion order: dates 3000, 2000
		// and 1000 give ids 2, 3 and 1.
		assertEquals(2, feeds.get(0).getId());
		assertEquals(3, feeds.get(1).getId());
		assertEquals("/a.png", feeds.get(2).getImage());
	}

	@Test
	public void resultGoesFromRegisteredToPendingToHistory() {
		// The start lies one hour ahead, so the tournament has not begun when the result is
		// stored.
		Tournament tournament = new Tournament(11L, new Date(System.currentTimeMillis() + HOUR), 0, 0, "soon", 1, 0);
		db.updateTournament(tournament);
		db.updateTournamentResult(new TournamentResult(5L, 11L, 1L, new Date(), null, null, 0, 0, 0, 0));
		assertEquals(1, db.getUserPendingTours(1L).size());
		assertTrue(db.getUserHistory(1L).isEmpty());

		TournamentResult result = db.getTournamentResult(11L, 1L);
		// Status 3 takes the result out of pending tours and puts it into history, which carries
		// the stored score of 1234.
		result.setStatus(3);
		result.setScore(1234);
		result.setEndDate(new Date());
		db.updateTournamentResult(result);
		assertTrue(db.getUserPendingTours(1L).isEmpty());
		assertEquals(1234, db.getUserHistory(1L).get(0).getScore());
	}
}
