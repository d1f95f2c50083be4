/*
 * Builds a plain-text crash report in memory and writes it gzip-compressed to a given file. The
 * report has sections for format version, build constants, device properties, memory counters,
 * thread and exception details, the full stack with its cause chain, and a filtered logcat dump.
 * Each print helper appends one banner-headed section ending in a blank line, and the order of
 * calls in create sets the section order. An IOException from create means no usable report was
 * produced.
 */
package com.R66.android.error;

import android.os.Build;
import android.os.Debug;

import com.R66.android.app.R66Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

public final class CrashReport{
	/**
	 * Platform line separator, used for every line break in the report.
	 */
	private final static String NEW_LINE = System.getProperty("line.separator");
	
	private final File crashReportFile;

	private CrashReport(File crashReportFile){
		this.crashReportFile = crashReportFile;
	}
	
	public final static void create(Thread thread, Throwable throwable, File crashReportFile) throws IOException{
		// A report from an earlier crash is deleted. FileOutputStream below creates the file again
		// in either case, so each crash replaces the previous report instead of adding to it.
		if(crashReportFile.exists() == true){
			crashReportFile.delete();
		}
		else{
			crashReportFile.createNewFile();
		}
		
		BufferedWriter writer        = null;
		OutputStreamWriter outStream = null;
		GZIPOutputStream gzip		 = null;
		FileOutputStream fos		 = null;
		
		// Characters pass from the buffered writer through a default-charset encoder into gzip and
		// then into the file.
		try{
			fos        = new FileOutputStream(crashReportFile);
			gzip       = new GZIPOutputStream(fos);
			outStream  = new OutputStreamWriter(gzip);
			writer     = new BufferedWriter(outStream);

			// Every section is built before anything is written, so a helper that throws leaves
			// nothing in the compressed stream.
			StringBuilder sb = new StringBuilder();
			printVersion(sb);
			printApplicationInfo(sb);
			printHostInfo(sb);
			printMemoryInfo(sb);
			printCrashInfo(sb, thread, throwable);
			printCrashStackInfo(sb, throwable);
			printLogInfo(sb);
			
			writer.write(sb.toString());
			// flush pushes buffered characters into gzip, and finish writes the gzip trailer;
			// without the trailer the file is a truncated archive that decompressors reject.
			writer.flush();
			gzip.finish();
		}
		finally{
			if(fos != null){
				try{
					fos.close();
				}
				catch(Throwable t){
					//No Op.
				}
			}
			if(gzip != null){
				try{
					gzip.close();
				}
				catch(Throwable t){
					//No Op.
				}
			}
			if(outStream != null){
				try{
					outStream.close();
				}
				catch(Throwable t){
					//No Op.
				}
			}
			if(writer != null){
				try{
					writer.close();
				}
				catch(Throwable t){
					//No Op.
				}
			}
		}
	}
	
	private final static void printVersion(StringBuilder sb){
		sb.append("[version 1.0]");sb.append(NEW_LINE);
		sb.append(NEW_LINE);
	}
	
	private final static void printApplicationInfo(StringBuilder sb){
		@SuppressWarnings("unused")
		final R66Application theApplication = R66Application.getInstance();
		
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append("# Build info");sb.append(NEW_LINE);
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append(NEW_LINE);
		// Build identity is written from fixed literals plus the application's VARIANT, so these
		// values change only when this code changes.
		sb.append("APPLICATION_NAME: ");sb.append("magicearth");sb.append(NEW_LINE);
		sb.append("APPLICATION_DISPLAY_NAME: ");sb.append("Magic Earth");sb.append(NEW_LINE);
		sb.append("VERSION_STRING: ");sb.append("7.1.18.28.2312F199.E132FC4F");sb.append(NEW_LINE);
		sb.append("VERSION_CODE: ");sb.append(2018071114);sb.append(NEW_LINE);
		sb.append("API_CONSTRAINT: ");sb.append(16);sb.append(NEW_LINE);
		sb.append("VARIANT: ");sb.append(R66Application.VARIANT);sb.append(NEW_LINE);
		
		sb.append(NEW_LINE);
	}
	
