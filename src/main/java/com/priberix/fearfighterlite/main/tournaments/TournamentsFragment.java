/*
 * Shows the player's tournaments in four tabs (pending, regular, spotlight and history), each
 * backed by a list, an adapter and a container that holds an empty-state view and the list.
 * Pending and history rows are read from the activity's local database on every visit. Regular and
 * spotlight lists are fetched by posting the server key through ServerCommunicator, which calls
 * reportBack with the parsed JSON, and they are reused for five minutes after the last successful
 * load. While a regular or spotlight list is shown, one shared Timer runs a RemainingCalculator
 * every minute; switching tabs or pausing cancels it. onResume and tab changes both load the
 * chosen tab through showCurrentTab, driven by currentSelection.
 */
package com.priberix.fearfighterlite.main.tournaments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.priberix.fearfighterlite.IServerResultHandler;
import com.priberix.fearfighterlite.MainActivity;
import com.priberix.fearfighterlite.MusicManager;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.ServerCommunicator;
import com.priberix.fearfighterlite.Utils;
import com.priberix.fearfighterlite.main.models.Tournament;
import com.priberix.fearfighterlite.main.models.TournamentResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IServerResultHandler so that ServerCommunicator can hand the server response back
 * through reportBack, tagged with the task name given when the request was built.
 */
public class TournamentsFragment extends Fragment implements IServerResultHandler{

	/**
	 * Set in getInstance and refreshed from getActivity in onCreateView and onResume, so after the
	 * host is recreated it points at the current MainActivity.
	 */
	public MainActivity activity;
	private String TAG = "TournamentFragment";
	
	private TabHost tabs;
	private LinearLayout pendingTourCont;
	private LinearLayout regTourCont;
	private LinearLayout spotTourCont;
	private LinearLayout hisTourCont;
	
	private ListView pendingTourList;
	private PendingTournamentAdapter pendingTourAdapter;
	/**
	 * The same list object is handed to the pending, regular and spotlight adapters. onResume and
	 * showPendingTour replace it with a new list from the database, and the adapters see the new
	 * list only through their update calls.
	 */
	private List<TournamentResult> pendingTourResults;
	private List<Tournament> pendingTours;
	
	private ListView hisTourList;
	private TournamentHistoryAdapter hisTourAdapter;
	private List<TournamentResult> hisToursResults;
	private List<Tournament> hisTours;
	
	private ListView regTourList;
	private List<Tournament> regTours;
	private TournamentAdapter regTourAdapter;
	private RemainingCalculator remCalc;
	/**
	 * Time of the last successful regular fetch. showRegTour compares it against now to decide
	 * between the cached list and a new request.
	 */
	private Date regListLastUpdated;
	
	private List<Tournament> spotTours;
	private Date spotListLastUpdated;
	private TournamentAdapter spotTourAdapter;
	private Timer timer;
	private ListView spotTourList;
	/**
	 * Index of the shown tab: 0 pending, 1 regular, 2 spotlight, 3 history. This matches the order
	 * the tabs are added, so it doubles as the index passed to setCurrentTab.
	 */
	private int currentSelection;
	
	public static TournamentsFragment getInstance(MainActivity mainActivity) {
		TournamentsFragment fragment = new TournamentsFragment();
		fragment.activity = mainActivity;
		fragment.currentSelection = 0;
		// Stamping both lists as fresh does not block the first load, because the lists start
		// empty and an empty list always triggers a request.
		fragment.regListLastUpdated = new Date();
		fragment.spotListLastUpdated = new Date();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created once per instance and kept when the view is rebuilt, so cached
		// server results survive. The adapters made in onCreateView wrap these same objects.
		if (regTours == null) {
			regTours = new ArrayList<Tournament>();
			spotTours = new ArrayList<Tournament>();
		}
		Log.d(TAG, "onCreate");
	}
	
