/*
 * Tells a listener how a request ended and passes back the handler, so the listener can read the
 * reply from it.
 */
package com.galrevan.android.framework.request;

public interface RequestCallback {
	public static enum RequestStatus { Finish, Fail, NoNetworkConnection }

	void detectRequestStatus(RequestHandler handler, RequestStatus status);
}
