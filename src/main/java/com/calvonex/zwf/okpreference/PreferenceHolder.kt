package com.calvonex.zwf.okpreference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the objects whose properties are kept in SharedPreferences as JSON (Gson). A value is
 * written when the property is set; PreferenceHolder.setContext must be called first (BaseApp).
 */
abstract class PreferenceHolder {

    inline fun <reified T : Any> bindToPreferenceField(default: T, key: String): ReadWriteProperty<PreferenceHolder, T> =
            PreferenceField(object : TypeToken<T>() {}.type, key, default)

    inline fun <reified T : Any> bindToPreferenceFieldNullable(key: String): ReadWriteProperty<PreferenceHolder, T?> =
            PreferenceField(object : TypeToken<T>() {}.type, key, null)

    class PreferenceField<T>(private val type: Type, private val key: String, private val default: T) :
            ReadWriteProperty<PreferenceHolder, T> {

        // The last value read or written, with its JSON: an unchanged store gives back the same object.
        private var json: String? = null
        private var value: T = default

        override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T {
            val stored = preferences().getString(key, null) ?: return default
            if (stored != json) {
                value = gson.fromJson(stored, type)
                json = stored
            }
            return value
        }

        override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T) {
            val stored = if (value == null) null else gson.toJson(value, type)
            this.value = value
            json = stored
            preferences().edit().putString(key, stored).apply()
        }
    }

    companion object {
        private const val NAME = "PreferenceHolder"
        private val gson = Gson()
        private lateinit var context: Context

        fun setContext(context: Context) {
            this.context = context.applicationContext
        }

        private fun preferences(): SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }
}
