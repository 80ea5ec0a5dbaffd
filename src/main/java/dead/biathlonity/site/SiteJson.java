/*
 * Reads typed values from a JSON object by key without throwing. Every reader goes through get,
 * which returns null for a null object or a missing key, and then checks the element's kind. The
 * int and long readers share nullableLong, which parses through BigDecimal. Because of that,
 * numeric strings count as numbers, and an int result is clamped to the int range rather than
 * wrapped.
 */
package dead.biathlonity.site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Lenient readers for site responses: a null object, a missing key, a JSON null or a value of the
 * wrong type gives the fallback (or null) instead of an exception.
 */
final class SiteJson {
    private SiteJson() {
    }

    /**
     * Returns null when the value is an array, a primitive or a JSON null, as well as when the key
     * is missing.
     */
    static JsonObject objectValue(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    static JsonArray arrayValue(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Any primitive is returned in its string form, so the number 5 gives "5" and true gives
     * "true". Only a missing key, a non-primitive or a JSON null gives the fallback.
     */
    static String stringValue(JsonObject object, String key, String fallback) {
        JsonPrimitive value = primitive(object, key);
        return value == null ? fallback : value.getAsString();
    }

    /**
     * The string "true" is not a boolean primitive, so it gives the fallback.
     */
    static boolean booleanValue(JsonObject object, String key, boolean fallback) {
        JsonPrimitive value = primitive(object, key);
        return value != null && value.isBoolean() ? value.getAsBoolean() : fallback;
    }

    static int intValue(JsonObject object, String key, int fallback) {
        Integer value = nullableInt(object, key);
        return value == null ? fallback : value;
    }

    static long longValue(JsonObject object, String key, long fallback) {
        Long value = nullableLong(object, key);
        return value == null ? fallback : value;
    }

    static Integer nullableInt(JsonObject object, String key) {
        Long value = nullableLong(object, key);
        // Clamps before narrowing, so 3000000000 gives 2147483647 instead of a wrapped negative
        // value.
        return value == null ? null : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    /** Numbers and numeric strings are read; fractions are truncated. */
    static Long nullableLong(JsonObject object, String key) {
        JsonPrimitive value = primitive(object, key);
        if (value == null || value.isBoolean()) return null;
        try {
            // longValue drops the fraction toward zero, so 2.9 gives 2 and -2.9 gives -2. A
            // non-numeric string such as "abc" throws here and reads as null.
            return value.getAsBigDecimal().longValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonPrimitive primitive(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive() : null;
    }

    private static JsonElement get(JsonObject object, String key) {
        return object == null ? null : object.get(key);
    }
}
