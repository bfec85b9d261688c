/*
 * Builds one database handler for each table and view listed in a SQLite database described by a
 * string map. It requires five keys (db, path, helper, type, save), copies them into a DataObject,
 * and uses a first handler to read sqlite_master. Each returned handler is built from that same
 * DataObject and tagged with its table name and an identify string. A missing key yields an empty
 * list and no database access.
 */
package com.galrevan.android.framework.database;

import com.galrevan.android.framework.IFMHandler;
import com.galrevan.android.framework.IHandlerGenerator;
import com.galrevan.android.framework.dataobject.DataObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHandlerGenerator implements IHandlerGenerator{
	@Override
	public ArrayList<IFMHandler> generator(HashMap<String,String> nfo){
		//建構
		String dbName = nfo.get("db");
		String dbPath = nfo.get("path");
		String dbHelper = nfo.get("helper");
		String dbType = nfo.get("type");
		String dbSavePath = nfo.get("save");

		// Any of the five values being null stops generation here, so a partial configuration
		// produces no handlers at all.
		if ( dbName == null || dbPath == null || dbHelper == null || dbType == null || dbSavePath == null   ) {
			System.out.println("one of the (dbName & dbPath & dbHelper & dbType & dbSavePath) not set");
			return new ArrayList<IFMHandler>();
		}
		

		//前置作業
		DataObject o = new DataObject();
		o.initVariable("db", dbName);
		o.initVariable("path", dbPath);
		o.initVariable("helper", dbHelper);
		o.initVariable("type", dbType);
		o.initVariable("save", dbSavePath);
		
		DatabaseHandler h = new DatabaseHandler(o);
		ArrayList<DataObject> tDos = h.invincibleSql( "select * from sqlite_master where ( type = 'table' or type = 'view' )" );
		ArrayList<IFMHandler> handlerList = new ArrayList<IFMHandler>();
		for ( DataObject to : tDos ) 
		{
			String tableName = (String) to.getVariable("name") ;
		    // For example, db "shop" and table "orders" give the identify "fm.db.shop.orders".
		    String identify = String.format("fm.db.%s.%s", dbName, tableName );
		    // Every handler receives the same DataObject o, so all of them share one set of
		    // connection settings.
		    DatabaseHandler hh = new DatabaseHandler(o);
		    hh.setIdentify(identify);
		    hh.setTableName(tableName);
			handlerList.add(hh);
		}
		return handlerList;
	}
}
