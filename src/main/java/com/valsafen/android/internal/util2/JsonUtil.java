/*
 * Turns org.json trees into plain Java values, compares and hashes them by content, and serializes
 * values to ASCII-only JSON. jsonObjectToMap, jsonArrayToArray and convertJsonValue recurse into
 * each other, turning objects into insertion-ordered maps, arrays into Object[] and JSON null into
 * Java null. A failure deep inside surfaces as a JsonValueException whose key is the dotted path
 * to it. deepHashCode and deepEquals recurse the same way over the JSON types, and the object
 * variants rethrow JSONException unchecked.
 */
package com.valsafen.android.internal.util2;

import com.valsafen.android.internal.util.gson.ValsaFenSerializer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    public static Object[] jsonArrayToArray(final JSONArray json) throws JsonValueException{
        Object[] array = new Object[json.length()];
        for(int i = 0; i < json.length(); i++) {
            try {
                array[i] = convertJsonValue(json.get(i));
            } catch (JSONException e) {
                // An error reading element i starts the key path with the index alone.
                throw new JsonValueException(String.valueOf(i), e);
            } catch (JsonValueException e) {
                // A nested failure gets this index prefixed, e.g. key "name" failing in element 2
                // becomes "2.name".
                throw new JsonValueException(i + "." + e.getKey(), e.getCause()); // add index to key path
            }
        }
        return array;
    }

    public static Map<String, Object> jsonObjectToMap(final JSONObject json) throws JsonValueException {
        // LinkedHashMap keeps keys in the order json.keys() yields them.
        Map<String, Object> map = new LinkedHashMap<>(json.length());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value;
            try {
                value = convertJsonValue(json.get(key));
            } catch (JSONException e) {
                throw new JsonValueException(key, e);
            } catch (JsonValueException e) {
                // E.g. a failure at key "b" inside key "a" becomes path "a.b"; the original cause
                // is kept and the intermediate exception dropped.
                throw new JsonValueException(key + "." + e.getKey(), e.getCause()); // add parent key to key path
            }
            map.put(key, value);
        }
        return map;
    }

    public static Object convertJsonValue(Object value) throws JsonValueException {
        if(value instanceof JSONObject) {
            value = jsonObjectToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            value = jsonArrayToArray((JSONArray) value);
        } else if (Objects.equals(value, JSONObject.NULL)) {
            value = null;
        }
        return value;
    }

    /**
     * Per-entry hashes are summed, so key order does not change the result, while XOR with the key
     * hash ties each value to its key.
     */
    public static int deepHashCode(JSONObject obj) {
        try {
            int result = 0;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result += key.hashCode() ^ deepHashCodeValue(obj.get(key));
            }
            return result;
        } catch (JSONException e) {
            // Rethrown unchecked so this overload declares no JSONException.
            throw sneakyThrow(e);
        }
    }

    public static int deepHashCode(JSONArray arr) throws JSONException {
        int result = 0;
        for(int i = 0; i < arr.length(); i++) {
            // Position-weighted, so order matters: [1,2] gives 31*1+2 = 33 but [2,1] gives 31*2+1
            // = 63.
            result = 31 * result + deepHashCodeValue(arr.get(i));
        }
        return result;
    }

    public static int deepHashCodeValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return deepHashCode((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return deepHashCode((JSONArray) value);
        }
        // Leaves use their own hashCode, and null hashes to 0.
        return value != null ? value.hashCode() : 0;
    }

    public static boolean deepEquals(JSONObject object, Object obj) {
        try {
            // Any type other than JSONObject, a Map included, is unequal.
            if (!(obj instanceof JSONObject)) {
                return false;
            }
            // Equal sizes plus a match for every key of object means the key sets are equal. A key
            // absent from obj is a mismatch, even where object holds JSON null under it.
            if (object.length() != ((JSONObject) obj).length()) {
                return false;
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // has is checked first because opt cannot tell a missing key from no value; a key
                // holding JSON null compares as JSONObject.NULL.
                if (!((JSONObject) obj).has(key) || !deepEqualsValue(value, ((JSONObject) obj).opt(key))) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean deepEquals(JSONArray object, Object obj) throws JSONException {
        if (!(obj instanceof JSONArray)) {
            return false;
        }
        if (object.length() != ((JSONArray) obj).length()) {
            return false;
        }
        for(int i = 0; i < object.length(); i++) {
            Object value = object.get(i);
            // Elements are compared pairwise in index order.
            if (!deepEqualsValue(value, ((JSONArray) obj).opt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dispatches on the first argument's type; the second argument's type is checked inside
     * deepEquals.
     */
    public static boolean deepEqualsValue(Object object, Object other) throws JSONException {
        if (object instanceof JSONObject) {
            return deepEquals((JSONObject) object, other);
        }
        if (object instanceof JSONArray) {
            return deepEquals((JSONArray) object, other);
        }
        // Leaves use equals, so JSONObject.NULL matches only itself, and different boxed number
        // types such as Integer 1 and Long 1 are unequal.
        return Objects.equals(object, other);
    }

    public static String jsonStringifyAscii(Object object) {
        String str = ValsaFenSerializer.Companion.toJson(object);
        StringBuilder outputStr = new StringBuilder(str.length());
        for (int pos = 0; pos < str.length(); pos++) {
            // Works per UTF-16 char, so a character outside the Basic Multilingual Plane is
            // written as two surrogate escapes.
            int codePoint = str.charAt(pos);
            if (codePoint >= 0x7F) {
                String hexStr = Integer.toHexString(0x10000 | codePoint).substring(1);
                outputStr.append("\\u").append(hexStr);
            } else {
                outputStr.append((char)codePoint);
            }
        }
        return outputStr.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
