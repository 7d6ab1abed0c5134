/*
 * Turns server JSON into beans by reflection: each declared non-static field reads the JSON key of
 * the same name, and the value is converted to the field's type, nesting into beans and lists.
 * paseJson and the two array helpers catch every error, log it with the input and return null, so
 * callers must check for null. A bean needs a no-argument constructor, and a list field needs a
 * declared element type.
 */
package com.obdemex.wine.utils;

import android.util.Log;

import com.obdemex.wine.javabean.BrowseRecordBean;
import com.obdemex.wine.javabean.ShoppingCartBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 把服务器返回的json转为javabean: json的key对应bean的字段名
 */
public class PaseJsonUtils {

	private static final String TAG = "PaseJsonUtils";

	/**
	 * json对象转为bean, 出错时返回null
	 */
	public static <T> T paseJson(String json, Class<T> clazz) {
		try {
			return toBean(new JSONObject(json), clazz);
		} catch (Exception e) {
			Log.e(TAG, "paseJson " + clazz.getSimpleName() + ": " + json, e);
			return null;
		}
	}

	/**
	 * 浏览记录的json数组
	 */
	public static List<BrowseRecordBean> parseArray(String jsonArray) {
		return toList(jsonArray, BrowseRecordBean.class);
	}

	/**
	 * 购物车的json数组
	 */
	public static List<ShoppingCartBean> parseArrayJson(String jsonArray) {
		return toList(jsonArray, ShoppingCartBean.class);
	}

	private static <T> List<T> toList(String jsonArray, Class<T> clazz) {
		try {
			return toList(new JSONArray(jsonArray), clazz);
		} catch (Exception e) {
			Log.e(TAG, "parseArray " + clazz.getSimpleName() + ": " + jsonArray, e);
			return null;
		}
	}

	/**
	 * Each element is converted against the element class itself, so an array of objects becomes
	 * beans and an array of numbers becomes boxed numbers.
	 */
	private static <T> List<T> toList(JSONArray array, Class<T> clazz) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			list.add(clazz.cast(toValue(array.get(i), clazz, clazz)));
		}
		return list;
	}

	private static <T> T toBean(JSONObject obj, Class<T> clazz) throws Exception {
		T bean = clazz.getDeclaredConstructor().newInstance();
		for (Field field : clazz.getDeclaredFields()) {
			String key = field.getName();
			// Missing and null keys are skipped, so the field keeps its default of 0, false or
			// null instead of failing.
			if (Modifier.isStatic(field.getModifiers()) || !obj.has(key) || obj.isNull(key)) {
				continue;
			}
			// Needed because the bean fields are private.
			field.setAccessible(true);
			field.set(bean, toValue(obj.get(key), field.getType(), field.getGenericType()));
		}
		return bean;
	}

	/**
	 * 把json的值转为字段的类型
	 */
	private static Object toValue(Object value, Class<?> type, Type genericType) throws Exception {
		if (type == String.class) {
			// Any JSON value becomes its text: the number 12 gives "12", and a nested object gives
			// its JSON text.
			return String.valueOf(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			// A string goes through Boolean.valueOf, so only "true", in any case, gives true; the
			// number 1 gives "1" and so false.
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
			// Strings are parsed as decimals, so " 42 " gives 42, and "3.9" read into an int gives
			// 3 because intValue truncates. A non-numeric string throws, which fails the whole
			// parse.
			Number number = value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
			if (type == int.class || type == Integer.class) {
				return number.intValue();
			}
			if (type == long.class || type == Long.class) {
				return number.longValue();
			}
			if (type == float.class || type == Float.class) {
				return number.floatValue();
			}
			return number.doubleValue();
		}
		if (List.class.isAssignableFrom(type)) {
			// The element type comes from the field's declared generic type, so List<StoreBean>
			// gives StoreBean; the value must be a JSON array.
			Type itemType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			return toList((JSONArray) value, (Class<?>) itemType);
		}
		if (value instanceof JSONObject) {
			return toBean((JSONObject) value, type);
		}
		// Anything else is passed on unchanged and must already match the field's type.
		return value;
	}
}
