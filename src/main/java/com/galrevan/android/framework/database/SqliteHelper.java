/*
 * Implements the database helper contract on an Android SQLiteDatabase opened read-write from an
 * existing file path. The constructor checks the file and opens it at once. execute is for writes
 * and transaction statements, query is for reads, and insertedId reads the row id of the last
 * insert on this connection.
 */
package com.galrevan.android.framework.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

public class SqliteHelper implements IDatabaseHelper {
	public SQLiteDatabase handler = null;
	private String filePath = null;
	public SqliteHelper(String fullPath) throws SqliteHelperException, SQLiteException {
		File f = new File(fullPath);
		// The file must already exist, because openDatabase is called without a create flag.
		if( !f.exists() ) {
			throw new SqliteHelperException("databse file not found.");
		}
		else {
			this.filePath = fullPath;
		}
		this.open();
	}

	@Override
	public void open(){
		try {
			// Any failure while opening, including a null handle, surfaces as an unchecked
			// SQLiteException.
			this.handler = SQLiteDatabase.openDatabase(this.filePath, null, SQLiteDatabase.OPEN_READWRITE);
			if ( this.handler == null ) {
				throw new SQLiteException("open database fail.");
			}
		} catch ( Exception e ) {
			throw new SQLiteException("open database fail.");
		}
	}
	
	@Override
	public void close(){
		try {
			if ( this.handler != null ) {
				this.handler.close();
			}
		} catch ( Exception e ) {
			throw new SQLiteException("close database file.");
		}		
	}
	
	@Override
	public boolean execute(String sql) throws SqliteHelperException {
		if( this.handler == null ) { throw new SqliteHelperException("execute: handler is null"); }
		else if ( !sql.toLowerCase().matches("(?s)(insert|update|delete|begin|end|rollback).*") ) { throw new SqliteHelperException("execute: this method is only for insert, update, delete and transactions"); }
		else {
			try {
				this.handler.execSQL(sql);				
			} catch ( SQLiteConstraintException e ) {
				Log.e(this.getClass().getName(), "sql exception : " + sql  );
				return false;
			}
		}
		return true;
	}
	
	@Override
	public Cursor query(String sql) throws SqliteHelperException {
		if( this.handler == null ) { throw new SqliteHelperException("handler is null"); }
		else if ( sql.toLowerCase().substring(0,6).equals("insert") || sql.toLowerCase().substring(0,6).equals("update") || sql.toLowerCase().substring(0,6).equals("delete") ) { throw new SqliteHelperException("this method only use for select"); }
		else {
			try {
				return this.handler.rawQuery(sql, null);
			} catch ( SQLiteConstraintException e ) {
				Log.e(this.getClass().getName(), "sql exception : " + sql  );
				return null;
			}
			
		}
	}
	
	@Override
	public int insertedId() throws SqliteHelperException {
		// last_insert_rowid is tracked per connection, so this must run on the same helper that
		// did the insert.
		Cursor c = query("SELECT last_insert_rowid();");
		if ( !c.moveToFirst() ) {
			Log.e(this.getClass().getName(), "get inserted Id fail");
		} 
		if ( c.getCount() == 0 ) {
			Log.e(this.getClass().getName(), "get inserted cursor count fail");
		}
		// Reads the single column of the first row.
		int id = c.getInt(0);
		c.close();
		return id;
	}
}
