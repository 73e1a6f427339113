/*
 * post calls exactly one of these methods per request, on its worker thread rather than the main
 * thread.
 */
package com.belrevo.lptools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result callback with one method per reply shape, JSON object or array, plus error text.
 */
public interface ReplyCallback {
	void checkedSuccess(JSONArray result);
	void checkedSuccess(JSONObject result);
	void checkedException(String e);}
