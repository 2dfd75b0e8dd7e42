/*
 * Static helpers that build an MD5 signature over a parameter table, show or hide the soft
 * keyboard, render a view into a bitmap, and parse a comma-separated option string.
 */
package com.valrelia.client.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valrelia.client.app.model.NativeClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

public class EDJUtils {

	/**
	 * Keys are sorted in natural String order and each is followed directly by its value, with no
	 * separators. The native sign key is appended before hashing. Example: {b=2, a=1} hashes
	 * "a1b2" followed by the key.
	 */
	public static String toSortMD5(Hashtable<String, Object> hashtable) {
		StringBuilder buffer = new StringBuilder();
		ArrayList<String> list = new ArrayList<String>(hashtable.keySet());
		Collections.sort(list);
		String key = "";
		for (int i = 0, size = list.size(); i < size; i++) {
			key = list.get(i);
			buffer.append(key).append(hashtable.get(key));
		}
		buffer.append(NativeClass.signkey());
		return MD5.md5(buffer.toString());
	}

	/**
	 * Does nothing unless some view has focus and that view is attached to a window.
	 */
	public static void hideKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = context.getCurrentFocus();
		if (view != null) {
			IBinder token = view.getWindowToken();
			if (token != null) {
				imm.hideSoftInputFromWindow(token, 0);
			}
		}
	}

	public static void showKeyboard(Context context, EditText et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard for the field, then toggles with SHOW_FORCED as well.
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static Bitmap convertViewToBitmap(View v) {
		if(v == null){
			return null;
		}
		
		// UNSPECIFIED with size 0 lets the view choose its own size, which layout then uses at
		// origin 0,0.
		int specMode = View.MeasureSpec.UNSPECIFIED;
		int specSize = 0;

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(specSize, specMode);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(specSize, specMode);

		v.measure(widthMeasureSpec, heightMeasureSpec);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();

		return v.getDrawingCache();
	}

	/**
	 * 解析形如 a=1,b=2 的选项串, a、b、c 默认为0
	 */
	public static HashMap<String, Integer> getOptions(String option) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("a", 0);
		map.put("b", 0);
		map.put("c", 0);
		if (!TextUtils.isEmpty(option)) {
			// Example: "a=1,b=2" gives {a=1, b=2, c=0}. Parts without "=" are skipped, and unknown
			// keys are added as well. Keys are not trimmed, so " b=2" stores key " b". In "a=1=5"
			// only subs[1], 1, is used. A non-numeric value throws NumberFormatException.
			String[] options = option.split(",");
			for (int i = 0; i < options.length; i++) {
				String[] subs = options[i].split("=");
				if (subs.length > 1) {
					map.put(subs[0], Integer.valueOf(subs[1]));
				}
			}
		}
		return map;
	}

}
