package com.evrovan.wxhline.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 为保存一些基本类型数据封装的 SharedPreferences 方法
 *
 */
public abstract class PreferenceStore {

	/**
	 * Only the application context is used, so the store does not keep an activity alive.
	 */
	private SharedPreferences prefs = null;

	protected PreferenceStore(Context context, String name) {
		prefs = context.getApplicationContext().getSharedPreferences(name,
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取编辑器, 用于保存复杂数据
	 * @return SharedPreferences.Editor
	 */
	public SharedPreferences.Editor getEditor() {
		// Each call returns a new editor. Nothing is stored until the caller commits or applies
		// it. Use it to write several keys as one batch.
		return prefs.edit();
	}

	/**
	 * 保存一个String类型的数据
	 * @param key key
	 * @param value value
	 */
	public void setString(String key, String value) {
		// commit() writes to disk on the calling thread and blocks until it finishes. Each setter
		// commits alone, so two setter calls are not atomic together.
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * 获得一个String类型的数据
	 * @param key key
	 * @param def 默认值
	 * @return value
	 */
	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	/**
	 * 保存一个Int类型数据
	 * @param key key
	 * @param value value
	 */
	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	/**
	 * 获得一个Int类型的数据
	 * @param key key
	 * @param def 默认值
	 * @return value
	 */
	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	/**
	 * 保存一个Boolean类型数据
	 * @param key key
	 * @param value value
	 */
	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获得一个Boolean类型的数据
	 * @param key key
	 * @param def 默认值
	 * @return value
	 */
	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	/**
	 * 保存一个long类型数据
	 * @param key key
	 * @param value value
	 */
	public void setLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	/**
	 * 获得一个long类型的数据
	 * @param key key
	 * @param def 默认值
	 * @return value
	 */
	public Long getLong(String key, long def) {
		// The primitive long is boxed into the Long return type.
		return prefs.getLong(key, def);
	}

}
