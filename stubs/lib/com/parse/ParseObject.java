/*
 * Stand-in for the Parse SDK's com.parse.ParseObject (its server can't be had here): values kept in
 * memory.
 */
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseObject {

    private final Map<String, Object> mValues = new HashMap<>();

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    /**
     * The values already live in memory, which is all the stand-in keeps, so there is nothing
     * more to save.
     */
    public void saveInBackground() {
    }
}
