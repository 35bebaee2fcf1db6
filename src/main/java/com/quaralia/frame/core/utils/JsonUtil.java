/*
 * Fills entities from Gson trees by reflection: each non-static String field takes the primitive
 * value stored under its own name. The list form unwraps an optional itemKey level and hands each
 * record to the object form. It skips elements that are not objects or whose entity cannot be
 * built.
 */
package com.quaralia.frame.core.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 把接口返回的json填充到实体类：字段名与json键名相同的String字段取对应的值。
 */
public class JsonUtil {

	/**
	 * 解析列表，数组的每一项形如 {itemKey:{字段:值,...}}；没有itemKey时把该项本身当作记录。
	 */
	public static <T> ArrayList<T> DocumentJson(JsonArray array, Class<T> cls, String itemKey) {
		ArrayList<T> list = new ArrayList<T>();
		for (JsonElement element : array) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonObject record = element.getAsJsonObject();
			JsonElement item = record.get(itemKey);
			// When the itemKey value is missing or is not an object, the element itself is treated
			// as the record.
			if (item != null && item.isJsonObject()) {
				record = item.getAsJsonObject();
			}
			T model = DocumentJson(record, cls);
			if (model != null) {
				list.add(model);
			}
		}
		return list;
	}

	/**
	 * 解析单个对象；实体无法创建时返回null。非String字段不处理。
	 */
	public static <T> T DocumentJson(JsonObject obj, Class<T> cls) {
		try {
			// The class needs a no-argument constructor; otherwise the exception is caught and
			// null is returned.
			T model = cls.getDeclaredConstructor().newInstance();
			for (Field field : cls.getDeclaredFields()) {
				if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				JsonElement value = obj.get(field.getName());
				// Numbers and booleans become text through getAsString(), so 12 becomes "12". JSON
				// null, arrays and objects leave the field unset.
				if (value != null && value.isJsonPrimitive()) {
					// Lets private fields be written.
					field.setAccessible(true);
					field.set(model, value.getAsString());
				}
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
