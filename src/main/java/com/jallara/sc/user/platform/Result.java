/*
 * Parses Alipay's raw answer once, in the constructor, into three strings. getResult later joins
 * them with the app's serial into the JSON object the page receives.
 */
package com.jallara.sc.user.platform;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Alipay's answer, e.g. resultStatus={9000};memo={};result={...}: each field name={value}, split
 * by ';'. A missing field comes out empty.
 */
public class Result {

	private final String resultStatus;
	private final String memo;
	private final String result;

	public Result(String rawResult) {
		resultStatus = getField(rawResult, "resultStatus");
		memo = getField(rawResult, "memo");
		result = getField(rawResult, "result");
	}

	private static String getField(String rawResult, String name) {
		String start = name + "={";
		int i = rawResult.indexOf(start);
		// The field still gets an empty string rather than null, so getResult always holds all
		// three keys.
		if (i < 0) {
			return "";
		}
		i += start.length();
		// A value ends at the first '}' after its start, so result={a{b}c} gives "a{b". With no
		// closing brace, the rest of the string is taken.
		int end = rawResult.indexOf("}", i);
		return end < 0 ? rawResult.substring(i) : rawResult.substring(i, end);
	}

	/**
	 * The three fields and the app's serial of the payment, as handed back to the page.
	 */
	public JSONObject getResult(String jallaraSerial) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("resultStatus", resultStatus);
		map.put("memo", memo);
		map.put("result", result);
		map.put("jallaraSerial", jallaraSerial);
		return new JSONObject(map);
	}
}
