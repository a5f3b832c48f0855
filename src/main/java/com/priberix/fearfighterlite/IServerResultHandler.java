/*
 * Callback that receives a JSON result together with a string tag.
 */
package com.priberix.fearfighterlite;

import org.json.JSONObject;

public interface IServerResultHandler
{
	void reportBack(String tag, JSONObject result);
}
