/*
 * Turns JSON text into plain Java values with Gson's tree parser. decode parses the text and
 * checks that it is an object, then toMap and toValue recurse through the tree, each nested object
 * becoming a key-ordered Map and each array a List.
 */
package com.daldara.game.common.code.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes a JSON object into a Map: objects become Maps, arrays Lists, and whole numbers keep their
 * integer form, so Integer.parseInt(value.toString()) works on them.
 */
public class JsonObjectCoder {

    /**
     * @return the decoded object, or defaultValue when the text is not a JSON object
     */
    public Map<String, Object> decode(String json, Map<String, Object> defaultValue) {
        // Malformed text makes Gson throw an unchecked exception, which ends here as defaultValue.
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return defaultValue;
            }
            return toMap(element.getAsJsonObject());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    private Map<String, Object> toMap(JsonObject object) {
        // LinkedHashMap keeps the keys in the order the text lists them.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private Object toValue(JsonElement element) {
        // A JSON null becomes a Java null, so the map holds the key with a null value.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Whole numbers become Integer when they fit and Long otherwise: 5 and 5.0 both give
            // Integer 5, and 3000000000 gives a Long. 2.5 has a fraction, so longValueExact throws
            // and the value comes back as the Double 2.5.
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                long whole = number.longValueExact();
                return whole == (int) whole ? (Object) (int) whole : (Object) whole;
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }
}
