/*
 * Builds a TC3-HMAC-SHA256 `Authorization` header value for JSON POST requests to the TTS host.
 * The flow has four steps: canonical request, then string to sign, then a key derived through
 * date, service and `tc3_request`, then a hex HMAC signature. The caller must send the same
 * content type, host, body and timestamp that were signed, or the signature will not match.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tts;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class TencentCloudTc3Signer {
    private static final String HOST = java.net.URI.create(System.getProperty("tencentcloud.endpoint", "https://tts.tencentcloudapi.com")).getAuthority();
    private static final String SERVICE = "tts";
    private static final String ALGORITHM = "TC3-HMAC-SHA256";

    private TencentCloudTc3Signer() {
    }

    @NonNull
    public static String host() {
        return HOST;
    }

    @NonNull
    public static String version() {
        return "2019-08-23";
    }

    @NonNull
    public static String buildAuthorization(
            @NonNull TencentTtsConfig config,
            @NonNull String action,
            @NonNull String payload,
            long timestampSeconds) throws Exception {
        String date = utcDate(timestampSeconds);
        // Only these two headers are signed. They are lowercase, sorted and newline-terminated,
        // and must match the sent request byte for byte.
        String canonicalHeaders = "content-type:application/json; charset=utf-8\n"
                + "host:" + HOST + "\n";
        String signedHeaders = "content-type;host";
        String hashedPayload = sha256Hex(payload);
        // The lines are method, path "/", an empty query string, headers, a blank separator line,
        // signed header names, and the SHA-256 of the body.
        String canonicalRequest = "POST\n"
                + "/\n"
                + "\n"
                + canonicalHeaders
                + "\n"
                + signedHeaders
                + "\n"
                + hashedPayload;
        // The credential scope uses the UTC date of the same timestamp placed in the string to
        // sign; the two must agree.
        String credentialScope = date + "/" + SERVICE + "/tc3_request";
        String stringToSign = ALGORITHM
                + "\n"
                + timestampSeconds
                + "\n"
                + credentialScope
                + "\n"
                + sha256Hex(canonicalRequest);
        // The key chain runs secret → date → service → `tc3_request`, and the final key signs the
        // string to sign.
        byte[] secretDate = hmac256(("TC3" + config.getSecretKey()).getBytes(StandardCharsets.UTF_8), date);
        byte[] secretService = hmac256(secretDate, SERVICE);
        byte[] secretSigning = hmac256(secretService, "tc3_request");
        String signature = bytesToHex(hmac256(secretSigning, stringToSign));
        return ALGORITHM
                + " Credential="
                + config.getSecretId()
                + "/"
                + credentialScope
                + ", SignedHeaders="
                + signedHeaders
                + ", Signature="
                + signature;
    }

    @NonNull
    private static String sha256Hex(@NonNull String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(value.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(digest);
    }

    private static byte[] hmac256(byte[] key, @NonNull String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
    }

    @NonNull
    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            // `& 0xff` prevents sign extension, so byte -1 prints as "ff" rather than a negative
            // value.
            builder.append(String.format(Locale.US, "%02x", value & 0xff));
        }
        return builder.toString();
    }

    @NonNull
    private static String utcDate(long timestampSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // UTC is forced so the scope date doesn't depend on the device time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestampSeconds * 1000L));
    }
}
