/*
 * Holds the fields of one received action about a shopping list as plain mutable values, each with
 * its own getter and setter and no checks or conversions. An empty instance comes from the
 * no-argument constructor and is then filled through the setters.
 */
package com.ixsavo.shoppinglist.messages;

import com.ixsavo.shoppinglist.data.GcmListItem;
import com.ixsavo.shoppinglist.enums.Action;

import java.util.ArrayList;

public class GcmReceivedAction {
	private String gcm_action_details;
	private String gcm_old_name;
	private String gcm_new_name;
	private String user_name;
	private String gcm_time;
	private String gcm_category; // Category
	/**
	 * Starts as an empty list, so getGcm_items gives a usable list even when no items were set.
	 * Only setGcm_items can replace it, including with null.
	 */
	private ArrayList<GcmListItem> gcm_items = new ArrayList<GcmListItem>();
	private Action gcm_action;
	private String gcm_sender;
	private String list_name;
	private String random_id;
	/**
	 * Primitive int, so it reads 0 until setUser_id is called, while the String and Action fields
	 * read null.
	 */
	private int user_id;
	private String data;
	private String random_server_id;


	/**
	 * Leaves every field at its default: empty item list, user_id 0, all others null.
	 */
	public GcmReceivedAction(){}
	
	// Getters
	public String getData() {
		return data;
	}
	
	public Action getGcm_action() {
		return gcm_action;
	}

	public String getGcm_action_details() {
		return gcm_action_details;
	}
	
	public String getGcm_category() {
		return gcm_category;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
	 * object's items.
	 */
	public ArrayList<GcmListItem> getGcm_items() {
		return gcm_items;
	}

	public String getGcm_new_name() {
		return gcm_new_name;
	}

	public String getGcm_old_name() {
		return gcm_old_name;
	}

	public String getGcm_sender() {
		return gcm_sender;
	}

	public String getGcm_time() {
		return gcm_time;
	}

	public String getList_name() {
		return list_name;
	}

	public String getRandom_id() {
		return random_id;
	}

	public String getRandom_server_id() {
		return random_server_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	// Setters
	public void setData(String data) {
		this.data = data;
	}
	
	public void setGcm_action(Action gcm_action) {
		this.gcm_action = gcm_action;
	}

	public void setGcm_action_details(String gcm_action_details) {
		this.gcm_action_details = gcm_action_details;
	}
	
	public void setGcm_category(String gcm_category) {
		this.gcm_category = gcm_category;
	}

	/**
	 * Keeps the passed list by reference, so later changes to that list show through getGcm_items.
	 */
	public void setGcm_items(ArrayList<GcmListItem> gcm_items) {
		this.gcm_items = gcm_items;
	}

	public void setGcm_new_name(String gcm_new_name) {
		this.gcm_new_name = gcm_new_name;
	}

	public void setGcm_old_name(String gcm_old_name) {
		this.gcm_old_name = gcm_old_name;
	}

	public void setGcm_sender(String gcm_sender) {
		this.gcm_sender = gcm_sender;
	}

	public void setGcm_time(String gcm_time) {
		this.gcm_time = gcm_time;
	}

	public void setList_name(String list_name) {
		this.list_name = list_name;
	}

	public void setRandom_id(String random_id) {
		this.random_id = random_id;
	}

	public void setRandom_server_id(String random_server_id) {
		this.random_server_id = random_server_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
