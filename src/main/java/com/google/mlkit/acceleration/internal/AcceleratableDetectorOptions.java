package com.google.mlkit.acceleration.internal;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_acceleration.zzaf;
import com.google.android.gms.internal.mlkit_acceleration.zzp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detector options that can carry a hardware acceleration configuration.
 */
@KeepForSdk
public interface AcceleratableDetectorOptions<OptionsT> {

  /**
   * Retrieves the options associated with a name.
   *
   * @param name setting name.
   */
  @KeepForSdk
  @NonNull
  OptionsT getOptionsByName(@NonNull String name);

  /** Returns whether acceleration is enabled. */
  @KeepForSdk
  boolean isEnabled();

  /** Retrieves the current detector configuration name applied. */
  @KeepForSdk
  @Nullable
  String getConfigName();

  /** Retrieves an array of allowed delegates for this option configuration. */
  @KeepForSdk
  @NonNull
  int[] getAllowedDelegates();

  /**
   * Gets a new instance of the derived detector options with a given config name.
   *
   * @param configName name of the setting.
   * @param isEnabled true if acceleration is enabled or false otherwise.
   * @return A new instance of the derived detector options.
   */
  @KeepForSdk
  @NonNull
  OptionsT withConfigName(@NonNull String configName, boolean isEnabled);

  /** Get the configuration name associate with a type of option (group of configuration). */
  @KeepForSdk
  @NonNull
  String getName();

  /** Key value decoder helper for configuration extraction. */
  @KeepForSdk
  public static class KeyValueDecoder {

    /**
     * Parsed pairs of the config string, keyed by setting name; every getter returns null for a
     * key that is not present.
     */
    public final Map<String, String> kv;

    public KeyValueDecoder(String str) {
      // The " && " and " == " separators must match the ones KeyValueEncoder.build() writes, or
      // encoded strings will not read back.
      kv = zzaf.d(" && ").c().b(" == ").a(str);
    }

    @KeepForSdk
    @NonNull
    public static KeyValueDecoder create(@NonNull String str) {
      return new KeyValueDecoder(str);
    }

    @Nullable
    @KeepForSdk
    public String getString(@NonNull String key) {
      return kv.get(key);
    }

    @Nullable
    @KeepForSdk
    public Boolean getBoolean(@NonNull String key) {
      // Only the exact strings "true" and "false" count; any other value, such as "TRUE", yields
      // null.
      String value = getString(key);
      if (value != null) {
        if (Boolean.TRUE.toString().equals(value)) {
          return true;
        }
        if (Boolean.FALSE.toString().equals(value)) {
          return false;
        }
      }
      return null;
    }

    @Nullable
    @KeepForSdk
    public Integer getInt(@NonNull String key) {
      return parseIntOrNull(getString(key));
    }

    @Nullable
    @KeepForSdk
    public int[] getIntArray(@NonNull String key) {
      String str = getString(key);
      if (str == null) {
        return null;
      }
      List<Integer> list = new ArrayList<>();
      // The " , " separator matches the one putIntArray writes after each element.
      for (String s : zzaf.d(" , ").e(zzp.b()).c().f(str)) {
        Integer fInt = parseIntOrNull(s);
        // One unparsable element makes the whole array null rather than a shorter array.
        if (fInt == null) {
          return null;
        }
        list.add(fInt);
      }
      Object[] array = list.toArray();
      int[] intArray = new int[array.length];
      for (int i = 0; i < intArray.length; i++) {
        intArray[i] = ((Number) array[i]).intValue();
      }
      return intArray;
    }

    @Nullable
    public static Integer parseIntOrNull(@Nullable String str) {
      if (str == null) {
        return null;
      }
      // Values outside the int range also throw NumberFormatException, so they come back as null
      // too.
      try {
        return Integer.parseInt(str);
      } catch (NumberFormatException e) {
        // Level 3 is Log.DEBUG, so the bad value is logged only when debug logging is on for this
        // tag.
        if (Log.isLoggable("AcceleratableOptions", 3)) {
          Log.d("AcceleratableOptions", "Value cannot be parsed to int: " + str);
        }
        return null;
      }
    }
  }

  /** Key value encoder helper for detectot options serialization. */
  @KeepForSdk
  public static class KeyValueEncoder {

    public final List<Pair<String, String>> kv = new ArrayList<>();

    @KeepForSdk
    @NonNull
    public static KeyValueEncoder create() {
      return new KeyValueEncoder();
    }

    @KeepForSdk
    @NonNull
    public KeyValueEncoder putString(@NonNull String key, @Nullable String value) {
      // A null value adds no pair, so the key is absent and the decoder returns null for it.
      if (value != null) {
        kv.add(new Pair<>(key, value));
      }
      return this;
    }

    @KeepForSdk
    @NonNull
    public KeyValueEncoder putBoolean(@NonNull String key, boolean value) {
      return putString(key, "" + value);
    }

    @KeepForSdk
    @NonNull
    public KeyValueEncoder putInt(@NonNull String key, int value) {
      return putString(key, "" + value);
    }

    @KeepForSdk
    @NonNull
    public KeyValueEncoder putIntArray(@NonNull String key, @Nullable int[] values) {
      if (values == null) {
        return this;
      }
      // Every element, including the last, is followed by " , ", e.g. {1, 2} becomes "1 , 2 , ".
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < values.length; i++) {
        sb.append(values[i]);
        sb.append(" , ");
      }
      return putString(key, sb.toString());
    }

    @KeepForSdk
    @NonNull
    public String build() {
      // Each pair ends with " && ", e.g. putInt("a", 3).putBoolean("b", true) builds "a == 3 && b
      // == true && ".
      StringBuilder sb = new StringBuilder();
      for (Pair<String, String> pair : kv) {
        sb.append(pair.first);
        sb.append(" == ");
        sb.append(pair.second);
        sb.append(" && ");
      }
      return sb.toString();
    }
  }
}
