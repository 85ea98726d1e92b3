/*
 * Gson wrappers that swallow exceptions. Bad JSON gives null for objects and maps, and an empty
 * list for lists, instead of throwing. A null or empty input string also yields null, even from
 * parseJsonToList. Each call makes a new Gson, so there is no shared state, and callers must check
 * for null themselves.
 */
package com.seldator.dpnvrpay.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtil {


    /**
     * @param obj 待转化的Map
     * @return json string, 异常返回null
     */
    public static String parseMapToJson(Map<?, ?> obj) {
        // A serialization failure returns null instead of throwing.
        try {
            Gson gson = new Gson();
            return gson.toJson(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param json     a String of json data
     * @param beanType bean类型如(Person.class---->Class<Person>)
     * @return Bean
     */
    public static <T> T parseJsonToBean(String json, Class<T> beanType) {
        Gson gson = new Gson();
        // Returns null for malformed, empty or null input. SyncPayCallbackData checks for this
        // before using the bean.
        T result = null;
        try {
            result = gson.fromJson(json, beanType);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将JSON的String转成一个map,使用方法如下:
     * HashMap map = GsonUtil.parseJsonToMap(json);
     * String name = (String) map.get("name");
     * 异常返回null
     *
     * @param jsonStr json字符串
     * @return 返回map;
     */
    public static HashMap<String, Object> parseJsonToMap(String jsonStr) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type at run time. Gson reads JSON
        // numbers into the Object values as Double, so {"n":1} maps "n" to 1.0.
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        HashMap<String, Object> result = null;
        try {
            result = gson.fromJson(jsonStr, type);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 返回一个List<Bean>
     * 使用方法:list = parseJsonToList(result, Person.class);
     *
     * @param json     a String of json data
     * @param beanType bean类型如(Person.class---->Class<Person>)
     * @return List<Bean>
     */
    public static <T> List<T> parseJsonToList(String json, Class<T> beanType) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();

        try {
            // getParameterized builds List<beanType> at run time, so the elements are beanType
            // objects rather than maps. On a parse error the empty list made above is returned.
            list = gson.fromJson(json, TypeToken.getParameterized(List.class, beanType).getType());
        } catch (Exception ignored) {

        }
        return list;
    }
}
