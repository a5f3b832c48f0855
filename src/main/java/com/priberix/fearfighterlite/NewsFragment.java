/*
 * Shows news items as swipeable images and keeps them in sync with the server. getInstance creates
 * the fragment and at once posts the local news count and the server key to /mobile/getnewsupdates
 * through ServerCommunicator. The reply comes back in reportBack, which checks the app version,
 * writes each item's Base64 image to the app's files directory and stores the items in the
 * database. The pager is built in onCreateView from what the database holds at that moment, so
 * news saved by reportBack appears the next time the view is created. Taps on a page run an action
 * chosen by the item's action category.
 */
package com.priberix.fearfighterlite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gcm.GCMRegistrar;
import com.priberix.fearfighterlite.billing.AccountUpgradeActivity;
import com.priberix.fearfighterlite.main.models.NewsFeed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements IServerResultHandler{

	private MainActivity activity;
	private List<NewsFeed> feeds;
	private ViewPager pager;
	GestureDetector tapGestureDetector;
	
	public static NewsFragment getInstance(MainActivity activity) {
		NewsFragment fragment = new NewsFragment();
		fragment.activity = activity;
		
		try {
			String baseURL = activity.getString(R.string.base_url);
			// The number of news items stored locally goes to the server as the newsCount
			// parameter.
			int newsCount = activity.db.getNewsCount();
			HttpPost httppost = new HttpPost(baseURL + "/mobile/getnewsupdates");
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("newsCount", String.valueOf(newsCount)));
			nameValuePairs.add(new BasicNameValuePair("key", activity.getString(R.string.server_key)));
		   
		    try {
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    } catch (UnsupportedEncodingException e) {
		        e.printStackTrace();
		    }
		    
			ServerCommunicator communicator = new ServerCommunicator(fragment, "News", activity);
			communicator.execute(httppost);
		} catch(Exception e) {
			Utils.displayDialog(activity, "News", "Unable to get news!");
			Log.d("NewsFragment", e.toString());
		}
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment, container, false);
		addNewsFromDb(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the activity reference, because the one set in getInstance points to the
		// activity that created the fragment.
		activity = (MainActivity) getActivity();
	}
	
	@Override
	public void reportBack(String task, JSONObject jsonObj) {
		try {
			if (jsonObj != null) {

				// Versions are compared as doubles. For example, a server value of 1.3 against a
				// local 1.2 shows the dialog, whose OK button opens the download link, deletes the
				// stored user, unregisters push messages and closes the activity. The news below
				// is still parsed either way.
				double mobileAppVersion = jsonObj.getDouble("mobileAppVersion");
				double userMobileAppVersion = Double.parseDouble(activity.getString(R.string.mobile_app_version));

				if (mobileAppVersion > userMobileAppVersion) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Application version mismatch");
					builder.setMessage("You must download the latest version of the application");

					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_download_link))));
							activity.db.deleteUser();
							GCMRegistrar.unregister(activity);
							activity.finish();
						}
					}).show();
				}

				// The reply nests the items under feeds.myArrayList, and each item's fields sit
				// under myHashMap.
				JSONArray feeds = jsonObj.getJSONObject("feeds").getJSONArray("myArrayList");
				List<NewsFeed> feedsToAdd = new ArrayList<NewsFeed>();
				if (feeds.length() > 0) {
					for (int i = 0; i < feeds.length(); i++) {
						JSONObject f = ((JSONObject) feeds.get(i)).getJSONObject("myHashMap");
						int id = f.getInt("id");
						String actionCategory = f.getString("actionCategory");
						String actionValue = f.getString("actionValue");
						String image = f.getString("image");
						// The extension is the part of the content type after '/', e.g.
						// "image/png" gives "png". A value with no '/' throws, and the outer catch
						// then ends the whole batch.
						String extension = f.getString("contentType").split("/")[1];
						long created = f.getLong("created");

						byte[] feedImage = Base64.decode(image, Base64.DEFAULT);
						// The file name is built from the id, e.g. id 7 as png gives
						// newsfeed7.png. An item with the same id and extension overwrites the
						// earlier file.
						String imageName = "newsfeed" + id + "." + extension;
						File file = new File(activity.getFilesDir(), imageName);
						String path = file.getAbsolutePath();
						Log.d("NewsFragment", "path: " + path);
						FileOutputStream os = new FileOutputStream(file);
						os.write(feedImage);
						os.flush();
						os.close();

						NewsFeed feed = new NewsFeed(id, actionCategory, actionValue, path, new Date(created));
						feedsToAdd.add(feed);
					}

					// Reached only if every item parsed and saved. Any exception in the loop skips
					// this, so none of the batch is stored, even though image files already
					// written stay on disk.
					activity.db.addNewsFeeds(feedsToAdd);
				}
			}
		} catch (Exception e) {
			Log.d("NewsFragment", "Error at reportBack: " + e.getMessage());
		}
	}
	
	private void addNewsFromDb(View view) {
		activity = (MainActivity) getActivity();
		feeds = activity.db.getNewsFeeds();
		pager = ((ViewPager)view.findViewById(R.id.feed_images));
		// The page count is fixed at the list size when the view is built.
		NewsPagerAdapter adapter = new NewsPagerAdapter(feeds.size(), feeds);
		tapGestureDetector = new GestureDetector(activity, new TapGestureListener());
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				// Returning false lets the pager still handle swipes while the detector watches
				// for taps.
				return false;
			}
		});
		pager.setHorizontalScrollBarEnabled(true);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
	}
	
	public void show() {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out, R.anim.fragment_fade_out, R.anim.fragment_fade_in);
		// Replaces the container with the activity's stored instance rather than this object;
		// MainActivity stores the instance built by getInstance.
		ft.replace(R.id.top_fragment_container, activity.newsFragment);
		ft.commit();
	}
	
	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d("TAG","Clicked");
			// Guards the get below, since an empty database gives a pager with no pages.
			if (feeds.isEmpty()) {
				return false;
			}
			// The current pager position indexes this same list, because the adapter was built
			// from it.
			NewsFeed feed = feeds.get(pager.getCurrentItem());
			String actionCategory = feed.getActionCategory();
			String actionValue = feed.getActionValue();
			// Actions are matched by prefix. TOURNAMENT items do nothing but still report the tap
			// as handled.
			if(actionCategory.startsWith("TOURNAMENT")) {
				// Tournament items have no tap action
			} else if (actionCategory.startsWith("BROWSER")) {
				activity.mGaTracker.sendEvent("UI Action", "News item click", "Browser", null);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(actionValue));
				startActivity(i);
			} else if (actionCategory.startsWith("UPDATE")) {
				// False so the main screen's onPause does not pause the music while the upgrade
				// screen opens.
				MusicManager.SHOULD_STOP = false;
				startActivity(new Intent(activity, AccountUpgradeActivity.class));
			}
			return true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
}
