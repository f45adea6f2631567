/*
 * Immutable value for a pipeline identifier made of four strings: namespace, name, client library
 * name and version. equals, hashCode and toString all use the four fields in that same order.
 * equals compares against any PipelineId through its getters.
 */
package com.google.mlkit.acceleration.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

final class AutoValue_PipelineId extends PipelineId {

  public final String namespace;
  public final String name;
  public final String clientLibraryName;
  public final String clientLibraryVersion;

  // The last argument is an unused marker.
  public AutoValue_PipelineId(
      String namespace,
      String name,
      String clientLibraryName,
      String clientLibraryVersion,
      zze marker) {
    // There are no null checks here, so a null field makes equals and hashCode throw
    // NullPointerException.
    this.namespace = namespace;
    this.name = name;
    this.clientLibraryName = clientLibraryName;
    this.clientLibraryVersion = clientLibraryVersion;
  }

  @KeepForSdk
  @Override
  public String getClientLibraryName() {
    return clientLibraryName;
  }

  @KeepForSdk
  @Override
  public String getClientLibraryVersion() {
    return clientLibraryVersion;
  }

  @KeepForSdk
  @Override
  public String getName() {
    return name;
  }

  @KeepForSdk
  @Override
  public String getNamespace() {
    return namespace;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof PipelineId) {
      PipelineId that = (PipelineId) obj;
      // Uses field-by-field String.equals, so two ids match only when all four strings are equal,
      // with case counting.
      return this.namespace.equals(that.getNamespace())
          && this.name.equals(that.getName())
          && this.clientLibraryName.equals(that.getClientLibraryName())
          && this.clientLibraryVersion.equals(that.getClientLibraryVersion());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Same mix as the benchmark result class: multiply by 1000003, then XOR each field's String
    // hash, so the order of the fields changes the result.
    int h = 1;
    h *= 1000003;
    h ^= namespace.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= clientLibraryName.hashCode();
    h *= 1000003;
    h ^= clientLibraryVersion.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "PipelineId{"
        + "namespace=" + namespace
        + ", name=" + name
        + ", clientLibraryName=" + clientLibraryName
        + ", clientLibraryVersion=" + clientLibraryVersion
        + "}";
  }
}
