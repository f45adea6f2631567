package com.evratix.baseproject.config;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money as the server keeps it (fen) and as it is shown (yuan).
 */
public class PayConfig {

    /**
     * Fen to yuan with two decimals, e.g. 1999 gives 19.99.
     */
    public static double realCurrencyFen2Yuan(double fen) {
        return new BigDecimal(fen).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
    }
}
