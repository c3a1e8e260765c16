/*
 * Groups entries by the day they were added, keyed by the current date formatted as "dd.MM.yyyy".
 * add appends to today's list, creating it on the first entry of the day, and ignores null.
 * removeDates drops whole days named in a server answer, and hasMultipleDates reports whether
 * entries span more than one day key.
 */
package com.brarotra.sdk.internal.history;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class History implements Serializable {
    HashMap<String, List<Entry>> entries = new HashMap<>();

    public void add(Entry entry) {
        if (entry != null) {
            String today = today();
            List<Entry> todayEntries;
            if (entries.containsKey(today)) {
                todayEntries = entries.get(today);
            } else {
                todayEntries = new LinkedList<>();
            }

            todayEntries.add(entry);
            entries.put(today, todayEntries);
        }
    }

    private String today() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.format(new Date());
    }

    /**
     * Expects an answer such as {"dates":[{"date":"01.02.2020"}]}. Any parse error stops the loop,
     * and days already removed stay removed.
     */
    public void removeDates(JSONObject answer) {
        try {
            JSONArray dataArray = answer.getJSONArray("dates");
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                entries.remove(dataArray.getJSONObject(i).getString("date"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean hasMultipleDates() {
        return entries.keySet().size() > 1;
    }
}
