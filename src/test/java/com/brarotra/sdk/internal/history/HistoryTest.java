/*
 * Checks that History reports multiple dates only once a second day key exists in entries, and
 * that removeDates, given both keys, empties it.
 */
package com.brarotra.sdk.internal.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HistoryTest {

  @Test
  public void groupsByDayAndRemovesDates() throws Exception {
    History history = new History();
    history.add(new Entry());
    history.add(new Entry());
    assertFalse(history.hasMultipleDates());
    history.entries.put("01.01.2020", new ArrayList<Entry>());
    assertTrue(history.hasMultipleDates());

    // Today is formatted as dd.MM.yyyy, the same pattern as the "01.01.2020" key, so the removal
    // names both keys present.
    String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    history.removeDates(new JSONObject().put("dates", new JSONArray()
        .put(new JSONObject().put("date", today)).put(new JSONObject().put("date", "01.01.2020"))));
    assertTrue(history.entries.isEmpty());
  }
}
