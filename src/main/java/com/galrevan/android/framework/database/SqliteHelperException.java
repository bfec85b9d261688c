/*
 * SQLite-specific subtype of DatabaseHelperException that logs through its parent's constructor.
 */
package com.galrevan.android.framework.database;

public class SqliteHelperException extends DatabaseHelperException {
	private static final long serialVersionUID = 1L;
	
	public SqliteHelperException(String message) {
		super(message);
	}	
	
}
