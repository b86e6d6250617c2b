/*
 * Runs logcat as a child process, collects every line it prints into one string and returns it; if
 * reading fails, the lines read so far are kept and the error message follows them.
 */
package net.zenvevik.evo.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.zenvevik.core.utils.Logger;

public class LogsHelper {

    /**
     * Reads the log buffer this app can see (its own lines) once, as <code>logcat -d</code> prints it.
     */
    public static String dumpLog() {
        StringBuilder log = new StringBuilder();
        BufferedReader reader = null;
        try {
            // The -d flag makes logcat print the buffer and exit, so the read loop ends at end of
            // stream instead of following the log; -v time puts a timestamp on each line.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
        } catch (IOException e) {
            Logger.e(e);
            log.append("Could not read the log: ").append(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        return log.toString();
    }
}
