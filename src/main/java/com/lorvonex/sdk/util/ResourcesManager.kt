package com.lorvonex.sdk.util

import android.content.Context
import android.content.res.AssetManager
import com.lorvonex.sdk.BuildConfig
import java.io.File

/**
 * Puts the engine's resources in place: the files the app ships under assets/ are copied into the
 * storage folder (the internal one, else the external one) once per SDK version, or again when
 * [prepareResources] is forced (after the engine reported a missing resource).
 */
object ResourcesManager {
    private const val VERSION_FILE = ".resources_version"

    fun prepareResources(context: Context, internalPath: String, externalPath: String, force: Boolean): Boolean {
        val root = File(internalPath.ifEmpty { externalPath })
        val versionFile = File(root, VERSION_FILE)
        val version = "${BuildConfig.VERSION_MAJOR}.${BuildConfig.VERSION_MINOR}.${BuildConfig.BUILD_YEAR}.${BuildConfig.BUILD_WEEK}.${BuildConfig.BUILD_SHA1_SDK}"
        if (!force && versionFile.isFile && versionFile.readText() == version) return true
        return try {
            root.mkdirs()
            copyAssets(context.assets, "", root)
            versionFile.writeText(version)
            true
        } catch (e: Exception) {
            GEMLog.error(this, "Resources could not be prepared: {0}", e)
            false
        }
    }

    private fun copyAssets(assets: AssetManager, path: String, target: File) {
        val children = assets.list(path) ?: return
        if (children.isEmpty()) {
            // A leaf: a file (an empty folder has nothing to copy either).
            if (path.isEmpty()) return
            try {
                assets.open(path).use { input -> File(target, path).outputStream().use { input.copyTo(it) } }
            } catch (e: java.io.FileNotFoundException) {
                // An empty folder lists no children and cannot be opened.
            }
            return
        }
        if (path.isNotEmpty()) File(target, path).mkdirs()
        for (child in children) {
            // Android's own asset folders are not the app's resources.
            if (path.isEmpty() && child in setOf("images", "webkit", "sounds")) continue
            copyAssets(assets, if (path.isEmpty()) child else "$path/$child", target)
        }
    }
}
