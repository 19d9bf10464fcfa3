package com.ba.floatwinpatrol.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Every method opens the file named by fileName, or the package-named file when fileName is null
 * or empty. The file uses MODE_PRIVATE unless a mode is passed. Writes use commit, which writes
 * synchronously on the calling thread, and its result is ignored.
 */
public class SharedPreferencesUtil {
	public static final String TAG = "SharedPreferencesUtil";

	public static final String  KEY_DYNAMIC_SERVER_URL = "KEY_DYNAMIC_SERVER_URL";

	public static void putInt(Context context, String fileName, String key, int value) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static float getFloat(Context context, String fileName, String key, float defValue) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);

		return sharedPreferences.getFloat(key, defValue);
	}

	public static void putFloat(Context context, String fileName, String key, float value) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static int getInt(Context context, String fileName, String key, int defValue) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);

		return sharedPreferences.getInt(key, defValue);
	}

	public static void putString(Context context, String fileName, String key, String value) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Same as the other putString, except the caller chooses the file mode.
	 */
	public static void putString(Context context, String fileName, int mode, String key, String value) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						mode);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(Context context, String fileName, String key, String defValue) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);

		return sharedPreferences.getString(key, defValue);
	}

	public static void putLong(Context context, String fileName, String key, long value) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static Long getLong(Context context, String fileName, String key, long defValue) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);

		return sharedPreferences.getLong(key, defValue);
	}

	/**
	 * A null value throws NullPointerException when putBoolean unboxes it.
	 */
	public static void putBoolean(Context context, String fileName, String key, Boolean value) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static Boolean getBoolean(Context context, String fileName, String key, Boolean defValue) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);

		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * Separates the class name from the field name in object keys, e.g. "com.example.User@#name".
	 */
	public static final String MID_STR = "@#";

	/**
	 * Stores each non-static field declared by the object's own class under
	 * "className@#fieldName"; inherited fields are not read. Names in ignoreFileds are skipped.
	 * Fields whose type is not String, int, float, long, boolean or their boxes are skipped
	 * silently. A null String removes its key. A null boxed field throws NullPointerException out
	 * of this method before commit, so nothing is written.
	 */
	public static void putObject(Context context, String fileName, Object object, String... ignoreFileds) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		String className = object.getClass().getName();
		Field[] fields = object.getClass().getDeclaredFields();
		for (Field field : fields) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			String key;
			boolean ignored = false;
			for (int i = 0; i < ignoreFileds.length; i++) {
				if (field.getName().equals(ignoreFileds[i])) {
					ignored = true;
				}
			}
			if (ignored)
				continue;
			key = className + MID_STR + field.getName();
			try {
				field.setAccessible(true);
				if (field.getType() == String.class) {
					editor.putString(key, (String) field.get(object));
				} else if (field.getType() == Integer.class
						|| field.getType() == int.class) {
					editor.putInt(key, (Integer) field.get(object));
				} else if (field.getType() == Float.class
						|| field.getType() == float.class) {
					editor.putFloat(key, (Float) field.get(object));
				} else if (field.getType() == Long.class
						|| field.getType() == long.class) {
					editor.putLong(key, (Long) field.get(object));
				} else if (field.getType() == Boolean.class
						|| field.getType() == boolean.class) {
					editor.putBoolean(key, (Boolean) field.get(object));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// A single commit after the loop, so all fields are written together.
		editor.commit();
	}

	/**
	 * Writes one value under the key putObject would use for field keyProperty of cls. Only
	 * String, Integer and Boolean are stored. Any other type writes nothing, though commit still
	 * runs.
	 */
	public static void putObjectProperty(Context context, String fileName,
										 String keyProperty, Object valueProperty,
										 Class<?> cls) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		String className = cls.getName();
		if (valueProperty instanceof String) {
			editor.putString(className + MID_STR + keyProperty, (String) valueProperty);
		} else if (valueProperty instanceof Integer) {
			editor.putInt(className + MID_STR + keyProperty, (Integer) valueProperty);
		} else if (valueProperty instanceof Boolean) {
			editor.putBoolean(className + MID_STR + keyProperty, (Boolean) valueProperty);
		}
		editor.commit();
	}

	/**
	 * Fills, in place, only the fields whose key exists; the rest keep their current values.
	 * Returns the same object. A key must hold the type its field declares, otherwise the getter
	 * throws ClassCastException, which is not caught here.
	 */
	public static Object getObject(Context context, String fileName, Object object) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Field[] fields = object.getClass().getDeclaredFields();
		String key;
		String className = object.getClass().getName();
		for (Field field : fields) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			key = className + MID_STR + field.getName();
			if (sharedPreferences.contains(key)) {
				try {
					field.setAccessible(true);
					if (field.getType() == String.class) {
						field.set(object, sharedPreferences.getString(key, ""));
					} else if (field.getType() == Integer.class
							|| field.getType() == int.class) {
						field.set(object, sharedPreferences.getInt(key, 0));
					} else if (field.getType() == Float.class
							|| field.getType() == float.class) {
						field.set(object, sharedPreferences.getFloat(key, 0));
					} else if (field.getType() == Long.class
							|| field.getType() == long.class) {
						field.set(object, sharedPreferences.getLong(key, 0));
					} else if (field.getType() == Boolean.class
							|| field.getType() == boolean.class) {
						field.set(object, sharedPreferences.getBoolean(key, false));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return object;
	}

	/**
	 * 以“类名@#key”为键保存单个字符串字段
	 */
	public static void putStringInObject(Context context, String fileName, Object object, String key, String value) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		String className = object.getClass().getName();
		editor.putString(className + MID_STR + key, value);
		editor.commit();
	}

	/**
	 * Removes every key in the file. With an empty fileName this includes the floating-window
	 * settings kept by MySharedPreUtil.
	 */
	public static void clear(Context context, String fileName) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();

	}

	public static void remove(Context context, String fileName, String key) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(
						TextUtils.isEmpty(fileName) ? context.getPackageName() : fileName,
						Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}
}
