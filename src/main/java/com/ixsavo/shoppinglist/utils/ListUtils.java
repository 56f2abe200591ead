/*
 * Finds an item in a stored list whose name resembles a given item's, and formats the current time
 * as a string. findMatchingItem loads the list's items from ShoppingDatabase by the list's random
 * name and returns the first one that isSimilarItem accepts. isSimilarItem compares lower-cased
 * names whole, by containment, and with the last character dropped.
 */
package com.ixsavo.shoppinglist.utils;

import android.content.Context;

import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ListUtils {
	
	private static String logTag = "ListUtil";
	private static String checkedKey = "checked";
	
	// This function finds similar item in the list
	public static ShoppingList.Item findMatchingItem(Context context, ShoppingList.Item item, AllList.ListInfo listInfo) {
		ShoppingDatabase db = new ShoppingDatabase(context);
		ShoppingList storedList = new ShoppingList();
		try {
			db.open();
			// On SQLException storedList keeps its freshly made value instead of database items.
			storedList = db.getSortedItems(listInfo.getRand_name());
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Returns the first match in stored order; no match, or a null or empty item list, gives
		// null.
		if (storedList != null && storedList.getItems() != null && storedList.getItems().size() >= 1) {
			for(int i = 0; i < storedList.getItems().size(); i++) {
				if (isSimilarItem(item, storedList.getItems().get(i))) {
					return storedList.getItems().get(i);
				}
			}
			return null;
		}
		return null;
	}
	
	public static String currentTimestamp() {
		Calendar calendar = Calendar.getInstance();
		// Uses the default time zone and a 24-hour clock, so HH prints 14 for 2 PM.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(calendar.getTime());
	}
	
	/**
	 * Every branch also requires different random ids, so an item never matches itself. Each
	 * containment test is done in both directions, so swapping the arguments gives the same
	 * result.
	 */
	public static boolean isSimilarItem(ShoppingList.Item first, ShoppingList.Item second) {
		try
        {   	
        	// The lowercased names are compared whole.
        	if (second.getItem_name().toLowerCase().equals(first.getItem_name().toLowerCase()) && !second.getItem_random_id().equals(first.getItem_random_id())) {
        		return true;
        	}
        	
        	// Check if the shorter item name is contained in the longer one
        	else if (first.getItem_name().length() > 4 && second.getItem_name().toLowerCase().contains(first.getItem_name().toLowerCase()) && !second.getItem_random_id().equals(first.getItem_random_id()) ) {
        		return true;
        	}
        	
        	else if (first.getItem_name().length() > 5 && second.getItem_name().toLowerCase().contains(first.getItem_name().substring(0, (first.getItem_name().length() - 1)).toLowerCase()) && !second.getItem_random_id().equals(first.getItem_random_id())) {
        		return true;
        	}
        	
        	else if (second.getItem_name().length() > 4 && first.getItem_name().toLowerCase().contains(second.getItem_name().toLowerCase()) && !second.getItem_random_id().equals(first.getItem_random_id())) {
        		return true;
        	}
        	
        	else if (second.getItem_name().length() > 5 && first.getItem_name().toLowerCase().contains(second.getItem_name().substring(0, (second.getItem_name().length() - 1)).toLowerCase()) && !second.getItem_random_id().equals(first.getItem_random_id())) {
        		return true;
        	}
        	
        	
        	return false;
        	
        }
        catch(Exception ex)
        {
        	return false;
        }
	}
	
	
}
