/*
 * Runs logcat once in dump mode with timestamps and a tag filter, and appends its output line by
 * line to a builder. The child process is destroyed and the reader closed whether or not reading
 * succeeded.
 */
package com.R66.android.error;

import com.R66.android.logging.R66Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Logcat{
	private final static String LOGCAT_COMMAND = "logcat";
	/**
	 * "*:W" keeps warnings and above from every tag; each "tag:V" entry lets every level from that
	 * tag through.
	 */
	private final static String LOGCAT_FILTER = "*:W R66AndroidUI:V R66Log:V R66[JNIEngineWrapper]:V DEBUG:V";
	private final static String LOGCAT_DUMP_COMMAND = LOGCAT_COMMAND + " -d -v time " + LOGCAT_FILTER;

	public final static StringBuilder getLog(StringBuilder sb){
		BufferedReader reader = null;
		Process process = null;
		try{
			// -d dumps the current buffer and exits instead of streaming, so readLine eventually
			// returns null; -v time adds a timestamp to each line.
			process = Runtime.getRuntime().exec(new String[] {LOGCAT_COMMAND, "-d", "-v", "time", LOGCAT_FILTER });
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			String line = null;
			// Callers may pass null and use the returned builder instead.
			if(sb == null){
				sb = new StringBuilder();
			}
			String newLine = System.getProperty("line.separator");
			while((line = reader.readLine()) != null){				
				sb.append(line).append(newLine);
			}
			
			return sb;
		}
		catch(IOException ioe){
			R66Log.error(Logcat.class, "IOException in Logcat.getLog()", ioe);
			// Returns null on failure, but any lines appended before the error stay in the
			// caller's builder.
			return null;
		}
		finally{
			if(process != null){
				try{
					process.getErrorStream().close();
				}
				catch(IOException ioe){
					//No OP...
				}
				process.destroy();
			}
			if(reader != null){
				try{
					reader.close();
				}
				catch(IOException ioe){
					//No OP...
				}
			}
		}
	}
}
