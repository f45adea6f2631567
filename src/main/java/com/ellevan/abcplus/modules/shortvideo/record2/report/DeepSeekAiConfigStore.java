/*
 * Persists the AI report's API key, base URL and model name in a private SharedPreferences file
 * behind a lazily created singleton. Each getter prefers a non-empty saved value and otherwise
 * falls back to a default. Base URLs pass through normalizeBaseUrl both when read and when saved.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.base.AppApplication;

/**
 * AI 战报配置：SharedPreferences 持久化 API Key、Base URL、模型名。
 */
public class DeepSeekAiConfigStore {

    public static final String PREFS_NAME = "deepseek_ai_report_config";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_MODEL = "model";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile DeepSeekAiConfigStore sInstance;
    public final SharedPreferences prefs;

    public DeepSeekAiConfigStore() {
        prefs = AppApplication.getAppInstance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DeepSeekAiConfigStore getInstance() {
        if (sInstance == null) {
            synchronized (DeepSeekAiConfigStore.class) {
                if (sInstance == null) {
                    sInstance = new DeepSeekAiConfigStore();
                }
            }
        }
        return sInstance;
    }

    public String getApiKey() {
        String saved = prefs.getString(KEY_API_KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        return "YOUR_DEEPSEEK_API_KEY";
    }

    /**
     * With no saved value, the system property chatmodel.base_url is used, and if that is unset,
     * the public DeepSeek endpoint.
     */
    public String getBaseUrl() {
        String saved = prefs.getString(KEY_BASE_URL, "");
        if (!TextUtils.isEmpty(saved)) {
            return normalizeBaseUrl(saved);
        }
        return normalizeBaseUrl(System.getProperty("chatmodel.base_url", "https://api.deepseek.com"));
    }

    public String getModel() {
        String saved = prefs.getString(KEY_MODEL, "");
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String buildDefault = "deepseek-chat";
        return TextUtils.isEmpty(buildDefault) ? "deepseek-chat" : buildDefault;
    }

    public boolean hasApiKey() {
        return !TextUtils.isEmpty(getApiKey());
    }

    /**
     * apply() updates the in-memory values at once, so getters see them immediately, and writes to
     * disk later. A blank model is stored as deepseek-chat.
     */
    public void saveConfig(@NonNull String apiKey, @NonNull String baseUrl, @NonNull String model) {
        prefs.edit()
                .putString(KEY_API_KEY, apiKey.trim())
                .putString(KEY_BASE_URL, normalizeBaseUrl(baseUrl))
                .putString(KEY_MODEL, TextUtils.isEmpty(model) ? "deepseek-chat" : model.trim())
                .apply();
    }

    public final String normalizeBaseUrl(String baseUrl) {
        String url;
        if (TextUtils.isEmpty(baseUrl)) {
            url = "https://api.deepseek.com";
        } else {
            url = baseUrl.trim();
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
