/*
 * Holder for the inputs to segment commentary generation. Every text field starts as an empty
 * string, and fallbackText is the only nullable one. durationMs and maxChars default to zero.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AiCommentaryContext {
    @NonNull
    public String leadText = "";
    @NonNull
    public String scoreText = "";
    @NonNull
    public String rhythmText = "";
    @NonNull
    public String sceneText = "";
    @NonNull
    public String detailText = "";
    @NonNull
    public String contextText = "";
    /** 用户已写的文案 */
    @NonNull
    public String sourceText = "";
    @NonNull
    public String hintText = "";
    @Nullable
    public String fallbackText = "";
    /** 片段时长（毫秒） */
    public long durationMs;
    /** 解说字数上限 */
    public int maxChars;
}
