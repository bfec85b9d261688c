/*
 * Builds, once, a registry of handlers keyed by identify from the Configure settings and hands
 * them out on request. The private constructor loads the listed handlers first and then lets each
 * generator add more, so a generated handler with the same identify replaces a listed one.
 * instance() creates the registry under a lock, so only the first caller reads the settings.
 * handlerWithName returns the stored handler, or a new copy when that handler is renewable.
 */
package com.galrevan.android.framework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers the handlers that the settings name: "handlers" lists identifies, each with its class
 * under "handler.<identify>"; "generators" lists generators, each with its class under
 * "generator.<name>" and its nfo under "generator.<name>.<key>" (db, path, helper, type, save).
 */
public class Commander {
	private static Commander instance = null;
	private static final String[] generatorKeys = {"db", "path", "helper", "type", "save"};
	private HashMap<String, IFMHandler> handlers = new HashMap<String, IFMHandler>();

	private Commander() {
		Configure configure = Configure.instance();
		for (String identify : list(configure.getString("handlers"))) {
			try {
				// Each entry is loaded on its own. A missing class setting, an unknown class or a
				// class that is not an IFMHandler is printed and skipped, and the remaining
				// entries still register.
				IFMHandler handler = (IFMHandler) Class.forName(configure.getString("handler." + identify)).newInstance();
				handler.setIdentify(identify);
				handlers.put(identify, handler);
			} catch (Exception e) {
				System.out.println("handler " + identify + " not registered, reason = " + e);
			}
		}
		for (String name : list(configure.getString("generators"))) {
			try {
				IHandlerGenerator generator = (IHandlerGenerator) Class.forName(configure.getString("generator." + name)).newInstance();
				HashMap<String, String> nfo = new HashMap<String, String>();
				for (String key : generatorKeys)
					nfo.put(key, configure.getString("generator." + name + "." + key));
				for (IFMHandler handler : generator.generator(nfo))
					handlers.put(handler.getIdentify(), handler);
			} catch (Exception e) {
				System.out.println("generator " + name + " fail, reason = " + e);
			}
		}
	}

	/**
	 * Splits a comma list and drops blank items, so "a, ,b" gives [a, b]; a null setting gives an
	 * empty list.
	 */
	private static ArrayList<String> list(String value) {
		ArrayList<String> ret = new ArrayList<String>();
		if (value != null)
			for (String item : value.split(","))
				if (item.trim().length() > 0)
					ret.add(item.trim());
		return ret;
	}

	public static synchronized Commander instance() {
		if (instance == null)
			instance = new Commander();
		return instance;
	}

	/**
	 * A renewable handler comes as a new instance of its class for each call.
	 */
	public IFMHandler handlerWithName(String name) {
		IFMHandler handler = handlers.get(name);
		if (handler == null || !handler.renewable())
			return handler;
		try {
			// The class needs a public no-argument constructor. The identify is set again because
			// a new instance starts without one.
			IFMHandler fresh = handler.getClass().newInstance();
			fresh.setIdentify(name);
			return fresh;
		} catch (Exception e) {
			return null;
		}
	}
}
