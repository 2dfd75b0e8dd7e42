/*
 * Opens the private preferences file once, through the application instance, and caches it in a
 * static field; edit() returns a new editor on that cached object.
 */
package com.valrelia.client.app.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrelia.client.app.EDJApp;

public class EDJSPreferences {
	private static SharedPreferences preferences;

	public static SharedPreferences instance() {
		if (null == preferences) {
			preferences = EDJApp.getInstance().getSharedPreferences("pinche_new", Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static SharedPreferences.Editor edit() {
		return instance().edit();
	}

}
