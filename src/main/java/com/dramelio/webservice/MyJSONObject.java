package com.dramelio.webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSONObject whose common getters never throw: an absent key reads as null (strings, objects,
 * arrays) or 0 (ints), so the server may leave out any optional field. A JSON null read by
 * getString gives the text "null". getBoolean and put(String, long) keep the inherited
 * JSONException.
 */
public class MyJSONObject extends JSONObject {

	public MyJSONObject() {
		super();
	}

	public MyJSONObject(String json) throws JSONException {
		super(json);
	}

	/**
	 * A null value removes the key, as in JSONObject.
	 */
	@Override
	public MyJSONObject put(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public MyJSONObject put(String name, int value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public MyJSONObject put(String name, boolean value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Null when the key is absent or does not hold an object. A nested plain JSONObject (as parsed
	 * from text) is replaced in place by a MyJSONObject holding the same values, so later reads
	 * and writes go to the same object.
	 */
	@Override
	public MyJSONObject getJSONObject(String name) {
		Object value = opt(name);
		if (value instanceof MyJSONObject) {
			return (MyJSONObject) value;
		}
		if (!(value instanceof JSONObject)) {
			return null;
		}
		MyJSONObject copy = new MyJSONObject();
		JSONObject source = (JSONObject) value;
		Iterator<String> keys = source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			copy.put(key, source.opt(key));
		}
		put(name, copy);
		return copy;
	}

	/**
	 * Null when the key is absent or does not hold an array.
	 */
	@Override
	public JSONArray getJSONArray(String name) {
		return optJSONArray(name);
	}

	/**
	 * Null when the key is absent. Other values are given as text: a JSON null gives "null",
	 * numbers and booleans their text, objects and arrays their JSON text.
	 */
	@Override
	public String getString(String name) {
		Object value = opt(name);
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return (String) value;
		}
		return String.valueOf(value);
	}

	/**
	 * 0 when the key is absent or its value is not a number (numeric strings are read).
	 */
	@Override
	public int getInt(String name) {
		return optInt(name);
	}

	/**
	 * Like getString, but a JSON null also gives null.
	 */
	public String getStringOrNull(String name) {
		if (isNull(name)) {
			return null;
		}
		return getString(name);
	}
}
