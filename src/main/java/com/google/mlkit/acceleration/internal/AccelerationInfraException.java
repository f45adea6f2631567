package com.google.mlkit.acceleration.internal;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_acceleration.zze;

/**
 * Exception for acceleration infra failures, carrying an error code and, for infra errors, a cause
 * code.
 */
@KeepForSdk
public class AccelerationInfraException extends Exception {

  @KeepForSdk public static final int ERROR_CONFIG = 1;

  @KeepForSdk public static final int ERROR_INFRA = 2;

  public final int errorCode;
  public final int causeCode;

  @VisibleForTesting
  public AccelerationInfraException(int errorCode, @Nullable Throwable cause) {
    super("Acceleration infra failed with error " + errorCode, cause);
    this.errorCode = errorCode;
    // Stays -1 unless the error is ERROR_INFRA and the cause is a zze; only then is the code read
    // from the cause.
    causeCode =
        (errorCode == ERROR_INFRA && cause instanceof zze)
            ? (((zze) cause).a())
            : -1;
  }

  /**
   * Always uses ERROR_INFRA, so a zze cause keeps its cause code.
   */
  public static AccelerationInfraException wrap(Throwable cause) {
    return new AccelerationInfraException(ERROR_INFRA, cause);
  }

  /** Gets the related cause errorCode. */
  @KeepForSdk
  public int getCauseCode() {
    return causeCode;
  }

  /** Gets the related errorCode. */
  @KeepForSdk
  public int getErrorCode() {
    return errorCode;
  }
}
