/*
 * Hands out one database helper per db name, creating it on the first request and caching it in a
 * shared singleton map. Creating a helper means resolving a class in this package from the helper
 * setting, deploying the bundled database file, and then constructing the helper reflectively with
 * the deployed path.
 */
package com.galrevan.android.framework.database;

import com.galrevan.android.framework.dataobject.DataObject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class DatabaseChooser {	
	private static DatabaseChooser instance = new DatabaseChooser();
	private HashMap<String, IDatabaseHelper >      helpers    = new HashMap<String, IDatabaseHelper>();

	private DatabaseChooser() {
	}

	public static DatabaseChooser instance() {
		return instance;
	}

	public IDatabaseHelper helperWithName(DataObject dbSetting) {
		String db = (String) dbSetting.getVariable("db");
		String path = (String) dbSetting.getVariable("path");
		String save = (String) dbSetting.getVariable("save");
		String helper = (String) dbSetting.getVariable("helper");

		// On a cache hit, the path, save and helper settings are ignored, so the first setting
		// seen for a db name wins.
		IDatabaseHelper it = this.helpers.get(db);
		if (it != null)
			return it;
		
		try 
		{
			// With helper "sqlite", the lookup first tries this package's SqliteHelper and then
			// Sqlite.
			String helperClass = String.format("%s.%sHelper", this.getClass().getPackage().getName(), helper.substring(0, 1).toUpperCase() + helper.substring(1));
			if(classExists(helperClass) == false)
			{
				helperClass = String.format("%s.%s", this.getClass().getPackage().getName(), helper.substring(0, 1).toUpperCase() + helper.substring(1));
				
				if(classExists(helperClass) == false)
					throw new ClassNotFoundException("helper class not instanceof IDatabaseHelper");
			}
			// Deployment runs before construction, so the helper receives the path of the copied
			// file rather than the resource name.
			path = DatabaseDeployer.deploy(path, save);

			Class<?> classZ = Class.forName(helperClass);
			// The class needs an accessible constructor that takes a single String.
			Object itObj = classZ.getDeclaredConstructor(String.class).newInstance(path);

			if (itObj instanceof IDatabaseHelper == false)
				throw new ClassNotFoundException("helper class not instanceof IDatabaseHelper");
			
			this.helpers.put(db, (IDatabaseHelper) itObj);
		} 
		catch (ClassNotFoundException e)
		{
			// Every failure returns null and caches nothing, so a later call tries again.
			System.out.println(e.getMessage());
			return null;
		} 
		catch (InstantiationException e) 
		{
			System.out.println(e.getMessage());
			return null;
		} 
		catch (IllegalAccessException e)
		{
			System.out.println(e.getMessage());
			return null;
		}
		catch (IllegalArgumentException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		} catch (DatabaseDeployerException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		return this.helpers.get(db);
	}
	
	private boolean classExists(String className)
	{
		try
		{
			 Class.forName(className);
			 return true;
		} catch (ClassNotFoundException e) {
			return false;
	    }
		
	}
	
}
