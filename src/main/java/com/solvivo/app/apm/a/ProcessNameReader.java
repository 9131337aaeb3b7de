/*
 * Returns the current process name read from the first line of its /proc cmdline entry, caching it
 * after the first non-empty read. Read or open errors are printed and give null, so a later call
 * tries the file again.
 */
package com.solvivo.app.apm.a;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessNameReader {
    static String processName;

    public static String getProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        BufferedReader reader = null;
        try {

            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() +
                    "/cmdline"));
            // This local shadows the static cache; the static field is set explicitly below.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline arguments are separated by NUL characters, and trim strips them along
                // with spaces because it removes every character at or below U+0020.
                processName = processName.trim();
            }
            ProcessNameReader.processName = processName;
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
