/*
 * Stand-in for the Parse SDK's com.parse.ParseQuery (its server can't be had here): keeps its
 * constraints.
 */
package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs nothing: it has no find or count and only records whereContainedIn constraints.
 */
public class ParseQuery<T extends ParseObject> {

    private final Map<String, Collection<?>> mContainedIn = new LinkedHashMap<>();

    ParseQuery() {
    }

    /** Matches objects whose value for key is one of values. */
    public ParseQuery<T> whereContainedIn(String key, Collection<?> values) {
        mContainedIn.put(key, Collections.unmodifiableList(new ArrayList<>(values)));
        return this;
    }

    /** The whereContainedIn constraints, by key. */
    Map<String, Collection<?>> getContainedIn() {
        return Collections.unmodifiableMap(mContainedIn);
    }
}
