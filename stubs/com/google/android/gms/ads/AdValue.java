// Stand-in for the Google Mobile Ads SDK: not the real SDK, only the members this project calls.
package com.google.android.gms.ads;

/** Each paid event copies the static values, which a test or example may set (a real network decides them). */
public class AdValue {
    public static long valueMicros;
    public static String currencyCode = "USD";
    public static int precisionType;

    private final long micros = valueMicros;
    private final String currency = currencyCode;
    private final int precision = precisionType;

    public long getValueMicros() {
        return micros;
    }

    public String getCurrencyCode() {
        return currency;
    }

    public int getPrecisionType() {
        return precision;
    }
}
