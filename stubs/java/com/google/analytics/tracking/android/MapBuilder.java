// Stand-in for the Google Analytics hit builder: collects event fields into a map
// that the EasyTracker stand-in logs.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    private MapBuilder() {
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        // Keys are plain names here, unlike the library, whose fields use &-prefixed keys such as
        // &t.
        builder.set("hitType", "event");
        builder.set("category", category);
        builder.set("action", action);
        builder.set("label", label);
        builder.set("value", value == null ? null : value.toString());
        return builder;
    }

    private MapBuilder set(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(fields);
    }
}
