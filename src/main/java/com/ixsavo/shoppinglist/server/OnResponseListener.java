package com.ixsavo.shoppinglist.server;

/**
 * Interface for listening to responses from server
 */
public interface OnResponseListener {
	/**
	 * Called when result will be delivered
	 * @param result true - if result is ready, false - else
	 */
	public void onResult(Boolean result, String serverRandom);
}
