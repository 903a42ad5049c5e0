// Stand-in for Firebase Remote Config, written for this project; only the members the project calls.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public String asString() {
        return value;
    }

    public double asDouble() {
        if (value.isEmpty()) return 0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
        }
    }

    public long asLong() {
        if (value.isEmpty()) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    /**
     * Accepts only true or 1 and false, 0 or empty, case-insensitively, whereas real Firebase also
     * accepts forms such as yes, on, no and off.
     */
    public boolean asBoolean() {
        String v = value.trim().toLowerCase();
        if (v.equals("true") || v.equals("1")) return true;
        if (v.isEmpty() || v.equals("false") || v.equals("0")) return false;
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }
}
