/*
 * Lets the user pick a premium plan and buys it through Store, then marks the stored user as
 * premium until a date that many months from now, and finishes with RESULT_OK or RESULT_CANCELED.
 * MusicManager.SHOULD_STOP is set on resume and cleared by a purchase attempt or the back key, so
 * the music pauses on leaving only when the user goes elsewhere.
 */
package com.priberix.fearfighterlite.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.priberix.fearfighterlite.DatabaseHelper;
import com.priberix.fearfighterlite.MusicManager;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.main.models.User;

import java.util.Calendar;

import storestub.Store;

/**
 * Premium membership purchase. The plans run 12, 6, 3 and 1 months.
 */
public class AccountUpgradeActivity extends Activity {
	
	private RadioGroup membership;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_upgrade);
		membership = (RadioGroup) findViewById(R.id.radio_membership);
		findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buy();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MusicManager.initialize(this);
		MusicManager.setMode(MusicManager.MODE_PREGAME);
		MusicManager.start(this);
		// Set after start, so onPause pauses the music unless buy or the back key has cleared the
		// flag first.
		MusicManager.SHOULD_STOP = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (MusicManager.SHOULD_STOP) {
			MusicManager.pause();
		}
	}
	
	private void buy() {
		int months;
		// No checked button gives -1 and lands in the default, so the one-month plan is bought, as
		// it is for any other id.
		switch (membership.getCheckedRadioButtonId()) {
		case R.id.save_45:
			months = 12;
			break;
		case R.id.save_35:
			months = 6;
			break;
		case R.id.save_25:
			months = 3;
			break;
		default:
			months = 1;
			break;
		}
		
		// The product id carries the month count, e.g. a 6-month plan asks for "premium_6".
		if (!Store.purchase("premium_" + months)) {
			Toast.makeText(this, "The purchase was not completed.", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
		}
		else {
			DatabaseHelper db = new DatabaseHelper(this);
			User user = db.getUser();
			Calendar expires = Calendar.getInstance();
			// Counted from now, not from any earlier expiry; Calendar clamps the day, so 31
			// January plus 1 month gives the last day of February.
			expires.add(Calendar.MONTH, months);
			user.setPremiumAccount(true);
			user.setPremiumExpires(expires.getTime());
			db.updateUser(user);
			setResult(RESULT_OK);
		}
		// Cleared before finish so this activity's onPause leaves the music playing.
		MusicManager.SHOULD_STOP = false;
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MusicManager.SHOULD_STOP = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
