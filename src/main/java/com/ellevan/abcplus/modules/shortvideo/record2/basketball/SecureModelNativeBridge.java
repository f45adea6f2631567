/*
 * Declares two native entry points: a decrypt call that takes an encrypted payload buffer, key,
 * nonce and associated data and returns a buffer, and a release call for such a buffer.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

final class SecureModelNativeBridge {
  static {
    // Runs once, when the class is first initialized; if the library cannot be loaded, that
    // initialization fails.
    System.loadLibrary("secure_model_loader");
  }

  private SecureModelNativeBridge() {
  }

  @NonNull
  public static native ByteBuffer decryptAesGcm(
      @NonNull ByteBuffer encryptedModelPayload,
      @NonNull byte[] aesKey,
      @NonNull byte[] nonce,
      @NonNull byte[] aad);

  public static native void release(@NonNull ByteBuffer modelBuffer);
}
