/*
 * Builds a plain-text crash report in memory and writes it gzip-compressed to a given file. create
 * empties the target, then calls the section printers in a fixed order, each appending a headed
 * block to one shared StringBuilder. The blocks cover build data, device data, memory figures, the
 * crashing thread and throwable, stack traces down the cause chain, and captured logcat output.
 * The whole text is written in one step at the end, so an exception while collecting leaves only
 * the emptied file.
 */
package com.lorvonex.androidsphere.error

import android.os.Build
import android.os.Debug
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.zip.GZIPOutputStream

/**
 * Main object used to create a compressed crash report file
 */
object CrashReport {

    /**
     * The platform line separator, appended after every report line so line endings match the
     * host.
     */
    private val NEW_LINE = System.getProperty("line.separator")

    /**
     * Throws IOException from file handling or from reading logcat. An existing file is deleted
     * and a missing one created, and FileOutputStream then opens a fresh file either way, so old
     * content is never kept.
     */
    @Throws(IOException::class)
    fun create(thread: Thread, throwable: Throwable, crashReportFile: File) {

        // Delete the previous file if it exists, otherwise create a new one
        if (crashReportFile.exists()) {
            crashReportFile.delete()
        } else {
            crashReportFile.createNewFile()
        }

        val fos = FileOutputStream(crashReportFile)
        // Text flows BufferedWriter to OutputStreamWriter (default charset) to GZIP to file, so
        // the file on disk holds compressed bytes, not readable text.
        val zip = GZIPOutputStream(fos)
        val ow = OutputStreamWriter(zip)
        val bw = BufferedWriter(ow)

        // Create empty string buffer
        val sb = StringBuilder()

        // Each printer only appends, so the order of these calls is the order of the sections in
        // the report.
        printVersion(sb)
        printApplicationInfo(sb)
        printHostInfo(sb)
        printMemoryInfo(sb)
        printCrashInfo(sb, thread, throwable)
        printCrashStackInfo(sb, throwable)
        // Reading logcat starts an external process; an IOException here leaves create before
        // anything is written.
        printLogInfo(sb)

        // Closing the BufferedWriter through use also closes the streams it wraps, which writes
        // the gzip trailer needed for a readable archive.
        bw.use {
            it.write(sb.toString())
            it.flush()
        }
        fos.close()
        zip.close()
        ow.close()
    }

    private fun printVersion(sb: StringBuilder) {
        // Format marker at the top of the report, ahead of every section.
        sb.append("[version 1.0]").append(NEW_LINE)
        sb.append(NEW_LINE)
    }

    private fun printApplicationInfo(sb: StringBuilder) {
        sb.append("===========================").append(NEW_LINE)
            .append("# Build info").append(NEW_LINE)
            .append("===========================").append(NEW_LINE)
            .append(NEW_LINE)
        // These build fields are fixed literals here, not read from the package at run time.
        sb.append("APPLICATION_NAME: ").append("magicearthsphere").append(NEW_LINE)
        sb.append("APPLICATION_DISPLAY_NAME: ").append("Magic Earth Sphere").append(NEW_LINE)
        sb.append("VERSION_STRING: ").append("7.1.25.34.36A60BB6.67629954").append(NEW_LINE)
        sb.append("VERSION_CODE: ").append(2025112011).append(NEW_LINE)
        sb.append("VARIANT: ").append("Final").append(NEW_LINE)
        sb.append(NEW_LINE)
    }

