/*
 * Groups stored events, keyed by database id and kept in id order, and turns them into one JSON
 * payload. toJson first finds the params that all events share with a single value and adds the
 * static params from BirthdatesAdapter. It then strips those keys from copies of each event. The
 * result is a "static" object plus an "events" array.
 */
package analytics.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventBatch {

    private final SortedMap<Long, Event2> events = new TreeMap<>();
    private Context context;


    public EventBatch(Context context){
        this.context =  context;
    }

    private void applyCommonParams(Map<String, Set<String>> paramListSet, Map<String, Integer> paramCount, Event2 commonEvent) {
        for (Map.Entry<String, Set<String>> eachParam : paramListSet.entrySet()) {
            Set<String> stringSet = paramListSet.get(eachParam.getKey());
            String key = eachParam.getKey();

            // A key is common only if it has one distinct value and appears in every event. For
            // three events with wt.dl "en", "en", "en", the set is {en} and the count is 3, so the
            // key is kept. If one event lacks wt.dl, the count is 2 and the key stays per event.
            if (1 == stringSet.size() && paramCount.get(key) == events.size()) {
                commonEvent.setParam(key, (String) stringSet.toArray()[0]);
            }

        }
    }

    public void addEvent(long id, Event2 event) {
        events.put(id, event);
    }

    public Map<String, String> getStaticParams() {
        if (context == null) {
            return null;
        }
        return BirthdatesAdapter.getInstance(context).getStaticParams();
    }

    public Event2 getEvent(int index) {
        // Copies all values into a list on each call, so index 0 is the event with the lowest id.
        return new LinkedList<>(events.values()).get(index);
    }

    public String toJson() {
        Event2 commonEvent = computeCommonParams();
        // Static params go only into the common block; because buildEventList removes every key of
        // commonEvent, they are also removed from each event.
        commonEvent.addParams(getStaticParams());
        List<Event2> events2 = buildEventList(commonEvent);
        JSONObject json = new JSONObject();

        try {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, String> entry : commonEvent.getParams().entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
            json.put("static", obj);

            JSONArray eventsArray = new JSONArray();
            for (Event2 event : events2) {
                eventsArray.put(ConfigUtils.toJson(event.getParams()));
            }

            json.put("events", eventsArray);

            // toString(3) indents by three spaces for the log only; the returned string is
            // compact.
            Logger2.debug("ORAEventBatch", "json payload: \n" + json.toString(3));
        } catch (JSONException e) {
            Logger2.error("ORAEventBatch", "Unable to convert events to JSON", e);
        } catch (RuntimeException e) {
            Logger2.error("ORAEventBatch", "RuntimeException: Unable to convert events to JSON", e);
        }

        // On a conversion error the object may be only partly filled, and whatever was built so
        // far is still returned.
        return json.toString();
    }

    // Collects the params that every event in the batch carries with one and the same value.
    public Event2 computeCommonParams() {
        Map<String, Set<String>> paramListSet = new HashMap<>();
        Map<String, Integer> paramCount = new HashMap<>();
        Event2 commonParams = new Event2();

        for (Map.Entry<Long, Event2> entry : events.entrySet()) {
            for (Map.Entry<String, String> eachParam : entry.getValue().getParams().entrySet()) {
                String key = eachParam.getKey();
                String value = eachParam.getValue();

                int count;
                if (paramListSet.containsKey(key)) {
                    paramListSet.get(key).add(value);
                    count = paramCount.get(key) + 1;
                } else {
                    Set<String> s = new HashSet<>();
                    s.add(value);
                    paramListSet.put(key, s);
                    count = 1;
                }

                paramCount.put(key, count);
            }
        }

        applyCommonParams(paramListSet, paramCount, commonParams);

        return commonParams;
    }

    public List<Event2> buildEventList(Event2 commonEvent) {
        List<Event2> returnList = new ArrayList<>();

        for (Map.Entry<Long, Event2> entry : events.entrySet()) {
            // Works on a copy so the batch's own events keep their full params after the payload
            // is built.
            Event2 event2 = entry.getValue().copy();
            for (Map.Entry<String, String> p : commonEvent.getParams().entrySet()) {
                event2.removeParam(p.getKey());
            }
            returnList.add(event2);
        }
        return returnList;
    }

    public void clear() {
        events.clear();
    }

    public int size() {
        return events.size();
    }
}
