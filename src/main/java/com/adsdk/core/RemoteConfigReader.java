/*
 * Reads typed values from Firebase Remote Config. A getter returns the fetched value only when its
 * source is remote. Otherwise it returns the caller's default, which covers in-app defaults,
 * static values and any exception.
 */
package com.adsdk.core;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public class RemoteConfigReader implements RemoteConfigSource {

  @Override
  public String getString(final String key, final String defaultValue) {
    try {
      FirebaseRemoteConfigValue value =
          FirebaseRemoteConfig.getInstance().getValue(key);

      // Values that come from setDefaults or from the static fallback are treated as unset, so the
      // caller's default always wins over them.
      if (value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
        return defaultValue;
      }
      return value.asString();
    } catch (IllegalArgumentException e) {
      return defaultValue;
    } catch (Exception e) {
      return defaultValue;
    }
  }

  @Override
  public double getDouble(final String key, final double defaultValue) {
    try {
      FirebaseRemoteConfigValue value =
          FirebaseRemoteConfig.getInstance().getValue(key);

      if (value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
        return defaultValue;
      }

      return value.asDouble();
    } catch (IllegalArgumentException e) {
      return defaultValue;
    } catch (Exception e) {
      return defaultValue;
    }
  }

  @Override
  public int getInt(final String key, final int defaultValue) {
    try {
      FirebaseRemoteConfigValue value =
          FirebaseRemoteConfig.getInstance().getValue(key);

      if (value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
        return defaultValue;
      }
      // The long is narrowed by a plain cast, so out-of-range values wrap: 4294967297 becomes 1.
      return (int) value.asLong();
    } catch (IllegalArgumentException e) {
      return defaultValue;
    } catch (Exception e) {
      return defaultValue;
    }
  }

  @Override
  public boolean getBoolean(final String key, final boolean defaultValue) {
    try {
      FirebaseRemoteConfigValue value =
          FirebaseRemoteConfig.getInstance().getValue(key);

      if (value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
        return defaultValue;
      }
      return value.asBoolean();
    } catch (IllegalArgumentException e) {
      return defaultValue;
    } catch (Exception e) {
      return defaultValue;
    }
  }
}
