package com.calvonex.smart.tasly.m.data

import android.content.Context
import org.json.JSONArray

/** A city of the address picker and its districts. */
class CityBean(val name: String, val area: List<String>)

/** A province of the address picker and its cities. */
class ProvinceBean(val name: String, val cityList: List<CityBean>)

object DataUtil {

    /** The text of the asset [fileName] (UTF-8). */
    fun getJson(context: Context, fileName: String): String =
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }

    /**
     * Reads the address data: an array of {"name", "cityList": [{"name", "area": ["..."]}]}.
     * A missing cityList or area gives an empty list.
     */
    fun parseData(json: String): List<ProvinceBean> {
        val provinces = JSONArray(json)
        return (0 until provinces.length()).map { i ->
            val province = provinces.getJSONObject(i)
            val cities = province.optJSONArray("cityList") ?: JSONArray()
            ProvinceBean(province.getString("name"), (0 until cities.length()).map { c ->
                val city = cities.getJSONObject(c)
                val areas = city.optJSONArray("area") ?: JSONArray()
                CityBean(city.getString("name"), (0 until areas.length()).map { areas.getString(it) })
            })
        }
    }
}
