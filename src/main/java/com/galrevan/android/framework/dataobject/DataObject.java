/*
 * Keeps named values in a map that the setters, initVariable and removeVariable all write
 * directly. It also keeps a status that starts as NEW and changes only through setStatus.
 */
package com.galrevan.android.framework.dataobject;

import java.util.HashMap;

/**
 * A bag of named values. A new object is NEW; an object read from storage is marked OLD.
 */
public class DataObject {
	public static enum DataType { INT, FLOAT, BLOB, STRING }
	public static enum Status { NEW, OLD }

	private HashMap<String, Object> variables = new HashMap<String, Object>();
	private Status status = Status.NEW;

	public void initVariable(String name, Object value) {
		variables.put(name, value);
	}

	public void initVariable(String name, DataType type, Object value) {
		variables.put(name, value);
	}

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void removeVariable(String name) {
		variables.remove(name);
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it show in getVariable.
	 */
	public HashMap<String, Object> getVariables() {
		return variables;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
