/*
 * Holds the level in memory in a lazily created singleton and mirrors it to the shared preferences
 * file once initialize has supplied a context.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.constants.OxSdkConstants;

/**
 * Keeps the host's game level, stored across runs once initialized with a context.
 */
public class LevelProvider {
    private static final String KEY_LEVEL = "game_level";
    private static volatile LevelProvider instance;
    private SharedPreferences preferences;
    private int level = 0;

    public static LevelProvider getInstance() {
        if (instance == null) {
            synchronized (LevelProvider.class) {
                if (instance == null) {
                    instance = new LevelProvider();
                }
            }
        }
        return instance;
    }

    /**
     * A level set before this call is kept and stored.
     */
    public void initialize(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(OxSdkConstants.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Zero is taken as never set, so a level explicitly set to 0 before initialize is replaced
        // by the stored one, while any other early level overwrites the stored value.
        if (level == 0) {
            level = preferences.getInt(KEY_LEVEL, 0);
        } else {
            preferences.edit().putInt(KEY_LEVEL, level).apply();
        }
    }

    public void setLevel(int level) {
        this.level = level;
        // Before initialize, the new level lives only in memory until initialize writes it.
        if (preferences != null) {
            preferences.edit().putInt(KEY_LEVEL, level).apply();
        }
    }

    public int getLevel() {
        return level;
    }
}
