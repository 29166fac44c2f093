/*
 * Stand-in for the BaseOkHttp library's JsonList (com.kongzue.baseokhttp.util), which no registry
 * serves. An ArrayList of a JSON array: objects are JsonMap, arrays are JsonList. Typed getters
 * give "" or an empty map for an element that is null or of another kind; an index out of range
 * throws as in any list. toString prints JSON.
 */
package com.kongzue.baseokhttp.util;

import java.util.ArrayList;

public class JsonList extends ArrayList<Object> {

    public JsonList() {
    }

    /** Text that is not a JSON array gives an empty list. */
    public JsonList(String json) {
        Object value = JsonMap.parseJson(json);
        if (value instanceof JsonList) addAll((JsonList) value);
    }

    public JsonMap getJsonMap(int index) {
        return JsonMap.toJsonMap(get(index));
    }

    public String getString(int index) {
        Object value = get(index);
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        JsonMap.writeJson(out, this);
        return out.toString();
    }
}