    private fun printHostInfo(sb: StringBuilder) {
        sb.append("===========================").append(NEW_LINE)
        sb.append("# Host info").append(NEW_LINE)
        sb.append("===========================").append(NEW_LINE)
        sb.append(NEW_LINE)
        sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append(NEW_LINE)
        sb.append("MODEL: ").append(Build.MODEL).append(NEW_LINE)
        sb.append("DEVICE: ").append(Build.DEVICE).append(NEW_LINE)
        sb.append("PRODUCT: ").append(Build.PRODUCT).append(NEW_LINE)
        sb.append("BRAND: ").append(Build.BRAND).append(NEW_LINE)
        sb.append("VERSION.SDK_INT: ").append(Build.VERSION.SDK_INT).append(NEW_LINE)
        sb.append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append(NEW_LINE)
        sb.append("VERSION.CODENAME: ").append(Build.VERSION.CODENAME).append(NEW_LINE)
        sb.append("VERSION.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL).append(NEW_LINE)
        // The label stands on its own line and each supported ABI follows on a separate line, in
        // the order the platform lists them, most preferred first.
        sb.append("CPU_ABIs: ").append(NEW_LINE)
        for (CPU_ABI in Build.SUPPORTED_ABIS) {
            sb.append(CPU_ABI).append(NEW_LINE)
        }
        sb.append("ID: ").append(Build.ID).append(NEW_LINE)
        sb.append("TAGS: ").append(Build.TAGS).append(NEW_LINE)
        sb.append("TYPE: ").append(Build.TYPE).append(NEW_LINE)
        sb.append(NEW_LINE)
    }

    private fun printMemoryInfo(sb: StringBuilder) {
        sb.append("===========================").append(NEW_LINE)
            .append("# Memory info").append(NEW_LINE)
            .append("===========================").append(NEW_LINE)
            .append(NEW_LINE)
        // Native heap figures come from Debug and are in bytes.
        sb.append("NATIVE_HEAP_SIZE: ").append(Debug.getNativeHeapSize()).append(NEW_LINE)
        sb.append("NATIVE_HEAP_FREE_SIZE: ").append(Debug.getNativeHeapFreeSize()).append(NEW_LINE)
        sb.append("NATIVE_HEAP_ALLOCATED_SIZE: ").append(Debug.getNativeHeapAllocatedSize()).append(NEW_LINE)
        sb.append(NEW_LINE)

        // Get memory info summary
        val memoryInfo = Debug.MemoryInfo()
        // Fills memoryInfo for the current process; the PSS and dirty figures below are in
        // kilobytes, unlike the byte counts above.
        Debug.getMemoryInfo(memoryInfo)

        sb.append("DALVIK_PSS: ").append(memoryInfo.dalvikPss).append(NEW_LINE)
        sb.append("DALVIK_PRIVATE_DIRTY: ").append(memoryInfo.dalvikPrivateDirty).append(NEW_LINE)
        sb.append("DALVIK_SHARED_DIRTY: ").append(memoryInfo.dalvikSharedDirty).append(NEW_LINE)
        sb.append(NEW_LINE)
        sb.append("NATIVE_PSS: ").append(memoryInfo.nativePss).append(NEW_LINE)
        sb.append("NATIVE_PRIVATE_DIRTY: ").append(memoryInfo.nativePrivateDirty).append(NEW_LINE)
        sb.append("NATIVE_SHARED_DIRTY: ").append(memoryInfo.nativeSharedDirty).append(NEW_LINE)
        sb.append(NEW_LINE)
        sb.append("OTHER_PSS: ").append(memoryInfo.otherPss).append(NEW_LINE)
        sb.append("OTHER_PRIVATE_DIRTY: ").append(memoryInfo.otherPrivateDirty).append(NEW_LINE)
        sb.append("OTHER_SHARED_DIRTY: ").append(memoryInfo.otherSharedDirty).append(NEW_LINE)
        sb.append(NEW_LINE)
    }

    private fun printCrashInfo(sb: StringBuilder, thread: Thread, throwable: Throwable) {
        sb.append("===========================").append(NEW_LINE)
        sb.append("# Crash info").append(NEW_LINE)
        sb.append("===========================").append(NEW_LINE)
        sb.append(NEW_LINE)
        sb.append("THREAD_NAME: ").append(thread.name).append(NEW_LINE)
        sb.append("THREAD_ID: ").append(thread.id).append(NEW_LINE)
        sb.append("THROWABLE_CLASS: ").append(throwable.javaClass.name).append(NEW_LINE)
        // A throwable without a message is written as the text null.
        sb.append("THROWABLE_MESSAGE: ").append(throwable.message).append(NEW_LINE)
        sb.append(NEW_LINE)
    }

    /**
     * Writes the top throwable's frames, or a placeholder line if its trace is empty, then walks
     * the cause chain. Each cause gets a Caused by line with its class and message, its own frames
     * or the placeholder, and a blank line.
     */
    fun printCrashStackInfo(sb: StringBuilder, throwable: Throwable) {
        sb.append("===========================").append(NEW_LINE)
        sb.append("# Crash Stack info").append(NEW_LINE)
        sb.append("===========================").append(NEW_LINE)
        sb.append(NEW_LINE)

        val stackTrace = throwable.stackTrace
        if (stackTrace.isEmpty()) {
            val message = "STACK NOT AVAILABLE !"
            sb.append(message).append(NEW_LINE)
        } else {
            for (stackTraceElement in stackTrace) {
                sb.append(stackTraceElement.toString()).append(NEW_LINE)
            }
        }

        // Extract causes iteratively
        sb.append(NEW_LINE)
        // For A caused by B caused by C, the loop runs twice, printing B and then C, and stops
        // when C's cause is null.
        var thr = throwable.cause
        while (thr != null) {
            val message = """Caused by: ${thr.javaClass.name} (${thr.message})"""
            sb.append(message).append(NEW_LINE)

            val causeStackTrace = thr.stackTrace
            if (causeStackTrace.isEmpty()) {
                val msg = "STACK NOT AVAILABLE !"
                sb.append(msg).append(NEW_LINE)
            } else {
                for (stackTraceElement in causeStackTrace) {
                    sb.append(stackTraceElement.toString()).append(NEW_LINE)
                }
            }

            thr = thr.cause
            sb.append(NEW_LINE)
        }
    }

    private fun printLogInfo(sb: StringBuilder) {
        sb.append("===========================").append(NEW_LINE)
            .append("# Log info").append(NEW_LINE)
            .append("===========================").append(NEW_LINE)
            .append(NEW_LINE)
        // The logcat dump is appended as is, after all the other sections.
        sb.append(Logcat.log).append(NEW_LINE)
    }
}
