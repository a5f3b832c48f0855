/*
 * Shows the logged-in user's name, their courage points and a logout button. onCreateView fills in
 * the name straight away. It then sends an asynchronous POST to the "/mobile/getuserinfo" path
 * under the base URL, carrying the user id and a key from the string resources, through a
 * ServerCommunicator tagged "getUserInfo". The reply arrives in reportBack, which shows the "cp"
 * value. It shows "unknown" when the request cannot be built, the result is null or the field
 * cannot be read.
 */
package com.priberix.fearfighterlite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements IServerResultHandler {

	private TextView name;
	private TextView cp;
	private Button btnLogout;
	private final String TAG = "ProfileFragment";

	private MainActivity activity;

	public static ProfileFragment getInstance(MainActivity activity) {
		ProfileFragment fragment = new ProfileFragment();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_fragment, container,
				false);

		name = (TextView) view.findViewById(R.id.profile_name);
		// The reference is replaced with the attached activity before any use, so a fragment built
		// without getInstance still works here.
		activity = (MainActivity) getActivity();
		name.setText(this.activity.user.getName());

		cp = (TextView) view.findViewById(R.id.profile_cp);

		btnLogout = (Button) view.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.logout();
			}

		});

		// Any exception while building the request shows "unknown" right away. Failures after
		// execute come back through reportBack instead.
		try {
			String baseURL = getString(R.string.base_url);
			HttpPost httppost = new HttpPost(baseURL + "/mobile/getuserinfo");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", this.activity.user.getId()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("key",
					getString(R.string.server_key)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// This task name must match the string reportBack checks, or the reply is ignored.
			ServerCommunicator communicator = new ServerCommunicator(this,
					"getUserInfo", activity);
			communicator.execute(httppost);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			cp.setText("Courage Points: unknown");
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.activity = (MainActivity) getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Shows this fragment in the top fragment container
	public void show() {
		// Swaps in the activity's profileFragment field with the same fade animations used by the
		// other screens.
		FragmentTransaction transaction = this.activity
				.getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(R.anim.fragment_fade_in,
				R.anim.fragment_fade_out, R.anim.fragment_fade_out,
				R.anim.fragment_fade_in);

		transaction.replace(R.id.top_fragment_container,
				this.activity.profileFragment);
		transaction.commit();
	}

	@Override
	public void reportBack(String task, JSONObject result) {
		// Results for any other task name are dropped without changing the view.
		if (task.equals("getUserInfo")) {
			if (result == null) {
				cp.setText("Courage Points: unknown");
				Log.d(TAG, "Result is null");
			} else {
				try {
					// getInt throws if "cp" is missing or not numeric, and the catch turns that
					// into "unknown".
					int courage = result.getInt("cp");
					cp.setText("Courage Points: " + courage);
				} catch (Exception e) {
					cp.setText("Courage Points: unknown");
				}
			}
		}
	}
}
