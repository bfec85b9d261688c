/*
 * Runs one HTTP exchange per request() call on a new background thread. send() opens the
 * connection the RequestObject renders, stores the body on a 200 reply and maps the outcome to a
 * RequestStatus. notifyListeners() then posts that status to the main looper. Listeners and the
 * received bytes live on the instance, which is why the handler is renewable.
 */
package com.galrevan.android.framework.request;

import android.os.Handler;
import android.os.Looper;

import com.galrevan.android.framework.IFMHandler;
import com.galrevan.android.framework.request.RequestCallback.RequestStatus;
import com.galrevan.android.framework.utility.Functions;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Sends a RequestObject off the main thread and tells its listeners the outcome on the main
 * thread. Renewable: Commander gives each caller its own instance.
 */
public class RequestHandler extends IFMHandler {
	/**
	 * Every listener added stays for the instance's lifetime, so a shared instance would also
	 * notify earlier callers.
	 */
	private ArrayList<RequestCallback> listeners = new ArrayList<RequestCallback>();
	private byte[] receiveData = null;

	public void addListener(RequestCallback listener) {
		listeners.add(listener);
	}

	/**
	 * Null until a request has finished with a 200 reply.
	 */
	public String getReceiveString() {
		return receiveData == null ? null : new String(receiveData, StandardCharsets.UTF_8);
	}

	public void request(final RequestObject requestObject) {
		new Thread(new Runnable() {
			public void run() {
				notifyListeners(send(requestObject));
			}
		}).start();
	}

	private RequestStatus send(RequestObject requestObject) {
		HttpURLConnection conn = requestObject.render();
		if (conn == null)
			return RequestStatus.Fail;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return RequestStatus.Fail;
			receiveData = Functions.inputStream2ByteArray(conn.getInputStream());
			return RequestStatus.Finish;
		} catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
			return RequestStatus.NoNetworkConnection;
		} catch (IOException e) {
			return RequestStatus.Fail;
		} finally {
			conn.disconnect();
		}
	}

	private void notifyListeners(final RequestStatus status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (RequestCallback listener : listeners)
					listener.detectRequestStatus(RequestHandler.this, status);
			}
		});
	}

	@Override
	public boolean renewable() {
		return true;
	}
}
