/*
 * Sends one HTTP POST off the UI thread and hands the reply to a result handler as a JSON object.
 * doInBackground sends the request only when a mobile or Wi-Fi network reports CONNECTED, with a 5
 * s connect and 10 s read timeout, and returns the body text or null. onPostExecute, on the UI
 * thread, takes the "myHashMap" member of the parsed body and calls handler.reportBack with the
 * task string in every case.
 */
package com.priberix.fearfighterlite;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ServerCommunicator extends AsyncTask<HttpPost, String, String> {
	private final static String TAG = "ServerCommunicator";
	private IServerResultHandler handler;
	private ConnectivityManager cm; 
	/**
	 * Label passed back unchanged, so one handler can tell several requests apart.
	 */
	private String task;
	private HttpParams httpParameters;
	
	public ServerCommunicator(IServerResultHandler handler, String task, Activity activity) {
		this.handler = handler;
		this.task = task;
		cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        httpParameters = new BasicHttpParams();
        int timeoutConnection = 5000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected String doInBackground(HttpPost... params) {
		String s = null;
		
		try {
			if(this.isNetworkOnline()) {
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				// Only the first request given to execute is sent.
				HttpResponse response = httpclient.execute(params[0]);
				s = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	@Override
	protected void onPostExecute(String result) {
		Log.d("TAG", "Result: " + result);
		JSONObject json = null;
		try {
			// Any failure here leaves json null, and the handler receives that.
			json = (JSONObject)(new JSONObject(result)).get("myHashMap");
		} catch (Exception e) {
			 Log.d(TAG, "Error in ServerCommunicator onPostexecute");
			 e.printStackTrace();
		} finally {
			// In finally so the handler hears back even when parsing fails.
			handler.reportBack(task, json);
		}
	}
	
	public boolean isNetworkOnline() {
        boolean status=false;
        try{
            // Mobile is checked first, then Wi-Fi; other network types count as offline, and an
            // exception gives false.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                status= true;
            }else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status= true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return status;

      }
}
