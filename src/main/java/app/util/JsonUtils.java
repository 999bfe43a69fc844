package app.util;

import java.lang.reflect.Type;

import org.json.JSONArray;

public class JsonUtils {


    /**
     * One shared Gson instance, which is thread-safe for concurrent calls.
     */
    public static final com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * json to entity
     *
     * @param json      json
     * @param classType entity class
     * @param <T>       entity type
     * @return entity
     */
    public static <T> T fromJson(String json, Class<T> classType) {
        return gson.fromJson(json, classType);
    }

    // Generic variant
    public static <T> T fromJsonType(String json, Type type) {
        // Takes a Type, e.g. from a TypeToken, for generics such as List<T> that a Class cannot
        // express.
        return gson.fromJson(json, type);
    }


    public static JSONArray toJsonArray(Object value) {
        try {
            // Returns an empty array when the object does not serialize to a JSON array.
            return new JSONArray(toJson(value));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * object to json string
     *
     * @param value object
     * @return json string
     */
    public static String toJson(Object value) {
        return gson.toJson(value);
    }

}
