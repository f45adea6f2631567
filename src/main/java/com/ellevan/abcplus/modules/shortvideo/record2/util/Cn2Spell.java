/*
 * Converts Chinese text to pinyin strings with pinyin4j. There are three forms: the full first
 * reading of each character, the first letter of only the first character, and the first letter of
 * every character. Characters the library cannot convert, or that fall at or below code 128, are
 * copied through unchanged, so mixed text keeps its ASCII parts.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class Cn2Spell {

    /**
     * 汉字转换为汉语拼音
     *
     * @param chinese 汉字
     * @return 转换后的拼音
     */
    public static String toPinyin(String chinese) {
        // Null or empty input returns "" instead of throwing.
        if (chinese == null || chinese.length() == 0) {
            return "";
        }
        StringBuilder pinyinStringBuilder = new StringBuilder();
        char[] charArray = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < charArray.length; i++) {
            // Only chars above 128 are looked up; ASCII passes through as is. For a character with
            // several readings, only the first returned reading (index 0) is used.
            if (charArray[i] > 128) {
                try {
                    String[] tempPinyinArray = PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat);
                    // A null or empty result means the character has no reading, so the original
                    // character is kept.
                    if (tempPinyinArray != null && tempPinyinArray.length > 0 && tempPinyinArray[0] != null) {
                        pinyinStringBuilder.append(tempPinyinArray[0]);
                    } else {
                        pinyinStringBuilder.append(charArray[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pinyinStringBuilder.append(charArray[i]);
                }
            } else {
                pinyinStringBuilder.append(charArray[i]);
            }
        }
        return pinyinStringBuilder.toString();
    }

    /**
     * 汉字首字母
     */
    public static String getPinyinInitial(String hanziString) {
        if (hanziString == null || hanziString.length() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Only the first character of the string is considered; the rest is ignored.
        char c = hanziString.charAt(0);
        String[] pyArray = PinyinHelper.toHanyuPinyinStringArray(c);
        // When nothing usable comes back, the character itself is returned, so the result is
        // always exactly one character.
        if (pyArray == null || pyArray.length <= 0 || pyArray[0] == null || pyArray[0].length() <= 0) {
            //不识别的字符(英文等等)
            builder.append(c);
        } else {
            //取拼音首字母
            builder.append(pyArray[0].charAt(0));
        }
        return builder.toString();
    }

    public static String getPinyinInitials(String chinese) {
        //提取每个汉字的首字母
        if (chinese == null || chinese.length() == 0) {
            return "";
        }
        StringBuilder pinyinStringBuilder = new StringBuilder();
        char[] charArray = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] > 128) {
                try {
                    String[] tempPinyinArray = PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat);
                    // The extra length check guards the `charAt(0)` below against an empty
                    // reading.
                    if (tempPinyinArray != null && tempPinyinArray.length > 0 && tempPinyinArray[0] != null && tempPinyinArray[0].length() > 0) {
                        // Only the first letter of the first reading is appended, so each Chinese
                        // character contributes one letter.
                        pinyinStringBuilder.append(tempPinyinArray[0].charAt(0));
                    } else {
                        pinyinStringBuilder.append(charArray[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pinyinStringBuilder.append(charArray[i]);
                }
            } else {
                pinyinStringBuilder.append(charArray[i]);
            }
        }
        return pinyinStringBuilder.toString();
    }
}
