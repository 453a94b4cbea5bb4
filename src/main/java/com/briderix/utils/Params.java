/*
 * Collects named request parameters for one API method in a TreeMap, so both output strings list
 * them sorted by key. put skips null values and empty strings, so absent arguments never appear.
 * getParamsString gives a URL-encoded query, and getNormalizedString gives the raw pairs joined
 * with no separator.
 */
package com.briderix.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class Params {
	TreeMap<String, String> args;
	String method_name;

	public Params(String method_name) {
		args = new TreeMap<String, String>();
		this.method_name = method_name;
	}

	public String getMethodName() {
		return method_name;
	}

	public void put(String param_name, String param_value) {
		// Empty strings are dropped like null, so a parameter can never be sent with an empty
		// value.
		if(param_value == null || param_value.length() == 0)
			return;
		args.put(param_name, param_value);
	}

	public void put(String param_name, Long param_value) {
		if(param_value == null)
			return;
		args.put(param_name, Long.toString(param_value));
	}

	public void put(String param_name, Integer param_value) {
		if(param_value == null)
			return;
		args.put(param_name, Integer.toString(param_value));
	}

	public void putDouble(String param_name, double param_value) {
		args.put(param_name, Double.toString(param_value));
	}



	/*
	 * Returns a string of the format "p1=v1&p2=v2&p3=v3..."
	 */
	public String getParamsString() {
		String params = "";
		try {
			for (Map.Entry<String, String> entry : args.entrySet()) {
				if (params.length() != 0)
					params += "&";

				// Only values are encoded; keys are written as given.
				params += entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return params;
	}

	public String getNormalizedString() {
		String normalizedString = "";
		for(Map.Entry<String, String> entry : args.entrySet()) {
			// Pairs are concatenated with no separator and no encoding: {a=1, b=2} gives "a=1b=2".
			normalizedString += entry.getKey() + "=" + entry.getValue();
		}
		return normalizedString;
	}

}
