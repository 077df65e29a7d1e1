/*
 * Callback pair for the outcome of a request; implementers need only onGetDataSuccess, since the
 * failure method defaults to doing nothing.
 */
package com.rendavik.app.interf;

/**
 * Hands a parsed result back to the page. tag is "banner", "brand" or the page index of a paged
 * request; obj is the parsed list, or null when the response had no rows.
 */
public interface GetDataSuccessListener {

	void onGetDataSuccess(String tag, Object obj);

	/** The request failed, so there is nothing to parse. */
	default void onGetDataFailed() {
	}
}
