/*
 * Maps the JSON body of a model lease into typed objects: the lease id and expiry, the model file
 * description, the crypto parameters and a risk assessment. Gson fills the fields by reflection,
 * using the @SerializedName keys where the JSON names differ from the Java ones, so the nested
 * classes need only getters. Everything is kept as received: nothing here parses the expiry,
 * decodes the strings or compares the hashes.
 */
package com.ellevan.abcplus.data.beans.securemodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A lease of the encrypted AI model, as the model licence server grants it.
 */
public class SecureModelLeaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson reads the JSON key lease_id into this field; a missing key leaves it null.
     */
    @SerializedName("lease_id")
    private String leaseId;
    /**
     * Stored as the raw string; a caller that compares it with the clock must parse it itself.
     */
    @SerializedName("expires_at")
    private String expiresAt;
    private SecureModelLeaseResponse.Model model;
    private SecureModelLeaseResponse.Crypto crypto;
    private SecureModelLeaseResponse.Risk risk;

    public SecureModelLeaseResponse() {
    }

    public String getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(String leaseId) {
        this.leaseId = leaseId;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public SecureModelLeaseResponse.Model getModel() {
        return model;
    }

    public void setModel(SecureModelLeaseResponse.Model model) {
        this.model = model;
    }

    public SecureModelLeaseResponse.Crypto getCrypto() {
        return crypto;
    }

    public void setCrypto(SecureModelLeaseResponse.Crypto crypto) {
        this.crypto = crypto;
    }

    public SecureModelLeaseResponse.Risk getRisk() {
        return risk;
    }

    public void setRisk(SecureModelLeaseResponse.Risk risk) {
        this.risk = risk;
    }

    /**
     * Has only getters, so its values can be set only by deserialization or reflection.
     */
    public static class Model implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String version;
        @SerializedName("cdn_url")
        private String cdnUrl;
        /**
         * A primitive long, so an absent size_bytes reads as 0 and cannot be told apart from a
         * real 0.
         */
        @SerializedName("size_bytes")
        private long sizeBytes;
        /**
         * Two digests are kept, under encrypted_sha256 and plain_sha256; both are plain strings
         * and neither is checked against anything in this class.
         */
        @SerializedName("encrypted_sha256")
        private String encryptedSha256;
        @SerializedName("plain_sha256")
        private String plainSha256;

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public String getCdnUrl() {
            return cdnUrl;
        }

        public long getSizeBytes() {
            return sizeBytes;
        }

        public String getEncryptedSha256() {
            return encryptedSha256;
        }

        public String getPlainSha256() {
            return plainSha256;
        }
    }

    /**
     * Holds the algorithm, key, iv and tag as strings exactly as received; none of them is decoded
     * or validated here.
     */
    public static class Crypto implements Serializable {
        private static final long serialVersionUID = 1L;

        private String algorithm;
        @SerializedName("key_base64")
        private String keyBase64;
        @SerializedName("iv_base64")
        private String ivBase64;
        @SerializedName("tag_base64")
        private String tagBase64;

        public String getAlgorithm() {
            return algorithm;
        }

        public String getKeyBase64() {
            return keyBase64;
        }

        public String getIvBase64() {
            return ivBase64;
        }

        public String getTagBase64() {
            return tagBase64;
        }
    }

    /**
     * reasons is null when the JSON has no reasons array, not an empty list, so code iterating it
     * needs a null check.
     */
    public static class Risk implements Serializable {
        private static final long serialVersionUID = 1L;

        private String level;
        private List<String> reasons;

        public String getLevel() {
            return level;
        }

        public List<String> getReasons() {
            return reasons;
        }
    }
}
