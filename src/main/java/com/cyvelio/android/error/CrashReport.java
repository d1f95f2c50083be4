/*
 * Builds a plain-text crash report in memory and writes it gzip-compressed to a given file.
 * create() is the entry point: it appends fixed sections to one StringBuilder in a set order, then
 * writes the whole text through a buffered writer, a character encoder and a gzip stream into the
 * file. The sections are a format marker, build info, device info, memory statistics, the crashing
 * thread and throwable, the stack traces of the throwable and each cause, and a logcat dump. Every
 * section opens with a banner of '=' lines around a '# title' line, ends with a blank line, and
 * uses the platform line separator.
 */
package com.cyvelio.android.error;

import android.os.Build;
import android.os.Debug;

import com.cyvelio.android.app.GEMApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

/**
 * Encapsulates all the messages which we need to send back to developers to perform a first glance analysis
 * of a crash.
 * 
 */
public final class CrashReport
{
    // FIELDS        
    
    private final static String NEW_LINE = System.getProperty("line.separator");

    private final File crashReportFile;
    
    // CONSTRUCTOR    
    
    private CrashReport(File crashFile)
    {
        this.crashReportFile = crashFile;
    }
    
    // METHODS        
    
    /** Creates crash report file. */
    public static final void create(Thread thread, Throwable ex, File reportFile) throws IOException
    {
        // An existing file is deleted, and the FileOutputStream opened below creates it again, so
        // the report always starts empty; an IOException from createNewFile, for example for a
        // missing directory, propagates to the caller.
        if(reportFile.exists())
            reportFile.delete();
        else
            reportFile.createNewFile();
        
        // Compressed crash report writing.
        FileOutputStream fileOs = null;
        // All start as null so the finally block can close whatever was opened; a stream that was
        // never opened stays null, and the catch around its close swallows the resulting
        // NullPointerException.
        GZIPOutputStream gzipOs = null;
        OutputStreamWriter writer = null;
        BufferedWriter writerBuffer = null;
        try
        {
            // compress log using GZIP.
            fileOs = new FileOutputStream(reportFile);
            // Characters go from the BufferedWriter through the OutputStreamWriter in the default
            // charset into gzip and then the file, so the text is encoded first and compressed
            // afterwards.
            gzipOs = new GZIPOutputStream(fileOs);
            writer = new OutputStreamWriter(gzipOs);
            writerBuffer = new BufferedWriter(writer);            
            
            // Build and write crash report.
            StringBuilder sb = new StringBuilder();
            // The order of these calls fixes the order of sections in the report file.
            printVersion(sb);
            printApplicationInfo(sb);
            printHostInfo(sb);
            printMemoryInfo(sb);
            printCrashInfo(sb, thread, ex);            
            printCrashStackInfo(sb, ex);
            printLogInfo(sb);         
            // The whole report, including the logcat dump, is collected before anything is
            // written.
            writerBuffer.write(sb.toString());
            // flush pushes the buffered characters into the gzip stream, and finish writes the
            // gzip trailer, which a .gz file needs to decompress fully.
            writerBuffer.flush();
            gzipOs.finish();
        }
        finally
        {
            // Each close is wrapped on its own so that one failure does not skip the rest; an
            // IOException raised in the try block still reaches the caller after these run.
            try { fileOs.close(); } catch (Throwable ignore) {}
            try { gzipOs.close(); } catch (Throwable ignore) {}
            try { writer.close(); } catch (Throwable ignore) {}
            try { writerBuffer.close(); } catch (Throwable ignore) {}
        }
    }
    
    private final static void printVersion(StringBuilder sb)
    {
        // Marks the layout of the sections that follow at the top of the report.
        sb.append("[version 1.0]");
        sb.append(NEW_LINE);
        sb.append(NEW_LINE);
    }
    
