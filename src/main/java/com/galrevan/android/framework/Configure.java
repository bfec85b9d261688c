/*
 * Loads every framework.properties resource the class loader finds into one Properties table,
 * once, on the first instance() call, and answers lookups from it. Files are read as UTF-8, and a
 * key set in more than one file keeps the value from the file loaded last.
 */
package com.galrevan.android.framework;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The framework's settings, read once from every framework.properties on the class path; the
 * app's own file ships in its main resources.
 */
public class Configure {
	private static Configure instance = null;
	private Properties properties = new Properties();

	private Configure() {
		try {
			Enumeration<URL> files = Configure.class.getClassLoader().getResources("framework.properties");
			while (files.hasMoreElements()) {
				InputStream in = files.nextElement().openStream();
				properties.load(new java.io.InputStreamReader(in, "UTF-8"));
				in.close();
			}
		} catch (Exception e) {
			System.out.println("configure load fail, reason = " + e);
		}
	}

	public static synchronized Configure instance() {
		if (instance == null)
			instance = new Configure();
		return instance;
	}

	/**
	 * Returns null for a key that no file sets.
	 */
	public String getString(String key) {
		return properties.getProperty(key);
	}
}
