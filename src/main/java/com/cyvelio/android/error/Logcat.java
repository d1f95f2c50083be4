package com.cyvelio.android.error;

import com.cyvelio.android.logging.GEMLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Accesses android Logcat messages for the running application.
 * 
 */
public final class Logcat
{
    // CONSTANTS  

    private static final String LOGCAT_COMMAND = "logcat";
    /**
     * Filter spec: all tags at Warning and above, plus the listed tags at every level.
     */
    private static final String LOGCAT_FILTER = "*:W GEMAndroidUI:V GEMLog:V GEM[JNIEngineWrapper]:V DEBUG:V";
    private static final String LOGCAT_DUMP_COMMAND = LOGCAT_COMMAND + " -d -v time " + LOGCAT_FILTER;
    
    // METHODS  

    /**
     * Get the log information and return as a StringBuilder. If a StringBuilder was passed in then append to it instead.
     * 
     * @param sb the builder to append to, or null to create a new one
     * @return the builder holding the log, or null if the log could not be read
     */
    public final static StringBuilder getLog(StringBuilder sb)
    {        
        BufferedReader bufferedReader = null;
        Process process = null;
        try
        {
            // Create logcat log process.
            process = Runtime.getRuntime().exec(new String[] { LOGCAT_COMMAND, "-d", "-v", "time", LOGCAT_FILTER });
            
            // Read dumped logcat log buffer.
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            // Append log lines into string buffer.
            if(sb == null)
                sb = new StringBuilder();
            String newLine = System.getProperty("line.separator");
            String logLine;
            while ((logLine = bufferedReader.readLine()) != null)
            {
                sb.append(logLine).append(newLine);
            }            
        }
        catch (IOException e)
        {            
            GEMLog.error(Logcat.class, "IOException in Logcat.getLog()", e);
            // Returns null on a read error. A caller-supplied builder keeps the lines appended
            // before the failure.
            sb = null;
        }
        finally
        {
            if (process != null)
            {
                try
                {
                    process.getErrorStream().close();
                }
                catch (IOException ignored)
                { }
                process.destroy();
            }
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException ignored)
                { }
            }   
        }
        return sb;
    }    
}