	private final static void printHostInfo(StringBuilder sb){
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append("# Host info");sb.append(NEW_LINE);
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append(NEW_LINE);
		
		sb.append("MANUFACTURER: ");sb.append(Build.MANUFACTURER);sb.append(NEW_LINE);
		sb.append("MODEL: ");sb.append(Build.MODEL);sb.append(NEW_LINE);
		sb.append("DEVICE: ");sb.append(Build.DEVICE);sb.append(NEW_LINE);
		sb.append("PRODUCT: ");sb.append(Build.PRODUCT);sb.append(NEW_LINE);
		sb.append("BRAND: ");sb.append(Build.BRAND);sb.append(NEW_LINE);
		sb.append("VERSION.SDK_INT: ");sb.append(Build.VERSION.SDK_INT);sb.append(NEW_LINE);
		sb.append("VERSION.RELEASE: ");sb.append(Build.VERSION.RELEASE);sb.append(NEW_LINE);
		sb.append("VERSION.CODENAME: ");sb.append(Build.VERSION.CODENAME);sb.append(NEW_LINE);
		sb.append("VERSION.INCREMENTAL: ");sb.append(Build.VERSION.INCREMENTAL);sb.append(NEW_LINE);
		sb.append("CPU_ABI: ");sb.append(Build.CPU_ABI);sb.append(NEW_LINE);
		sb.append("CPU_ABI2: ");sb.append(Build.CPU_ABI2);sb.append(NEW_LINE);
		sb.append("ID: ");sb.append(Build.ID);sb.append(NEW_LINE);
		sb.append("TAGS: ");sb.append(Build.TAGS);sb.append(NEW_LINE);
		sb.append("TYPE: ");sb.append(Build.TYPE);sb.append(NEW_LINE);

		sb.append(NEW_LINE);
	}

	private final static void printMemoryInfo(StringBuilder sb){
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append("# Memory info");sb.append(NEW_LINE);
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append(NEW_LINE);
		
		sb.append("GLOBAL_ALLOC_COUNT: ");sb.append(Debug.getGlobalAllocCount());sb.append(NEW_LINE);
		sb.append("GLOBAL_ALLOC_SIZE: ");sb.append(Debug.getGlobalAllocSize());sb.append(NEW_LINE);
		sb.append("GLOBAL_FREED_COUNT: ");sb.append(Debug.getGlobalFreedCount());sb.append(NEW_LINE);
		sb.append("GLOBAL_FREED_SIZE: ");sb.append(Debug.getGlobalFreedSize());sb.append(NEW_LINE);
		sb.append(NEW_LINE);
		// These native heap figures from Debug are in bytes, while the MemoryInfo PSS and dirty
		// values below are in kilobytes.
		sb.append("NATIVE_HEAP_SIZE: ");sb.append(Debug.getNativeHeapSize());sb.append(NEW_LINE);
		sb.append("NATIVE_HEAP_FREE_SIZE: ");sb.append(Debug.getNativeHeapFreeSize());sb.append(NEW_LINE);
		sb.append("NATIVE_HEAP_ALLOCATED_SIZE: ");sb.append(Debug.getNativeHeapAllocatedSize());sb.append(NEW_LINE);
		sb.append(NEW_LINE);
		
		// getMemoryInfo fills the supplied object with the current process's memory breakdown by
		// heap type.
		final Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		sb.append("DALVIK_PSS: ");sb.append(mi.dalvikPss);sb.append(NEW_LINE);
		sb.append("DALVIK_PRIVATE_DIRTY: ");sb.append(mi.dalvikPrivateDirty);sb.append(NEW_LINE);
		sb.append("DALVIK_SHARED_DIRTY: ");sb.append(mi.dalvikSharedDirty);sb.append(NEW_LINE);
		
		sb.append(NEW_LINE);
		sb.append("NATIVE_PSS: ");sb.append(mi.nativePss);sb.append(NEW_LINE);
		sb.append("NATIVE_PRIVATE_DIRTY: ");sb.append(mi.nativePrivateDirty);sb.append(NEW_LINE);
		sb.append("NATIVE_SHARED_DIRTY: ");sb.append(mi.nativeSharedDirty);sb.append(NEW_LINE);
		
		sb.append(NEW_LINE);
		sb.append("OTHER_PSS: ");sb.append(mi.otherPss);sb.append(NEW_LINE);
		sb.append("OTHER_PRIVATE_DIRTY: ");sb.append(mi.otherPrivateDirty);sb.append(NEW_LINE);
		sb.append("OTHER_SHARED_DIRTY: ");sb.append(mi.otherSharedDirty);sb.append(NEW_LINE);
		
		sb.append(NEW_LINE);
	}
	
