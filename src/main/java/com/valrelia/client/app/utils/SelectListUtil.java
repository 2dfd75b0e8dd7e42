/*
 * Turns comma-separated string resources into lists, and lists of "keysplitvalue" items into a
 * map. getString reads the resource through the application instance, getBanksOrCareers splits it,
 * and getCareerFiels can then map each item.
 */
package com.valrelia.client.app.utils;

import com.valrelia.client.app.EDJApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectListUtil {

	public static List<String> getBanksOrCareers(int id) {
		List<String> bankIds = new ArrayList<String>();
		String bankStr = getString(id);		
		// Items are not trimmed, and trailing empty items after a final comma are dropped by
		// split.
		String[] bankArray = bankStr.split(",");
		for (int i = 0; i < bankArray.length;i++){
			bankIds.add(bankArray[i]);
		}
		return bankIds;
	}

	public static HashMap<String,String > getCareerFiels(List<String> careers) {
		HashMap<String ,String> careerFiels = new HashMap<String, String>();
		for (int i = 0; i < careers.size(); i++) {			
			// For example, "01splitTeacher" gives key "01" and value "Teacher". A repeated key
			// overwrites the earlier value.
			String[] careerItem = careers.get(i).split("split");
			careerFiels.put(careerItem[0], careerItem[1]);
		}
		return careerFiels;
	}

	public static String getString(int id) {
		return EDJApp.getInstance().getString(id);
	}	
}
