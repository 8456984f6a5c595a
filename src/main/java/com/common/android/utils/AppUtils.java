package com.common.android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class AppUtils {
	/**
	 * Null when the text does not parse as the class.
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
