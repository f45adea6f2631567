/*
 * Prepares commentary text for subtitle rendering. It splits a script into length-limited lines,
 * checks segments supplied by a caller against the source, scales video dimensions and inserts
 * hard line breaks. Splitting and validation share one rule: a cut may not fall inside a player
 * name or a number run such as "12比10", "3投2中" or "45%". Validation compares through
 * stripWhitespace and works on offsets in the whitespace-free text, while splitting works on
 * offsets in the original string.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataReportSubtitles {

    /**
     * Null yields an empty string. Walking by code point keeps surrogate pairs together, and
     * isSpaceChar also catches no-break spaces that isWhitespace excludes.
     */
    public static String stripWhitespace(String text) {
        if (text == null) return "";
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isWhitespace(codePoint) && !Character.isSpaceChar(codePoint)) {
                result.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return result.toString();
    }

    /**
     * Scales so the longer edge becomes 1920, whether that means enlarging or shrinking, and
     * rounds each side to the nearest even number with a floor of 2. For example, 1280x720 gives
     * scale 1.5 and so 1920x1080. For 1000x563, 563*1.92=1080.96, halved to 540.48 and rounded to
     * 540, gives 1080.
     */
    public static int[] computeScaledSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("无法读取比赛视频方向");
        }
        int longEdge = Math.max(width, height);
        double scale = 1920d / longEdge;
        int outputWidth = Math.max(2, (int) Math.round(width * scale / 2d) * 2);
        int outputHeight = Math.max(2, (int) Math.round(height * scale / 2d) * 2);
        return new int[]{outputWidth, outputHeight};
    }

    /**
     * Cuts text into consecutive pieces of at most maxNonWhitespaceCharacters UTF-16 chars,
     * whitespace included. A full window is pulled back to just after the last punctuation mark in
     * its second half. It is then pulled back to the start of any name or protected number that
     * would straddle the cut, then off a high surrogate. For example, with max 10 and a "，" at
     * index 6, the piece ends at 7. Pieces that are only whitespace are consumed but not returned,
     * and a window that shrinks to nothing throws.
     */
    public static List<String> splitSubtitleText(String text,
                                                 int maxNonWhitespaceCharacters,
                                                 List<String> playerNames) {
        List<String> result = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(text.length(), start + maxNonWhitespaceCharacters);
            if (end < text.length()) {
                int splitIndex = -1;
                // Stopping at start + max/2 means a punctuation break never leaves a piece shorter
                // than half the limit.
                for (int j = end - 1; j >= start + maxNonWhitespaceCharacters / 2; j--) {
                    if ("。！？；\n，,;!?".indexOf(text.charAt(j)) >= 0) {
                        splitIndex = j + 1;
                        break;
                    }
                }
                if (splitIndex > 0) {
                    end = splitIndex;
                }
                for (String name : playerNames) {
                    if (name == null || name.isEmpty()) {
                        continue;
                    }
                    int index = text.indexOf(name, start);
                    while (index >= 0 && index < end) {
                        int nameEnd = index + name.length();
                        if (nameEnd > end) {
                            end = index;
                        }
                        index = text.indexOf(name, index + 1);
                    }
                }

                // Matches are scanned across the whole text, but only a match spanning the current
                // end moves it.
                Matcher protectedNumber =
                        Pattern.compile("\\d+(?:(?:[.比:：/]|投)\\d+)*(?:%|％|中)?").matcher(text);
                while (protectedNumber.find()) {
                    if (protectedNumber.start() < end && protectedNumber.end() > end) {
                        end = protectedNumber.start();
                    }
                }
                // 不在 UTF-16 代理对中间断开
                if (end > start && Character.isHighSurrogate(text.charAt(end - 1))) {
                    end -= 1;
                }
            }
            if (end <= start) {
                throw new IllegalArgumentException("存在超长姓名或数字，请缩短文稿后重试");
            }
            String line = text.substring(start, end);
            if (!DataReportSubtitles.stripWhitespace(line).isEmpty()) {
                result.add(line);
            }
            start = end;
        }
        return result;
    }

    /**
     * Accepts the segments only if each one is non-blank and within the limit in code points.
     * Their whitespace-free concatenation must equal the whitespace-free raw text, and no boundary
     * may fall strictly inside a name or number range. For example, "张三得了12分" split as "张三得了1" and
     * "2分" puts a boundary at 5 inside the number range 4 to 6, so it throws. Returns the segments
     * trimmed.
     */
    public static List<String> validateSubtitleSegments(String rawText,
                                                        List<String> segments,
                                                        int maxNonWhitespaceCharacters,
                                                        List<String> playerNames) {
        if (segments == null || segments.isEmpty()) {
            throw new IllegalArgumentException("字幕分段为空");
        }
        List<String> cleaned = new ArrayList<>();
        StringBuilder rebuilt = new StringBuilder();
        List<Integer> boundaries = new ArrayList<>();
        for (String segment : segments) {
            if (segment == null
                    || DataReportSubtitles.stripWhitespace(segment).isEmpty()
                    || segment.codePointCount(0, segment.length()) > maxNonWhitespaceCharacters) {
                throw new IllegalArgumentException("单条字幕过长或为空");
            }
            cleaned.add(segment.trim());
            rebuilt.append(DataReportSubtitles.stripWhitespace(segment));
            // Boundaries are cumulative offsets in the whitespace-free text. The last one equals
            // the full length, so it can never lie strictly inside a range.
            boundaries.add(rebuilt.length());
        }
        String plainRawText = DataReportSubtitles.stripWhitespace(rawText);
        if (!plainRawText.equals(rebuilt.toString())) {
            throw new IllegalArgumentException("字幕分段未完整保留原文及顺序");
        }

        List<int[]> protectedRanges = new ArrayList<>();
        for (String rawName : playerNames) {
            String name = DataReportSubtitles.stripWhitespace(rawName);
            if (name.isEmpty()) {
                continue;
            }
            // Searching again from index + 1 also records overlapping occurrences.
            int index = plainRawText.indexOf(name);
            while (index >= 0) {
                protectedRanges.add(new int[]{index, index + name.length()});
                index = plainRawText.indexOf(name, index + 1);
            }
        }
        Matcher protectedNumber =
                Pattern.compile("\\d+(?:(?:[.比:：/]|投)\\d+)*(?:%|％|中)?").matcher(plainRawText);
        while (protectedNumber.find()) {
            protectedRanges.add(new int[]{protectedNumber.start(), protectedNumber.end()});
        }
        for (int boundary : boundaries) {
            for (int[] protectedRange : protectedRanges) {
                if (boundary > protectedRange[0] && boundary < protectedRange[1]) {
                    throw new IllegalArgumentException("字幕不能从球员姓名或数字中间断开");
                }
            }
        }
        return cleaned;
    }

    /**
     * Puts the two characters backslash and N, the ASS/SSA hard line break, before every
     * charactersPerLine-th code point after the first run, so "abcdefg" with 3 becomes
     * abc\Ndef\Ng. A value of zero makes the modulo throw ArithmeticException at the second code
     * point.
     */
    public static String insertLineBreaks(String text, int charactersPerLine) {
        StringBuilder result = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (count > 0 && count % charactersPerLine == 0) {
                result.append("\\N");
            }
            result.appendCodePoint(codePoint);
            count++;
            i += Character.charCount(codePoint);
        }
        return result.toString();
    }

}
