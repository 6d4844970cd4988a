/*
 * Reads and writes key-value pairs in one private SharedPreferences file and converts objects with
 * Gson. Every write goes through apply, so it reaches disk asynchronously.
 */
package com.melrirex.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.melrirex.base.base.BaseApp

/**
 * 本地存储：基本类型按原类型保存，其它对象保存为 JSON（set 与 setObject 相同，都用 getObject 读回）
 */
object SpUtil {
    private val gson = Gson()

    /**
     * A getter, so the preferences are fetched from the app context on each access.
     */
    private val sp: SharedPreferences
        get() = BaseApp.getContext().getSharedPreferences("superapp", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, def: T): T {
        // Reading from all keeps the stored type. The cast to T is unchecked, so a def of the
        // wrong type fails only where the result is used.
        val all = sp.all
        if (!all.containsKey(key)) {
            return def
        }
        return (all[key] ?: def) as T
    }

    operator fun set(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, gson.toJson(value))
        }
        editor.apply()
    }

    fun setObject(key: String, value: Any) {
        sp.edit().putString(key, gson.toJson(value)).apply()
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? {
        val json = sp.getString(key, null) ?: return null
        return try {
            // Malformed JSON or a type mismatch gives null rather than an exception.
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }
}
