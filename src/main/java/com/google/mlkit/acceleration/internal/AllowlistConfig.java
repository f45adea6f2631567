package com.google.mlkit.acceleration.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;

/** Allowlist configuration extraction. */
@KeepForSdk
public interface AllowlistConfig<OptionsT extends AcceleratableDetectorOptions<OptionsT>> {
  /** Name of the allowlist config. */
  @KeepForSdk
  @NonNull
  String getAllowlistName();

  /** Does the device support any model in this allowlist. */
  @KeepForSdk
  boolean isAllowlisted(@NonNull String rawAllowlist);

  /** Checks if the combination of device allowlist + option is acceleratable. */
  @KeepForSdk
  boolean isAllowedWith(@NonNull String rawAllowlist, @NonNull OptionsT options);
}
