/*
 * Checks whether a user-entered keyword, or a group of aliases, can be recognized by the local
 * keyword-spotting model. validate runs a format check first and loads the model tokens through
 * LocalKwsModelManager.prepare only if that check passes. validateGroup normalizes and splits a
 * line and validates each alias in turn. Both return a Result holding the support flag and a
 * normalized form.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.modules.shortvideo.record2.VoiceMarkerKeywordUtil;

import java.io.IOException;

public final class LocalKwsKeywordValidator {

    private LocalKwsKeywordValidator() {
    }

    @NonNull
    public static Result validate(@NonNull Context context, @NonNull String keyword) throws IOException {
        LocalKwsKeywordBuilder.KeywordValidationResult formatValidation = LocalKwsKeywordBuilder.validateKeywordFormat(keyword);
        // A format failure returns before the model is prepared, so it needs no model files.
        if (!formatValidation.supported) {
            return new Result(false, formatValidation.normalizedWord);
        }
        String normalizedKeyword = formatValidation.normalizedWord;
        LocalKwsKeywordBuilder.KeywordValidationResult result = LocalKwsKeywordBuilder.validateKeyword(
                LocalKwsModelManager.prepare(context.getApplicationContext()).tokens, normalizedKeyword);
        return new Result(result.supported, result.normalizedWord);
    }

    @NonNull
    public static Result validateGroup(@NonNull Context context, @NonNull String rawKeywordGroup) throws IOException {
        String normalizedGroup = VoiceMarkerKeywordUtil.normalizeKeywordLine(rawKeywordGroup);
        // A line that is empty after normalization is reported as unsupported, with an empty
        // keyword.
        if (normalizedGroup.isEmpty()) {
            return new Result(false, "");
        }
        // The first unsupported alias stops the loop, and its own Result is returned, so the
        // normalized keyword is that alias and not the group. Only full success returns the whole
        // normalized group.
        for (String alias : VoiceMarkerKeywordUtil.splitKeywords(normalizedGroup)) {
            Result result = validate(context, alias);
            if (!result.isSupported()) {
                return result;
            }
        }
        return new Result(true, normalizedGroup);
    }

    public static final class Result {
        private final boolean supported;
        @NonNull
        private final String normalizedKeyword;

        private Result(boolean supported, @NonNull String normalizedKeyword) {
            this.supported = supported;
            this.normalizedKeyword = normalizedKeyword;
        }

        public boolean isSupported() {
            return supported;
        }

        @NonNull
        public String getNormalizedKeyword() {
            return normalizedKeyword;
        }
    }

}
