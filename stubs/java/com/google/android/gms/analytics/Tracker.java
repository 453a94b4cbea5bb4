// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not served by any
// registry here. send() logs the hit and keeps a copy, with the key "trackingId" added, in
// SENT_HITS (the last MAX_SENT_HITS hits of all trackers, oldest first) for tests to read back.
// Nothing goes over the network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private static final String TAG = "Tracker";
	public static final int MAX_SENT_HITS = 50;
	// Synchronized list: iterate it inside synchronized (SENT_HITS); a test may clear() it.
	public static final List<Map<String, String>> SENT_HITS =
			Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(params);
		hit.put("trackingId", trackingId);
		Log.i(TAG, "send " + hit);
		synchronized (SENT_HITS) {
			SENT_HITS.add(hit);
			while (SENT_HITS.size() > MAX_SENT_HITS) {
				SENT_HITS.remove(0);
			}
		}
	}
}
