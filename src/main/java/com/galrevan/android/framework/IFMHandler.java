/*
 * Holds the name a handler is registered and found under; renewable() tells Commander whether to
 * copy the handler for each call.
 */
package com.galrevan.android.framework;

/**
 * A handler that Commander hands out by its identify. A renewable handler is built anew for each
 * call, a handler that is not renewable is shared.
 */
public abstract class IFMHandler extends IFMObject {
	private String identify = null;

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getIdentify() {
		return identify;
	}

	public abstract boolean renewable();
}
