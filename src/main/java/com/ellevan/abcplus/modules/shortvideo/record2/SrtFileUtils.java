/*
 * Appends numbered SRT subtitle blocks to a file. Before writing, the whole file is read back to
 * find the largest number already used, and the new block gets that number plus one. Timestamps
 * are formatted from float seconds into the HH:MM:SS,mmm form.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SRT 字幕条目格式化与追加写入工具类。
 */
public class SrtFileUtils {

    /**
     * 拼装并追加一条 SRT 块。
     *
     * @param text  字幕文本
     * @param start 起始时间（秒）
     * @param end   结束时间（秒）
     * @param path  .srt 文件绝对路径（不存在则新建）
     */
    public static void appendSrtEntry(String text, float start, float end, String path) throws IOException {
        File srtFile = new File(path);
        // Existence is captured before the file is created, so a new file opens without append and
        // starts at entry 1.
        boolean isExist = srtFile.exists();
        if (!srtFile.exists()) {
            srtFile.createNewFile();
        }
        // true = append file
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(srtFile, isExist))) {
            String srtString;
            if (isExist) {
                List<String> txtLines = readLines(srtFile);
                // Any line that parses as an integer counts, including subtitle text such as
                // "100", which would make the next entry 101.
                int lastNum = maxEntryIndex(txtLines);
                srtString = formatSrtEntry(lastNum + 1, start, end, text);
            } else {
                srtString = formatSrtEntry(1, start, end, text);
            }
            bw.write(srtString);
            // The formatted block already ends with a newline, so this adds the blank separator
            // line between blocks.
            bw.newLine();
        }
    }

    /**
     * 读取文件所有行（逐行读，给 {@link #appendSrtEntry} 找最大编号用）。
     */
    public static List<String> readLines(File file) throws IOException {
        List<String> temp = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            // read every line of the file into the line-variable, one by one
            while ((line = br.readLine()) != null) {
                temp.add(line);
            }
        }
        return temp;
    }

    /**
     * 格式化一条 SRT 条目：编号、时间区间与文本。
     */
    public static String formatSrtEntry(int index, float start, float end, String text) {
        String formatStr = "%d\n%s --> %s\n%s\n";
        return String.format(formatStr, index, formatSrtTimestamp(start), formatSrtTimestamp(end), text);
    }

    /**
     * 把秒数格式化为 SRT 时间戳 `HH:MM:SS,mmm`。
     */
    public static String formatSrtTimestamp(float timeFloat) {
        int hour = (int) (timeFloat / 3600);
        int minute = (int) ((timeFloat % 3600) / 60);
        int second = (int) (timeFloat % 60);
        // Milliseconds are the fraction left after removing whole seconds: 3725.5 gives
        // "01:02:05,500".
        int millis = (int) ((timeFloat - (hour * 3600 + minute * 60 + second)) * 1000);

        return String.format("%02d:%02d:%02d,%03d", hour, minute, second, millis);
    }

    /**
     * 把秒数格式化为整秒 SRT 时间戳 `HH:MM:SS,000`（毫秒恒为 000）。
     */
    public static String formatSrtSecondsTimestamp(int totalSeconds) {
        // 3661 seconds gives "01:01:01,000".
        return String.format("%02d:%02d:%02d,000", totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
    }

    /**
     * 找已存在行里最大的条目编号（行被解析为整数则视作编号行；其它行忽略）。
     */
    public static int maxEntryIndex(List<String> lines) {
        // Starts at 0, so an empty file or one without numeric lines makes the next entry 1.
        int largest = 0;
        for (String line : lines) {
            try {
                int n = Integer.parseInt(line.trim());
                if (n > largest) {
                    largest = n;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return largest;
    }
}
