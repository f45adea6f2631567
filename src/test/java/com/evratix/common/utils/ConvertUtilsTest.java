/*
 * Checks conversion between fen and yuan at 100 fen per yuan with exact results (delta 0), the
 * rule that counts from ten thousand show in 万, and reading the error text out of a server reply.
 */
package com.evratix.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertUtilsTest {

    @Test
    public void moneyConvertsBetweenFenAndYuanWithoutFloatDrift() {
        assertEquals(19.99, ConvertUtils.fen2yuan(1999), 0);
        assertEquals(0.01, ConvertUtils.fen2yuan(1), 0);
        assertEquals(1999, ConvertUtils.yuan2fen(19.99));
        // 0.29 * 100 in double is 28.999999999999996, so truncation would give 28; expecting 29
        // requires rounding.
        assertEquals(29, ConvertUtils.yuan2fen(0.29));
    }

    @Test
    public void countsFromTenThousandShowInWan() {
        assertEquals("9999", ConvertUtils.numberConvert(9999));
        assertEquals("1万", ConvertUtils.numberConvert(10000));
        // 12999 is 1.2999万 and is expected as "1.2万": extra digits are cut, not rounded up.
        assertEquals("1.2万", ConvertUtils.numberConvert(12999));
    }

    @Test
    public void errorMessageIsTakenFromTheServersReply() {
        assertEquals("密码错误", ConvertUtils.praseErrorMessage("{\"message\":\"密码错误\"}"));
        assertEquals("用户名已存在", ConvertUtils.praseErrorMessage("{\"errors\":{\"name\":[\"用户名已存在\"]}}"));
        // A reply that is not JSON is expected back unchanged.
        assertEquals("Bad Gateway", ConvertUtils.praseErrorMessage("Bad Gateway"));
    }
}
