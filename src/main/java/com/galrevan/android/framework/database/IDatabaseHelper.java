/*
 * Contract for a database connection: open, close, run write statements, run queries and read the
 * last inserted row id.
 */
package com.galrevan.android.framework.database;

import android.database.Cursor;

public interface IDatabaseHelper {
	void open();
	void close();
	boolean execute(String sql) throws DatabaseHelperException ;
	Cursor query(String sql) throws SqliteHelperException ;
	int insertedId() throws SqliteHelperException ;
}
