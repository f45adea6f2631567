/*
 * Builds the signed wss URL for a realtime recognition session. All parameters go into a TreeMap,
 * so they are joined in key order. That query, prefixed by the host and a path ending in the app
 * id, is signed with HMAC-SHA1 under the secret key. The Base64 signature is appended,
 * URL-encoded, as the last parameter. The same query string is both signed and sent, so any change
 * to a value or to key order affects both.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 腾讯实时语音识别鉴权签名。
 */
final class TencentAsrSigner {

    private static final String ENDPOINT = System.getProperty("tencent.asr.endpoint", "wss://asr.cloud.tencent.com");
    private static final String HOST = java.net.URI.create(ENDPOINT).getAuthority();
    private static final String PATH_PREFIX = "/asr/v2/";

    private TencentAsrSigner() {
    }

    /**
     * Joins entries as key=value separated by & in the map's key order; with urlEncodeValue false,
     * values are written unchanged.
     */
    @NonNull
    private static String buildCanonicalQuery(@NonNull TreeMap<String, String> params,
                                              boolean urlEncodeValue) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=');
            String value = entry.getValue();
            builder.append(urlEncodeValue ? urlEncode(value) : value);
        }
        return builder.toString();
    }

    /**
     * expired is timestampSeconds plus 3600, so 1000 gives 4600. hotword_list is omitted entirely
     * when empty, so neither the signature nor the URL carries an empty value.
     */
    @NonNull
    public static String buildWebSocketUrl(@NonNull TencentAsrConfig config,
                                           @NonNull String voiceId,
                                           long timestampSeconds,
                                           int nonce,
                                           @NonNull String hotwordList) throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("engine_model_type", config.getEngineModelType());
        params.put("expired", String.valueOf(timestampSeconds + 3600));
        params.put("filter_dirty", "0");
        params.put("filter_empty_result", "1");
        params.put("filter_modal", "0");
        params.put("filter_punc", "1");
        if (!TextUtils.isEmpty(hotwordList)) {
            params.put("hotword_list", hotwordList);
        }
        params.put("max_speak_time", "10000");
        params.put("needvad", "1");
        params.put("nonce", String.valueOf(nonce));
        params.put("secretid", config.getSecretId());
        params.put("timestamp", String.valueOf(timestampSeconds));
        params.put("vad_silence_time", "800");
        params.put("voice_format", "1");
        params.put("voice_id", voiceId);
        params.put("word_info", "0");

        String requestPath = PATH_PREFIX + config.getAppId();
        String signatureQuery = buildCanonicalQuery(params, false);
        // The signed text is host, path and query with no scheme prefix.
        String stringToSign = HOST + requestPath + "?" + signatureQuery;
        String signature = sign(stringToSign, config.getSecretKey());

        // Only the signature is encoded here, since Base64 output can contain +, / and =, which
        // would otherwise be misread inside a query.
        return ENDPOINT + requestPath + "?" + signatureQuery + "&signature=" + urlEncode(signature);
    }

    @NonNull
    private static String sign(@NonNull String stringToSign, @NonNull String secretKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] signatureBytes = mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise end up inside
        // the URL.
        return Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
    }

    @NonNull
    private static String urlEncode(@NonNull String value) {
        // UTF-8 is always available in Java, so the fallback of returning the raw value is only
        // reached on an unexpected failure.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception exception) {
            return value;
        }
    }
}
