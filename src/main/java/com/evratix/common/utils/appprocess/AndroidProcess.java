package com.evratix.common.utils.appprocess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a process's name from /proc.
 */
public class AndroidProcess {

    /**
     * The name of the process with the given id; null for an empty entry. A missing one throws.
     */
    public static String getProcessName(int pid) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            int end = line.indexOf('\0');
            return (end >= 0 ? line.substring(0, end) : line).trim();
        }
    }
}
