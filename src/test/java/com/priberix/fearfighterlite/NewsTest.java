/*
 * Robolectric tests of the news flow on the main screen against the test server, with user 7
 * stored before each test. On launch, only items newer than those stored are fetched and their
 * images are written as files. The news page shows the items newest first, and a tap opens a
 * screen chosen by the item's category. Other tests cover having no stored news, and a server
 * version newer than the app's, whose dialog logs out and opens the download link.
 */
package com.priberix.fearfighterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.priberix.fearfighterlite.billing.AccountUpgradeActivity;
import com.priberix.fearfighterlite.main.models.NewsFeed;

import gameserver.GameServer;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** News: items fetched at the main screen's start, saved, paged and tapped; the version check. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		TestApp.storeUser(7L, "pilot");
	}

	@Test
	public void newItemsAreSavedAndPagedNewestFirstAndTapsFollowTheirCategory() throws Exception {
		// Item 1 is already stored: only the two after it are asked for and saved.
		TestApp.db().addNewsFeeds(Collections.singletonList(new NewsFeed(1, "TOURNAMENT_NEW", "1", "", new Date(0))));
		MainActivity main = TestApp.launch(MainActivity.class, null);
		// Fetching runs in the background, and a count of 3 means the two new items were saved
		// alongside item 1.
		TestApp.waitUntil(() -> TestApp.db().getNewsCount() == 3);
		// No image file is written for item 1, which was stored before launch.
		assertFalse(new File(app.getFilesDir(), "newsfeed1.png").exists());
		List<NewsFeed> feeds = TestApp.db().getNewsFeeds();
		// image holds a file path, and the newest item's file must exist and have content.
		assertTrue(new File(feeds.get(0).getImage()).length() > 0);

		main.onScrollingMenuSelected(1);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.feed_images);
		// Every stored item is a page, including the one stored before launch.
		assertEquals(3, pager.getAdapter().getCount());

		// Page 0, the newest item, opens the account upgrade screen.
		tap(pager);
		assertEquals(AccountUpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		pager.setCurrentItem(1);
		tap(pager);
		// Page 1 opens a view intent on the address the server gave for the item.
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18080/", browser.getDataString());
		pager.setCurrentItem(2);
		tap(pager);
		// Page 2, the TOURNAMENT_NEW item stored before launch and oldest by date, starts no
		// activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aTapWithNoNewsStoredStartsNothing() throws Exception {
		// Offline, so the first start stores no news.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		MainActivity main = TestApp.launch(MainActivity.class, null);
		main.onScrollingMenuSelected(1);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.feed_images);
		assertEquals(0, pager.getAdapter().getCount());

		// With no stored items the adapter has zero pages, and a tap must neither fail nor start
		// anything.
		tap(pager);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNewerServerVersionAsksForTheUpdateAndItsOkLogsOut() throws Exception {
		// The server reports version 2.0, which the test expects to be newer than the app's
		// version.
		GameServer.setMobileAppVersion(2.0);
		MainActivity main = TestApp.launch(MainActivity.class, null);
		TestApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application version mismatch", shadowOf(dialog).getTitle());

		// OK deletes the stored user, finishes the screen, opens the download link and starts the
		// service with the unregistered extra.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(TestApp.db().getUser());
		assertTrue(main.isFinishing());
		assertEquals(app.getString(R.string.app_download_link), shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(app).getNextStartedService().hasExtra("unregistered"));
	}

	/**
	 * Sends a down and, 50 ms later, an up at the same point so the pager sees a tap rather than a
	 * drag, then idles the main looper for a second so that delayed click handling runs.
	 */
	private static void tap(ViewPager pager) {
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
