/*
 * reqId is the number request returned for the call this answers.
 */
package com.igaworks.adpopcorn.pluslock.net;

/**
 * Hears the answer to an ApiRequester request on the main thread; code 0 is success.
 */
public interface ApiResponseListener {
	void onResponse(int code, String body, long reqId);
}
