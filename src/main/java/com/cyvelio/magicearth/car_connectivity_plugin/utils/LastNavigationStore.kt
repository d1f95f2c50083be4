/*
 * Persists a list of named waypoints as one string entry in the SharedPreferences file used by
 * Flutter's shared_preferences, and reads it back when navigation is restored. save turns each
 * waypoint into its own JSON object string, wraps them in a JSON array and prepends LIST_PREFIX
 * and "!". read skips to the first '[' and parses that array back. consume reads the list and then
 * clears it. removeReached rewrites the list without the waypoints within 20 m of a position, and
 * deletes the key once none remain.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * 在 SharedPreferences 中保存上次导航的途经点，供恢复导航时读取。
 *
 * 文件名与 shared_preferences Android 实现一致（name="FlutterSharedPreferences"），
 * key 带 "flutter." 前缀。值是 StringList 方案下的字符串 [列表前缀 + "!" + JSON]，
 * 其中 list 每个元素是 {"name":"...","lat":...,"lon":...} 的 JSON 串。
 */
class LastNavigationStore(private val context: Context) {

    data class RestoreWaypoint(val name: String, val latitude: Double, val longitude: Double)

    private companion object {
        const val FLUTTER_PREFS_FILE = "FlutterSharedPreferences"
        const val KEY = "flutter.last_navigation_waypoints"
        const val LIST_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"
        // 途经点到达判定半径（米）
        const val MATCH_RADIUS_M = 20.0
    }

    /** 读取途经点，非空时清除存储。 */
    fun consume(): List<RestoreWaypoint> {
        val result = read()
        if (result.isNotEmpty()) clear()
        return result
    }

    /**
     * Any failure of the whole parse yields an empty list; an element that is malformed or lacks
     * lat or lon is dropped alone, while a missing name becomes optString's default.
     */
    private fun read(): List<RestoreWaypoint> = runCatching {
        val raw = prefs().getString(KEY, null) ?: return emptyList()
        // Parsing starts at the first '[' so that the prefix and "!" written by save are skipped.
        val jsonStart = raw.indexOf('[')
        if (jsonStart < 0) return emptyList()
        val arr = JSONArray(raw.substring(jsonStart))
        (0 until arr.length()).mapNotNull { i ->
            runCatching {
                val obj = JSONObject(arr.getString(i))
                RestoreWaypoint(obj.optString("name"), obj.getDouble("lat"), obj.getDouble("lon"))
            }.getOrNull()
        }
    }.getOrElse { emptyList() }

    /** 将途经点列表写入 SharedPreferences（StringList 方案）。 */
    fun save(waypoints: List<RestoreWaypoint>) {
        val dartList = waypoints.map { w ->
            "{\"name\":${JSONObject.quote(w.name)},\"lat\":${w.latitude},\"lon\":${w.longitude}}"
        }
        // JSONArray of strings quotes every element, e.g.
        // ["{\"name\":\"A\",\"lat\":1.0,\"lon\":2.0}"], which is why read calls getString before
        // building a JSONObject.
        val value = LIST_PREFIX + "!" + JSONArray(dartList)
        prefs().edit().putString(KEY, value).apply()
    }

    fun clear() {
        prefs().edit().remove(KEY).apply()
    }

    /** 按当前位置清理已到达的途经点；清完为空则整组删除。 */
    fun removeReached(latitude: Double, longitude: Double) {
        // A distance exactly equal to MATCH_RADIUS_M counts as reached: 15 m away is dropped, 25 m
        // away is kept.
        val remaining = read().filter { w ->
            distanceMeters(w.latitude, w.longitude, latitude, longitude) > MATCH_RADIUS_M
        }
        when {
            remaining.isEmpty() -> clear()
            else -> save(remaining)
        }
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m; a 0.0001°
     * latitude difference gives about 11.1 m.
     */
    private fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6371000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
            Math.sin(dLon / 2) * Math.sin(dLon / 2)
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    private fun prefs(): SharedPreferences =
        context.getSharedPreferences(FLUTTER_PREFS_FILE, Context.MODE_PRIVATE)
}