    private final static void printApplicationInfo(StringBuilder sb)
    {
        GEMApplication.getInstance();
                
        sb.append("===========================").append(NEW_LINE);
        sb.append("# Build info").append(NEW_LINE);
        sb.append("===========================").append(NEW_LINE);
        sb.append(NEW_LINE);
        // These build values are literals rather than values read at runtime, so they have to be
        // kept in step with the build by hand.
        sb.append("APPLICATION_NAME: ").append("magicearth").append(NEW_LINE);
        sb.append("APPLICATION_DISPLAY_NAME: ").append("Magic Earth").append(NEW_LINE);
        sb.append("VERSION_STRING: ").append("7.1.22.21.DB56A29F.892A73ED").append(NEW_LINE);
        sb.append("VERSION_CODE: ").append(2022062479).append(NEW_LINE);
        sb.append("API_CONSTRAINT: ").append(16).append(NEW_LINE);
        sb.append("VARIANT: ").append("Final").append(NEW_LINE);
        sb.append(NEW_LINE);
    }

    private final static void printHostInfo(StringBuilder sb)
    {
        sb.append("===========================").append(NEW_LINE);
        sb.append("# Host info").append(NEW_LINE);
        sb.append("===========================").append(NEW_LINE);
        sb.append(NEW_LINE);
        // Values come from the static fields of android.os.Build for the device the app runs on.
        sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append(NEW_LINE);
        sb.append("MODEL: ").append(Build.MODEL).append(NEW_LINE);
        sb.append("DEVICE: ").append(Build.DEVICE).append(NEW_LINE);
        sb.append("PRODUCT: ").append(Build.PRODUCT).append(NEW_LINE);
        sb.append("BRAND: ").append(Build.BRAND).append(NEW_LINE);
        sb.append("VERSION.SDK_INT: ").append(Build.VERSION.SDK_INT).append(NEW_LINE);
        sb.append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append(NEW_LINE);
        sb.append("VERSION.CODENAME: ").append(Build.VERSION.CODENAME).append(NEW_LINE);
        sb.append("VERSION.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL).append(NEW_LINE);
        sb.append("CPU_ABI: ").append(Build.CPU_ABI).append(NEW_LINE);
        sb.append("CPU_ABI2: ").append(Build.CPU_ABI2).append(NEW_LINE);
        sb.append("ID: ").append(Build.ID).append(NEW_LINE);
        sb.append("TAGS: ").append(Build.TAGS).append(NEW_LINE);
        sb.append("TYPE: ").append(Build.TYPE).append(NEW_LINE);
        sb.append(NEW_LINE);
    }
    
    private final static void printMemoryInfo(StringBuilder sb)
    {
        sb.append("===========================").append(NEW_LINE);
        sb.append("# Memory info").append(NEW_LINE);
        sb.append("===========================").append(NEW_LINE);
        sb.append(NEW_LINE);
        // Allocation counts and sizes are read from android.os.Debug at the moment of the crash.
        sb.append("GLOBAL_ALLOC_COUNT: ").append(Debug.getGlobalAllocCount()).append(NEW_LINE);
        sb.append("GLOBAL_ALLOC_SIZE: ").append(Debug.getGlobalAllocSize()).append(NEW_LINE);
        sb.append("GLOBAL_FREED_COUNT: ").append(Debug.getGlobalFreedCount()).append(NEW_LINE);
        sb.append("GLOBAL_FREED_SIZE: ").append(Debug.getGlobalFreedSize()).append(NEW_LINE);
        sb.append(NEW_LINE);
        // The native heap figures are in bytes.
        sb.append("NATIVE_HEAP_SIZE: ").append(Debug.getNativeHeapSize()).append(NEW_LINE);
        sb.append("NATIVE_HEAP_FREE_SIZE: ").append(Debug.getNativeHeapFreeSize()).append(NEW_LINE);
        sb.append("NATIVE_HEAP_ALLOCATED_SIZE: ").append(Debug.getNativeHeapAllocatedSize()).append(NEW_LINE);
        sb.append(NEW_LINE);
        // getMemoryInfo fills the given object in place; its PSS and dirty fields are in
        // kilobytes, unlike the byte values above.
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        sb.append("DALVIK_PSS: ").append(memInfo.dalvikPss).append(NEW_LINE);
        sb.append("DALVIK_PRIVATE_DIRTY: ").append(memInfo.dalvikPrivateDirty).append(NEW_LINE);
        sb.append("DALVIK_SHARED_DIRTY: ").append(memInfo.dalvikSharedDirty).append(NEW_LINE);
        sb.append(NEW_LINE);
        sb.append("NATIVE_PSS: ").append(memInfo.nativePss).append(NEW_LINE);
        sb.append("NATIVE_PRIVATE_DIRTY: ").append(memInfo.nativePrivateDirty).append(NEW_LINE);
        sb.append("NATIVE_SHARED_DIRTY: ").append(memInfo.nativeSharedDirty).append(NEW_LINE);
        sb.append(NEW_LINE);
        sb.append("OTHER_PSS: ").append(memInfo.otherPss).append(NEW_LINE);
        sb.append("OTHER_PRIVATE_DIRTY: ").append(memInfo.otherPrivateDirty).append(NEW_LINE);
        sb.append("OTHER_SHARED_DIRTY: ").append(memInfo.otherSharedDirty).append(NEW_LINE);
        sb.append(NEW_LINE);
    }
    
    private final static void printCrashInfo(StringBuilder sb, Thread thread, Throwable ex)
    {
        sb.append("===========================").append(NEW_LINE);
        sb.append("# Crash info").append(NEW_LINE);
        sb.append("===========================").append(NEW_LINE);
        sb.append(NEW_LINE);
        sb.append("THREAD_NAME: ").append(thread.getName()).append(NEW_LINE);
        sb.append("THREAD_ID: ").append(thread.getId()).append(NEW_LINE);
        sb.append("THROWABLE_CLASS: ").append(ex.getClass().getName()).append(NEW_LINE);
        // A throwable without a message is written as the text "null", since StringBuilder appends
        // a null String that way.
        sb.append("THROWABLE_MESSAGE: ").append(ex.getMessage()).append(NEW_LINE);
        sb.append(NEW_LINE);
    }
        
    private final static void printCrashStackInfo(StringBuilder sb, Throwable ex)
    {
        sb.append("===========================").append(NEW_LINE);
        sb.append("# Crash Stack info").append(NEW_LINE);
        sb.append("===========================").append(NEW_LINE);
        sb.append(NEW_LINE);
        // Only the frames of the top throwable are written here; causes follow below.
        StackTraceElement[] stack = ex.getStackTrace();
        // A null or empty stack gets a placeholder line, so the section is never left blank.
        if(stack != null && stack.length != 0)
        {
            for (StackTraceElement element : stack)
            {
                sb.append(element.toString()).append(NEW_LINE);
            }
        }
        else
        {
            sb.append("STACK NOT AVAILABLE !").append(NEW_LINE);
        }
        sb.append(NEW_LINE);
        
        // Walks the cause chain to its end; for example, a RuntimeException wrapping an
        // IOException adds one block that starts with "Caused by: java.io.IOException (message)"
        // and lists that cause's frames.
        Throwable cause = ex.getCause();
        while (cause != null)
        {
            String causeMsg = String.format("Caused by: %1$s (%2$s)", cause.getClass().getName(), cause.getMessage());
            sb.append(causeMsg).append(NEW_LINE);

            stack = cause.getStackTrace();
            if (stack != null && stack.length != 0)
            {
                for (StackTraceElement element : stack)
                {
                    sb.append(element.toString()).append(NEW_LINE);
                }
            }
            else
            {
                sb.append("STACK NOT AVAILABLE !").append(NEW_LINE);
            }

            // The next cause is fetched before the blank separator line; the loop stops when
            // getCause returns null.
            cause = cause.getCause();
            sb.append(NEW_LINE);
        }
    }

    private final static void printLogInfo(StringBuilder sb)
    {
        sb.append("===========================").append(NEW_LINE);
        sb.append("# Log info").append(NEW_LINE);
        sb.append("===========================").append(NEW_LINE);
        sb.append(NEW_LINE);
        
        // Logcat appends straight into this builder; if reading fails partway, the lines already
        // appended stay, and the returned value is not used.
        Logcat.getLog(sb);
        sb.append(NEW_LINE);
    }

    public final void sendByMail()
    {
        // Not implemented. Done from CrashReportActivity.
    }
}