	private final static void printCrashInfo(StringBuilder sb, Thread thread, Throwable throwable){
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append("# Crash info");sb.append(NEW_LINE);
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append(NEW_LINE);
		
		sb.append("THREAD_NAME: ");sb.append(thread.getName());sb.append(NEW_LINE);
		sb.append("THREAD_ID: ");sb.append(thread.getId());sb.append(NEW_LINE);
		sb.append("THROWABLE_CLASS: ");sb.append(throwable.getClass().getName());sb.append(NEW_LINE);
		// getMessage can return null; StringBuilder.append then writes the text "null".
		sb.append("THROWABLE_MESSAGE: ");sb.append(throwable.getMessage());sb.append(NEW_LINE);
		
		sb.append(NEW_LINE);
	}
	
	private final static void printCrashStackInfo(StringBuilder sb, Throwable throwable){
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append("# Crash Stack info");sb.append(NEW_LINE);
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append(NEW_LINE);
		
		// A null or empty trace gets a placeholder line instead of an empty section. Otherwise
		// frames are printed innermost first, one per line, using StackTraceElement.toString.
		StackTraceElement[] stackElements = throwable.getStackTrace();
		if(stackElements == null || stackElements.length == 0){
			sb.append("STACK NOT AVAILABLE !");sb.append(NEW_LINE);
		}
		else{
			for(StackTraceElement ste : stackElements){
				sb.append(ste.toString());sb.append(NEW_LINE);
			}
		}
		
		sb.append(NEW_LINE);

		//print cause if it exists..
		Throwable cause = throwable.getCause();
		// Walks the cause chain outward. For example, a RuntimeException wrapping an IOException
		// prints the outer stack and then one "Caused by: java.io.IOException (msg)" block with
		// that cause's own frames.
		while(cause != null){
			// Positional arguments 1$ and 2$ take the class name and message; a null message
			// prints as "null".
			sb.append(String.format("Caused by: %1$s (%2$s)", cause.getClass().getName(), cause.getMessage()));sb.append(NEW_LINE);
			stackElements = cause.getStackTrace();
			if(stackElements == null || stackElements.length == 0){
				sb.append("STACK NOT AVAILABLE !");sb.append(NEW_LINE);
			}
			else{
				for(StackTraceElement ste : stackElements){
					sb.append(ste.toString());sb.append(NEW_LINE);
				}
			}
			// Each cause block ends with one blank line, written after stepping to the next cause.
			cause = cause.getCause();
			sb.append(NEW_LINE);
		}
	}
	
	private final static void printLogInfo(StringBuilder sb){
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append("# Log info");sb.append(NEW_LINE);
		sb.append("===========================");sb.append(NEW_LINE);
		sb.append(NEW_LINE);
		
		// Logcat appends straight into sb and its return value is ignored. If reading fails, this
		// section keeps only its banner and any lines read before the failure.
		Logcat.getLog(sb);
		
		sb.append(NEW_LINE);
	}

	public final void sendByMail(){}
}
