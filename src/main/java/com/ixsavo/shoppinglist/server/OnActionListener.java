package com.ixsavo.shoppinglist.server;

/**
 * Interface for listening to action to/from server
 */
public interface OnActionListener {

	/**
	 * Called when result will be delivered
	 * @param result true - if result is ready, false - else
	 */
	public void onResult(Boolean result, String serverRandom);
}
