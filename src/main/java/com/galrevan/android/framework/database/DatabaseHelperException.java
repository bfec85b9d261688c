/*
 * Checked exception for database helper failures that logs its message and the current thread's
 * stack trace whenever it is constructed.
 */
package com.galrevan.android.framework.database;

import android.util.Log;

public class DatabaseHelperException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatabaseHelperException(String message) {
		super(message);
		Log.e(this.getClass().getName(), String.format("%s : %s", java.util.Arrays.toString(Thread.currentThread().getStackTrace()), message ));
	}	
}