	// Adds a new tab with an image and attaches some content to it
	private void setupTab(int imageId, String tag, int containerId) {
	    View tabview = createTabView(tabs.getContext(), imageId);
	    // setContent with a container id makes the tab show an existing child of the layout
	    // instead of building a new view.
	    TabHost.TabSpec tabSpec = tabs.newTabSpec(tag).setIndicator(tabview).setContent(containerId);
	    tabs.addTab(tabSpec);
	}
	
	private View createTabView(final Context context, int imageId) {
	    LayoutInflater inflater = LayoutInflater.from(context);
	    View view = inflater.inflate(R.layout.tabs_bg, null);
	    ImageView img = (ImageView) view.findViewById(R.id.tabsImage);
	    img.setImageDrawable(activity.getResources().getDrawable(imageId));
	    return view;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tournaments_fragment, container, false);
		activity = (MainActivity)getActivity();

		// Set up tabs
		tabs = (TabHost) view.findViewById(R.id.TabHost);
		// setup must run before addTab when the TabHost comes from an inflated layout rather than
		// a TabActivity.
		tabs.setup(); 
		// The tags are what the change listener matches on, and the order of these calls fixes the
		// indices 0 to 3.
		setupTab(R.drawable.tab_selector_pending, "pending", R.id.pending_tour_cont);
		setupTab(R.drawable.tab_selector_regular, "regular", R.id.reg_tour_cont);
		setupTab(R.drawable.tab_selector_spotlight, "spotlight", R.id.spot_tour_cont);
		setupTab(R.drawable.tab_selector_history, "history", R.id.his_tour_cont);
		
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	// Example: on the regular tab (1), tapping spotlight sets the selection to 2. That
            	// differs from 1, so the running timer is cancelled and the spotlight tab is
            	// loaded. A tag that matches nothing leaves the selection unchanged, so nothing is
            	// reloaded.
            	int previous = currentSelection;
            	if (tabId.equals("pending"))currentSelection = 0;
            	if (tabId.equals("regular"))currentSelection = 1;
            	else if (tabId.equals("spotlight"))currentSelection = 2;
            	else if (tabId.equals("history"))currentSelection = 3;
            	// A newly selected tab is loaded here (onResume loads the tab it restores); the
            	// list timer of the previous tab stops first.
            	if (currentSelection != previous) {
            		if (timer != null) timer.cancel();
            		showCurrentTab();
            	}
            }
        });
		
		pendingTourCont 	= (LinearLayout)view.findViewById(R.id.pending_tour_cont);
		regTourCont 		= (LinearLayout)view.findViewById(R.id.reg_tour_cont);
		spotTourCont 		= (LinearLayout)view.findViewById(R.id.spot_tour_cont);
		hisTourCont 		= (LinearLayout)view.findViewById(R.id.his_tour_cont);
		
		// Pending tournaments
		pendingTourResults = new ArrayList<TournamentResult>();
		pendingTours = new ArrayList<Tournament>();
		// The regular and spotlight adapters below also receive the pending results alongside
		// their own tournaments.
		pendingTourAdapter = new PendingTournamentAdapter(getActivity(), R.layout.list_pending_tour_item, pendingTours, pendingTourResults);
		
		// Regular tournaments
		regTourAdapter = new TournamentAdapter(getActivity(), R.layout.list_tour_item, regTours, pendingTourResults);
		
		// Spotlight tournaments
		spotTourAdapter = new TournamentAdapter(getActivity(), R.layout.list_tour_item, spotTours, pendingTourResults);
		
		// Tournament history
		hisToursResults = new ArrayList<TournamentResult>();
		hisTours = new ArrayList<Tournament>();
		hisTourAdapter = new TournamentHistoryAdapter(getActivity(), R.layout.list_history_tour_item, hisToursResults, hisTours);
		
		// Setup lists
		pendingTourList = (ListView)view.findViewById(R.id.list_pending_tour);
		pendingTourList.setAdapter(pendingTourAdapter);
		pendingTourList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	MusicManager.SHOULD_STOP = false;
            	Intent intent = new Intent(activity, TournamentInfoActivity.class);
                // The position indexes both pendingTours and pendingTourResults, which
                // showPendingTour fills in step with one tournament per result.
                intent.putExtra("tournament", pendingTours.get(position));
                intent.putExtra("tResult", pendingTourResults.get(position));
                intent.putExtra("user", activity.user);
                startActivity(intent);
            }
        });
		
		regTourList = (ListView)view.findViewById(R.id.list_reg_tour);
		regTourList.setAdapter(regTourAdapter);
		regTourList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	MusicManager.SHOULD_STOP = false;
            	Intent intent = new Intent(activity, TournamentInfoActivity.class);
                // Regular and spotlight rows send only the tournament and the user, with no
                // tResult extra.
                intent.putExtra("tournament", regTours.get(position));
                intent.putExtra("user", activity.user);
                startActivity(intent);
            }
        });
		
		spotTourList = (ListView)view.findViewById(R.id.list_spot_tour);
		spotTourList.setAdapter(spotTourAdapter);
		spotTourList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	MusicManager.SHOULD_STOP = false;
            	Intent intent = new Intent(activity, TournamentInfoActivity.class);
                intent.putExtra("tournament", spotTours.get(position));
                intent.putExtra("user", activity.user);
                startActivity(intent);
            }
        });
		
		hisTourList = (ListView)view.findViewById(R.id.list_his_tour);
		hisTourList.setAdapter(hisTourAdapter);
		hisTourList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	MusicManager.SHOULD_STOP = false;
            	Intent intent = new Intent(activity, TournamentInfoActivity.class);
            	TournamentResult tResult = hisToursResults.get(position);
            	// The tournament is looked up in the database by the result's tournament id
            	// instead of being read from hisTours.
            	Tournament tournament = activity.db.getTournamentById(tResult.getTournamentId());
                intent.putExtra("tournament", tournament);
                intent.putExtra("tResult", tResult);
                intent.putExtra("user", activity.user);
                startActivity(intent);
            }
        });
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		activity = (MainActivity)getActivity();
		// The pending results are reloaded before the tab is restored. If setCurrentTab fires the
		// listener, currentSelection already equals the new index, so the listener loads nothing.
		// The explicit showCurrentTab call below does the load instead.
		pendingTourResults = activity.db.getUserPendingTours(activity.user.getId());
		tabs.setCurrentTab(currentSelection);
		showCurrentTab();
	}
	
	private void showCurrentTab() {
		switch (currentSelection) {
		case 0:
			showPendingTour();
			break;
		case 1:
			showRegTour();
			break;
		case 2:
			showSpotTour();
			break;
		case 3:
			showHisTour();
			break;
		// currentSelection is only ever set to 0 to 3, and any other value shows nothing.
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops the minute updates while the fragment is not in the foreground. The fields are
			// nulled so the next populate starts a fresh pair. Any exception from these calls is
			// caught and ignored.
			remCalc.cancel();
			remCalc = null;
			timer.cancel();
			timer = null;
		} catch(Exception e) {	}
	}
	
	public void show() {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The four animations are, in order, enter, exit, pop enter and pop exit.
		transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out, R.anim.fragment_fade_out, R.anim.fragment_fade_in);
		// Places activity.tournamentsFragment in the container, which is the activity's field and
		// not necessarily the instance this method is called on.
		transaction.replace(R.id.top_fragment_container, activity.tournamentsFragment);
		transaction.commit();
	}
	
	private void showPendingTour() {
		pendingTourResults.clear(); pendingTours.clear();
		// The list cleared above is replaced by a new list from the database. The adapter receives
		// it through update.
		pendingTourResults = activity.db.getUserPendingTours(activity.user.getId());
		
		for (TournamentResult tResult : pendingTourResults) {
			// Each result adds exactly one tournament in the same order, which keeps the click
			// positions aligned across both lists.
			pendingTours.add(tResult.getTournament(activity.db));
		}
		
		if (pendingTourResults.size() != 0) {
			// Child 1 is the empty-state view and child 2 is the list. Child 0 is never touched.
			pendingTourCont.getChildAt(1).setVisibility(View.GONE);
			pendingTourCont.getChildAt(2).setVisibility(View.VISIBLE);
			
			pendingTourAdapter.update(pendingTours, pendingTourResults);
			pendingTourAdapter.notifyDataSetInvalidated();
		} else {
			pendingTourCont.getChildAt(1).setVisibility(View.VISIBLE);
			pendingTourCont.getChildAt(2).setVisibility(View.GONE);
		}
	}
	
	private void showRegTour() {
		Calendar c = Calendar.getInstance(); 
		c.setTime(regListLastUpdated); 
		c.add(Calendar.MINUTE, 5);
		Date limit = c.getTime();
		Date now = new Date();
		// Example: last updated at 10:00 gives a limit of 10:05. At 10:03 with a non-empty list,
		// the cached list is shown. At 10:06, or whenever the list is empty, a new request is
		// sent.
		if (regTours.size() > 0 && !(limit.before(now))) {
			populateRegTournaments();
		} else if (regTours.size() == 0 || limit.before(now)) {
			try {
				String baseURL = activity.getString(R.string.base_url);
				HttpPost httppost = new HttpPost(baseURL + "/mobile/getregulartournaments");
				// The form body carries only the key parameter.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The task name comes back in reportBack and selects which list the response
				// fills.
				ServerCommunicator communicator = new ServerCommunicator(this, "regTours", activity);
				// The progress dialog is hidden in reportBack, both on a null result and after
				// parsing.
				activity.showProgressDialog();
				communicator.execute(new HttpPost[] { httppost });
			} catch (Exception e ) {
				Utils.displayDialog(activity, "Tournaments", "Unable to get tournaments!");
				Log.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Uses the same five-minute rule as showRegTour, applied to the spotlight list and its own
	 * timestamp.
	 */
	private void showSpotTour() {
		Calendar c = Calendar.getInstance(); 
		c.setTime(spotListLastUpdated); 
		c.add(Calendar.MINUTE, 5);
		Date limit = c.getTime();
		Date now = new Date();
		if (spotTours.size() > 0 && !(limit.before(now))) {
			populateSpotTournaments();
		} else if (spotTours.size() == 0 || limit.before(now)) {
			try {		
				String baseURL = activity.getString(R.string.base_url);
				HttpPost httppost = new HttpPost(baseURL + "/mobile/getspotlighttournaments");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("key", getString(R.string.server_key)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				ServerCommunicator communicator = new ServerCommunicator(this, "spotTours", activity);
				activity.showProgressDialog();
				communicator.execute(new HttpPost[] { httppost });
			} catch (Exception e ) {
				Utils.displayDialog(activity, "Tournaments", "Unable to get tournaments!");
				Log.d(TAG, e.toString());
			}
		}
	}
	
	private void showHisTour() {
		// History is reloaded from the database on every visit, with no caching, and hisTours is
		// rebuilt as a new list each time.
		hisToursResults = activity.db.getUserHistory(activity.user.getId());
		hisTours = new ArrayList<Tournament>();
		for (TournamentResult tResult : hisToursResults) {
			hisTours.add(tResult.getTournament(activity.db));
		}
		// Child indices start at 1, as in the other containers: child 1 is the empty-state view
		// and child 2 is the list.
		int idx = 1;
		if (hisToursResults.size() != 0) {
			hisTourCont.getChildAt(idx++).setVisibility(View.GONE);
			hisTourCont.getChildAt(idx++).setVisibility(View.VISIBLE);
			
			hisTourAdapter.update(hisToursResults, hisTours);
			hisTourAdapter.notifyDataSetInvalidated();
		} else {
			hisTourCont.getChildAt(idx++).setVisibility(View.VISIBLE);
			hisTourCont.getChildAt(idx++).setVisibility(View.GONE);
		}
	}

	@Override
	public void reportBack(String task, JSONObject result) {
		// A null result is handled the same way for either task. Non-null results with any other
		// task name are ignored.
		if (result == null) {
			activity.hideProgressDialog();
			Utils.displayDialog(activity, "Tournaments", "Unable to get tournaments!");
			Log.d(TAG, "Result is null");
		} else if (task.equals("regTours") || task.equals("spotTours")) {
			try {
				// The chosen list is cleared before parsing. If parsing throws, the list may be
				// left partly filled, and neither the timestamp nor the display is updated.
				if (task.equals("regTours")) regTours.clear(); else spotTours.clear();
				// The expected shape is an object under "tours" that holds the tournament array
				// under "myArrayList".
				JSONArray jsonTours = result.getJSONObject("tours").getJSONArray("myArrayList");
				if (jsonTours.length() > 0) {
					for (int i = 0; i < jsonTours.length(); i++) {
						JSONObject t = (JSONObject) jsonTours.get(i);
						Long id = t.getLong("id");
						int stage = t.getInt("stage");
						int type = t.getInt("type");
						// startDateISO is read as a number and passed to Date(long), which treats
						// it as milliseconds since the epoch.
						Date startDate = new Date(t.getLong("startDateISO"));
						String description = t.getString("description");
						int registeredCount = t.getInt("registeredCount");
						int cpNeeded = t.getInt("cpNeeded");
						Tournament tour = new Tournament(id, startDate, stage, type, description, registeredCount, cpNeeded);
						if (task.equals("regTours")) regTours.add(tour); else spotTours.add(tour);
					}
				}
				// The timestamp is set only after the whole array has parsed, which starts the
				// five-minute reuse window checked in showRegTour and showSpotTour.
				if (task.equals("regTours")) {
					regListLastUpdated = new Date();
					populateRegTournaments();
				} else {
					spotListLastUpdated = new Date();
					populateSpotTournaments();
				}
				
			} catch (Exception e) {
				Log.d(TAG, "Error at reportBack: " + e.getMessage());
			}
			// Runs after both a successful parse and a caught parse error, so the dialog shown in
			// showRegTour or showSpotTour is always closed here.
			activity.hideProgressDialog();
		}
	}
	
	private void populateRegTournaments() {
		if (regTours.size() != 0) {
			regTourCont.getChildAt(1).setVisibility(View.GONE);
			regTourCont.getChildAt(2).setVisibility(View.VISIBLE);
			
			regTourAdapter.update(regTours, pendingTourResults);
			regTourAdapter.notifyDataSetInvalidated();
			
			// A new calculator and timer are created on every populate, and the earlier timer is
			// cancelled first. onPause cancels the latest pair.
			remCalc = new RemainingCalculator(getActivity());
			// The calculator receives the tournament list, its ListView and its adapter.
			remCalc.init(regTours, regTourList, regTourAdapter);
			if (timer != null) timer.cancel();
			timer = new Timer();
			// The first run happens at once, followed by one run every 60000 ms, that is, every
			// minute.
			timer.scheduleAtFixedRate(remCalc, 0, 60000);
		} else {
			regTourCont.getChildAt(1).setVisibility(View.VISIBLE);
			regTourCont.getChildAt(2).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Mirrors populateRegTournaments but writes to the same remCalc and timer fields. Loading one
	 * of the two lists therefore cancels the other list's timer, so at most one calculator is
	 * scheduled at a time.
	 */
	private void populateSpotTournaments() {
		if (spotTours.size() != 0) {
			spotTourCont.getChildAt(1).setVisibility(View.GONE);
			spotTourCont.getChildAt(2).setVisibility(View.VISIBLE);
			
			spotTourAdapter.update(spotTours, pendingTourResults);
			spotTourAdapter.notifyDataSetInvalidated();
			
			remCalc = new RemainingCalculator(getActivity());
			remCalc.init(spotTours, spotTourList, spotTourAdapter);
			if (timer != null) timer.cancel();
			timer = new Timer();
			timer.scheduleAtFixedRate(remCalc, 0, 60000);
		} else {
			spotTourCont.getChildAt(1).setVisibility(View.VISIBLE);
			spotTourCont.getChildAt(2).setVisibility(View.GONE);
		}
	}
}
