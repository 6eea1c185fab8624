/*
 * Finds the current process name by reading the first line of its /proc cmdline file, and caches
 * both the pid and the name in static fields. readFileUnchecked opens the file with StrictMode
 * disk reads allowed and restores the thread policy afterwards.
 */
package system.device;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

public final class ProcessNames {

    public static String processName;
    public static int cachedPid;

    // Reads the current process name from /proc/<pid>/cmdline once and caches it
    @Nullable
    public static String getProcessName() {
        BufferedReader reader = null;
        String processName;
        // The name is computed only while the cache is null, so a failed read is retried on the
        // next call.
        if (ProcessNames.processName == null) {
            if (ProcessNames.cachedPid == 0) {
                ProcessNames.cachedPid = android.os.Process.myPid();
            }

            processName = null;

            int pid = ProcessNames.cachedPid;
            if (pid > 0) {
                try {
                    reader = readFileUnchecked(new StringBuilder(25)
                            .append("/proc/")
                            .append(pid)
                            .append("/cmdline")
                            .toString());
                    // cmdline has no newline, so readLine returns its whole NUL-separated content.
                    // trim drops the trailing NUL, since it removes characters up to U+0020.
                    processName = reader.readLine().trim();

                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            ProcessNames.processName = processName;
        }

        return ProcessNames.processName;
    }

    public static BufferedReader readFileUnchecked(String name)
            throws FileNotFoundException {
        // Lets the open succeed on a thread whose StrictMode policy forbids disk reads; the
        // finally restores the old policy even if opening throws.
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
        try {
            return new BufferedReader(new FileReader(name));
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }
}
