/*
 * Serializes any object to JSON with a new Gson, returning an empty string if serialization
 * throws.
 */
package app.util;

import com.google.gson.Gson;

public class GsonUtils {

    public static String toJson2(Object o) {

        try {
            Gson gson = new Gson();
            return gson.toJson(o);
        } catch (Exception e) {
        }
        return "";
    }

}
