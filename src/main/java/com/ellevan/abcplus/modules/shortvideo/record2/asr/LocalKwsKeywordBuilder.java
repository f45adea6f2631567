/*
 * Turns score, shot, serve, rally-end, ad, time, built-in query and marker command words into a
 * keyword file for a local keyword spotter. The file has one line per pronunciation:
 * space-separated pinyin tokens, an optional #threshold, and an @name that reports the match. Each
 * Chinese character takes its first pinyin4j reading with tone marks, and that reading is split
 * into initial and final tokens. prepareKeywordFile reads the token vocabulary, then has
 * buildKeywordEntries add command lines first and marker lines after them, dropping any line whose
 * tokens are not all in the vocabulary and collecting the rejected words; the file is rewritten
 * only when its bytes differ. validateKeyword and validateKeywordFormat run the same conversion
 * for a single word from settings.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.BasketballPlayerVoiceCommands;
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.TimeVoiceCommandUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceMarkerKeywordUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceScoreScenePolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 把本地命令词的中文转换为关键词文件所需的拼音音节行。
 *
 * <p>命令按字面匹配，不自动展开多音字或同义词。
 */
final class LocalKwsKeywordBuilder {
    private static final String TAG = "LocalKwsKeyword";
    private static final String TRACE_TAG = "LocalKwsTrace";

    /** 运行时关键词文件名。 */
    private static final String RUNTIME_KEYWORDS_FILE = "runtime_keywords.txt";

    /**
     * 标记关键词附加的阈值。
     */
    private static final float MARKER_KEYWORD_THRESHOLD = 0.25f;

    /**
     * 长命令附加的阈值。
     */
    private static final float LONG_COMMAND_KEYWORD_THRESHOLD = 0.3f;

    /**
     * 计分命令达到该字数时附加阈值。
     */
    private static final int LONG_COMMAND_MIN_CHARACTERS = 4;

    /**
     * Appended as #0.4 only to the shot-missed line; addShotResultEntries passes it to
     * addCommandEntries together with that keyword.
     */
    private static final float SHOT_MISSED_KEYWORD_THRESHOLD = 0.4f;

    /**
     * 始终加入的内置查询命令。
     */
    private static final String[] BUILT_IN_COMMANDS = {
            "比分",
            "几比几",
            "多少分"
    };

    /**
     * 单个命令词的校验结果。
     */
    public static final class KeywordValidationResult {
        /** 命令是否已经成功转换成本地 keywords 行。 */
        final boolean supported;
        /** 经过归一化清洗后的命令词文本。 */
        @NonNull
        final String normalizedWord;
        /** 最终写入 keywords 文件的行内容。 */
        @NonNull
        final String line;

        private KeywordValidationResult(boolean supported,
                                        @NonNull String normalizedWord,
                                        @NonNull String line) {
            this.supported = supported;
            this.normalizedWord = normalizedWord;
            this.line = line;
        }

        @NonNull
        public static KeywordValidationResult supported(@NonNull String normalizedWord,
                                                        @NonNull String line) {
            return new KeywordValidationResult(true, normalizedWord, line);
        }

        @NonNull
        public static KeywordValidationResult unsupported(@Nullable String normalizedWord) {
            // A null or empty word becomes an empty string and the line is always empty, so
            // callers can read both fields without null checks.
            return new KeywordValidationResult(false,
                    TextUtils.isEmpty(normalizedWord) ? "" : normalizedWord,
                    "");
        }
    }

    /**
     * 调用方需要的最终结果：
     * 1. {@link #file} 是生成的运行时 keywords 文件。
     * 2. {@link #skippedWords} 是当前模型词表不支持、因此被过滤掉的中文词。
     */
    public static final class PreparedKeywordFile {
        /**
         * Always runtime_keywords.txt inside the output directory, whether or not the content was
         * rewritten.
         */
        @NonNull
        final File file;
        /**
         * Words rejected while building, in first-seen order and without duplicates; ad commands
         * never appear here because their pass reports nothing.
         */
        @NonNull
        final List<String> skippedWords;
        /**
         * Newline-joined player stat alias lines from buildPlayerStatFallbackEntries; they are
         * filtered by the same vocabulary but are not written to the file, and the string is empty
         * when there are none.
         */
        @NonNull
        final String fallbackMarkerKeywords;

        public PreparedKeywordFile(@NonNull File file,
                                   @NonNull List<String> skippedWords,
                                   @NonNull String fallbackMarkerKeywords) {
            this.file = file;
            this.skippedWords = skippedWords;
            this.fallbackMarkerKeywords = fallbackMarkerKeywords;
        }
    }

    /**
     * 构建运行时关键词行：计分、投篮、发球、回合结束、广告命令以及标记关键词。
     * supportedTokens 为 null 时不按词表过滤。
     */
    @NonNull
    public static List<String> buildKeywordEntries(@NonNull LocalKwsKeywordConfig config,
                                                   @Nullable Set<String> supportedTokens,
                                                   @Nullable LinkedHashSet<String> skippedWords) {
        // 用户命令保留字面词，不自动展开多音字、同义词或播报词。
        Set<String> rawKeywords = new LinkedHashSet<>();
        // Marker groups go in first, so when a time phrase or built-in query repeats a group
        // string the set keeps one copy and it is treated as a marker group with its threshold.
        rawKeywords.addAll(config.getMarkerKeywordGroups());
        rawKeywords.addAll(TimeVoiceCommandUtil.COMMAND_PHRASES);
        rawKeywords.addAll(Arrays.asList(BUILT_IN_COMMANDS));
        // Command lines are collected before any marker line; insertion order becomes file order,
        // and the set drops exact duplicate lines.
        LinkedHashSet<String> keywordEntries = new LinkedHashSet<>();
        addVoiceScoreCommandEntries(config, keywordEntries, supportedTokens, skippedWords);
        if (config.areShotResultsEnabled()) {
            addShotResultEntries(config, keywordEntries, supportedTokens, skippedWords);
        }
        addServeCommandEntries(config, keywordEntries, supportedTokens, skippedWords);
        addRallyEndCommandEntries(config, keywordEntries, supportedTokens, skippedWords);
        addVoiceAdCommandEntries(config, keywordEntries, supportedTokens);
        // Marker phrases found in this set are dropped below and logged as skip_marker_alias,
        // counting as deliberately skipped rather than unsupported.
        Set<String> scorePrefixMarkerAliases = buildCommandPrefixMarkerAliases(config);
        // Only strings that are marker groups get the 0.25 threshold; time phrases and built-in
        // queries get a plain @ line.
        Set<String> longCommandMarkerWords = new HashSet<>(config.getMarkerKeywordGroups());
        // Computed once before the marker loop, so it holds the token bodies of command lines
        // only, not of marker lines added during the loop.
        Set<String> keywordBodies = new HashSet<>();
        for (String keywordEntry : keywordEntries) {
            keywordBodies.add(keywordBody(keywordEntry));
        }
        // A raw keyword may hold several phrases; the three counters decide, after all phrases are
        // processed, whether the keyword is reported as skipped.
        for (String keyword : rawKeywords) {
            String markerName = VoiceMarkerKeywordUtil.firstKeyword(keyword);
            int keywordAdded = 0;
            int keywordSupported = 0;
            int keywordSkipped = 0;
            for (String phrase : VoiceMarkerKeywordUtil.splitKeywords(keyword)) {
                String normalizedPhrase = normalizeKeywordWord(phrase);
                // Pure numbers are ignored without touching any counter, so a keyword made only of
                // numeric phrases ends up in skippedWords.
                if (isNumericOnlyWord(normalizedPhrase)) {
                    continue;
                }
                // Player stat aliases are rebuilt by buildPlayerStatFallbackEntries instead and
                // count here as deliberately skipped.
                if (isPlayerStatFallbackAlias(config, normalizedPhrase)) {
                    keywordSkipped++;
                    continue;
                }
                // In ball sports a phrase that already matches a player command is left to the
                // player command lines.
                if (VoiceScoreScenePolicy.isBallSport(config.getSportScene())
                        && BasketballPlayerVoiceCommands.matchesSportCommand(
                        normalizedPhrase, config.getPlayerNames(), config.getSportScene())) {
                    keywordSkipped++;
                    continue;
                }
                if (scorePrefixMarkerAliases.contains(normalizedPhrase)) {
                    keywordSkipped++;
                    Log.i(TRACE_TAG, "stage=keywords action=skip_marker_alias"
                            + " word=" + markerName
                            + " alias=" + normalizedPhrase
                            + " reason=score_command_prefix");
                    continue;
                }
                List<KeywordEntry> variants = buildKeywordEntriesForWord(normalizedPhrase);
                for (KeywordEntry variant : variants) {
                    // supportedTokens is null for buildKeywordPayload, which keeps every variant.
                    if (supportedTokens != null && !supportedTokens.containsAll(variant.tokens)) {
                        Log.w(TRACE_TAG, "stage=keywords action=skip_variant"
                                + " word=" + variant.word
                                + " group=" + markerName
                                + " phrase=" + variant.phrase
                                + " reason=unsupported_token"
                                + " tokens=" + variant.tokens);
                        continue;
                    }
                    // Counted as supported even when the next check drops it as a duplicate sound,
                    // so such a keyword is not reported as skipped.
                    keywordSupported++;
                    // 与命令词发音相同的标记别名不再重复加入。
                    if (keywordBodies.contains(TextUtils.join(" ", variant.tokens))) {
                        continue;
                    }
                    // keyword is the whole raw group string, not the phrase, so every phrase of a
                    // marker group gets #0.25.
                    KeywordEntry markerVariant = longCommandMarkerWords.contains(keyword)
                            ? variant.withMarkerName(markerName, MARKER_KEYWORD_THRESHOLD)
                            : variant.withMarkerName(markerName);
                    // add returns false for a line already present, for example when another group
                    // yields the same tokens and name.
                    if (keywordEntries.add(markerVariant.line)) {
                        keywordAdded++;
                    }
                }
            }
            // A keyword lands in skippedWords only when no phrase was added, none passed the
            // vocabulary and none was excluded on purpose; a group whose single phrase contains an
            // ASCII letter yields no variant and is reported under its first keyword.
            if (keywordAdded > 0) {
                continue;
            }
            if (keywordSupported > 0) {
                continue;
            }
            if (keywordSkipped > 0) {
                continue;
            }
            addSkippedWord(skippedWords, markerName);
        }
        Log.i(TRACE_TAG, "stage=keywords action=build"
                + " sourceWords=" + rawKeywords.size()
                + " validEntries=" + keywordEntries.size()
                + " words=" + rawKeywords);
        // Returned as a copy in insertion order: score commands, player commands, shot results,
        // serve, rally end, ad commands, then marker lines.
        return new ArrayList<>(keywordEntries);
    }

    @NonNull
    private static List<KeywordEntry> buildKeywordEntriesForWord(@Nullable String rawWord) {
        // Normalizes again so callers may pass raw text; empty and purely numeric words give an
        // empty list, never null.
        String normalizedWord = normalizeKeywordWord(rawWord);
        if (TextUtils.isEmpty(normalizedWord)) {
            return new ArrayList<>();
        }
        if (isNumericOnlyWord(normalizedWord)) {
            return new ArrayList<>();
        }
        // Holds only the word itself, so at most one entry comes back.
        LinkedHashSet<String> phrases = buildPronunciationPhrases(normalizedWord);
        List<KeywordEntry> entries = new ArrayList<>();
        for (String phrase : phrases) {
            KeywordEntry entry = buildKeywordEntryForPhrase(normalizedWord, phrase);
            // The entry is null when any character has no pinyin, which drops the whole phrase.
            if (entry == null || TextUtils.isEmpty(entry.line)) {
                continue;
            }
            entries.add(entry);
        }
        return entries;
    }

    @Nullable
    private static KeywordEntry buildKeywordEntryForPhrase(@NonNull String normalizedWord,
                                                           @NonNull String phrase) {
        // Walks the phrase one char at a time; each Chinese character adds one or two tokens, for
        // example zhòng becomes zh and òng.
        List<String> tokens = new ArrayList<>();
        for (int index = 0; index < phrase.length(); index++) {
            char ch = phrase.charAt(index);
            if (Character.isWhitespace(ch)) {
                continue;
            }
            String syllable = toMarkedPinyin(ch);
            // 中 right after 不 is forced to zhòng because toMarkedPinyin always returns the first
            // reading; in any other position 中 keeps that first reading.
            if (ch == '中' && index > 0 && phrase.charAt(index - 1) == '不') {
                syllable = "zhòng";
            }
            // One unconvertible character, such as an ASCII digit or letter, rejects the whole
            // phrase instead of leaving a gap in the tokens.
            if (TextUtils.isEmpty(syllable)) {
                Log.w(TAG, "skip unsupported kws keyword: " + normalizedWord);
                Log.w(TRACE_TAG, "stage=keywords action=skip"
                        + " word=" + normalizedWord
                        + " phrase=" + phrase
                        + " reason=unsupported_char");
                return null;
            }
            splitPinyinSyllable(syllable, tokens);
        }
        // A phrase made only of whitespace yields no tokens and therefore no entry.
        if (tokens.isEmpty()) {
            return null;
        }
        // The default line names the normalized word after @; the with* methods rebuild it with
        // another name or a threshold.
        return new KeywordEntry(
                normalizedWord,
                phrase,
                tokens,
                TextUtils.join(" ", tokens) + " @" + normalizedWord);
    }

    /**
     * 生成不按词表过滤的全部关键词行。
     *
     * @param context 运行时上下文。
     * @return 以换行分隔的 keywords 文本。
     */
    @NonNull
    public static String buildKeywordPayload(@NonNull Context context) {
        // Uses no vocabulary and no skipped list, so every convertible line is kept and rejections
        // are not reported.
        return TextUtils.join("\n", buildKeywordEntries(LocalKwsKeywordConfig.fromContext(context), null, null));
    }

    /**
     * Rebuilds only the marker phrases that the main pass skipped as player stat aliases, each as
     * a #0.25 line under its group's first keyword; a null vocabulary keeps all of them.
     */
    public static List<String> buildPlayerStatFallbackEntries(LocalKwsKeywordConfig config, Set<String> supportedTokens) {
        LinkedHashSet<String> entries = new LinkedHashSet<>();
        for (String keyword : config.getMarkerKeywordGroups()) {
            String markerName = VoiceMarkerKeywordUtil.firstKeyword(keyword);
            for (String phrase : VoiceMarkerKeywordUtil.splitKeywords(keyword)) {
                if (!isPlayerStatFallbackAlias(config, normalizeKeywordWord(phrase))) {
                    continue;
                }
                // Takes the raw phrase, since buildKeywordEntriesForWord normalizes it itself.
                for (KeywordEntry entry : buildKeywordEntriesForWord(phrase)) {
                    if (supportedTokens != null && !supportedTokens.containsAll(entry.tokens)) {
                        continue;
                    }
                    entries.add(entry.withMarkerName(markerName, MARKER_KEYWORD_THRESHOLD).line);
                }
            }
        }
        return new ArrayList<>(entries);
    }

    /**
     * True only in a ball sport with at least one player name, and only when the alias is itself
     * one of the scene's player command suffixes; the alias is expected to be normalized already.
     */
    public static boolean isPlayerStatFallbackAlias(LocalKwsKeywordConfig config, String alias) {
        return VoiceScoreScenePolicy.isBallSport(config.getSportScene())
                && !config.getPlayerNames().isEmpty()
                && BasketballPlayerVoiceCommands.getCommandsForScene(config.getSportScene()).containsKey(alias);
    }

    /**
     * Returns a one-element set holding the word, so no polyphone or synonym variants are
     * produced.
     */
    @NonNull
    private static LinkedHashSet<String> buildPronunciationPhrases(@NonNull String normalizedWord) {
        LinkedHashSet<String> phrases = new LinkedHashSet<>();
        phrases.add(normalizedWord);
        return phrases;
    }

    /** 去掉关键词行末尾的阈值与标记名部分，只保留 token 序列。 */
    @NonNull
    private static String keywordBody(@NonNull String line) {
        // The threshold marker is searched first because it comes before the name; for a b #0.3 @x
        // the body is a b, and a line with only @ is cut at the @.
        int hotwordMarker = line.indexOf(" #");
        if (hotwordMarker < 0) {
            hotwordMarker = line.indexOf(" @");
        }
        return hotwordMarker >= 0 ? line.substring(0, hotwordMarker) : line;
    }

    /**
     * Empty input is not numeric, so callers treat it as an ordinary word.
     */
    private static boolean isNumericOnlyWord(@Nullable String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        for (int index = 0; index < word.length(); index++) {
            char ch = word.charAt(index);
            // ASCII digits and the listed Chinese numeral characters count; 三十 and 12 are numeric,
            // while 三分 is not because of 分.
            if (!((ch >= '0' && ch <= '9') || "零一二三四五六七八九十百千万两幺〇".indexOf(ch) >= 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取词表文件，取每行第一个字段作为 token。
     *
     * @param vocabularyFile 词表文件。
     * @return 词表中的 token 集合。
     */
    @NonNull
    private static Set<String> readTokenVocabulary(@NonNull File vocabularyFile) throws IOException {
        HashSet<String> tokens = new HashSet<>();
        // Read as UTF-8 so tone-marked tokens compare equal to the ones built here.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(vocabularyFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String token = line.trim();
                if (TextUtils.isEmpty(token)) {
                    continue;
                }
                // Only the part before the first space is kept, so a line ab 12 adds ab; tabs are
                // not separators, so a tab-separated line is kept whole after trimming.
                int firstWhitespace = token.indexOf(' ');
                if (firstWhitespace > 0) {
                    token = token.substring(0, firstWhitespace);
                }
                if (!TextUtils.isEmpty(token)) {
                    tokens.add(token);
                }
            }
        }
        Log.i(TRACE_TAG, "stage=keywords action=load_tokens"
                + " file=" + vocabularyFile.getAbsolutePath()
                + " count=" + tokens.size());
        return tokens;
    }

    /**
     * Overload without a threshold word, so no line receives withThreshold.
     */
    private static void addCommandEntries(@NonNull LinkedHashSet<String> keywordEntries,
                                          @Nullable Set<String> supportedTokens,
                                          @NonNull Set<String> words,
                                          @NonNull String traceScope,
                                          @Nullable LinkedHashSet<String> skippedWords) {
        addCommandEntries(keywordEntries, supportedTokens, words, traceScope, skippedWords, null, 0f);
    }

    private static void addCommandEntries(@NonNull LinkedHashSet<String> keywordEntries,
                                          @Nullable Set<String> supportedTokens,
                                          @NonNull Set<String> words,
                                          @NonNull String traceScope,
                                          @Nullable LinkedHashSet<String> skippedWords,
                                          @Nullable String thresholdWord,
                                          float threshold) {
        // Counts only lines new to the set, for the trace log.
        int added = 0;
        for (String word : words) {
            // Commands are converted literally; an unconvertible word is reported as skipped.
            KeywordEntry entry = buildKeywordEntryForPhrase(word, word);
            if (entry == null) {
                addSkippedWord(skippedWords, word);
                continue;
            }
            // A word needing any token outside the vocabulary is reported in skippedWords and gets
            // no line at all.
            if (supportedTokens != null && !supportedTokens.containsAll(entry.tokens)) {
                Log.w(TRACE_TAG, "stage=keywords action=skip_" + traceScope
                        + " phrase=" + word
                        + " reason=unsupported_token"
                        + " tokens=" + entry.tokens);
                addSkippedWord(skippedWords, word);
                continue;
            }
            // Score and player commands use scoreCommandLine, so commands of four or more
            // characters carry #0.3; the threshold word takes precedence over this rule, and other
            // scopes get the plain @word line.
            boolean number = TextUtils.equals(traceScope, "score_command")
                    || TextUtils.equals(traceScope, "player_command");
            String line = TextUtils.equals(word, thresholdWord)
                    ? entry.withThreshold(threshold).line
                    : number ? scoreCommandLine(entry.tokens, word) : entry.line;
            if (keywordEntries.add(line)) {
                added++;
            }
            // For score and player commands ending in 分 the extra readings are added; the first
            // one equals the line above, so re-adding it is a no-op in the set. These variants are
            // filtered silently and never make the word skipped.
            if (number && word.endsWith("分")) {
                for (KeywordEntry pronunciation : buildScorePronunciations(word, word)) {
                    if (supportedTokens != null && !supportedTokens.containsAll(pronunciation.tokens)) continue;
                    if (keywordEntries.add(scoreCommandLine(pronunciation.tokens, word))) added++;
                }
            }
        }
        Log.i(TRACE_TAG, "stage=keywords action=add_" + traceScope + " added=" + added);
    }

    private static void addPlayerCommandEntries(LinkedHashSet<String> keywordEntries,
                                                Set<String> supportedTokens,
                                                Map<String, LinkedHashSet<String>> commands,
                                                LinkedHashSet<String> skippedWords) {
        // Names that cannot be converted are left out here and get no tone variants, though their
        // commands are still tried below.
        Map<String, KeywordEntry> nameEntries = new LinkedHashMap<>();
        for (String name : commands.keySet()) {
            KeywordEntry entry = buildKeywordEntryForPhrase(name, name);
            if (entry == null) {
                continue;
            }
            nameEntries.put(name, entry);
        }
        // Tone variants are built only when a vocabulary is given; with null the player commands
        // get exact lines only.
        PlayerNameToneVariants buttonDynamicNameEntries =
                supportedTokens == null ? null : new PlayerNameToneVariants(supportedTokens);
        for (Map.Entry<String, LinkedHashSet<String>> entry : commands.entrySet()) {
            String name = entry.getKey();
            // Exact lines for this player's commands come first, with normal skip reporting.
            addCommandEntries(keywordEntries, supportedTokens, entry.getValue(),
                    "player_command", skippedWords);
            KeywordEntry nameEntry = nameEntries.get(name);
            if (buttonDynamicNameEntries == null || nameEntry == null) {
                continue;
            }
            // An empty result means no variant lines for this player; the exact lines added above
            // remain.
            List<List<String>> nameVariants = buttonDynamicNameEntries.expand(nameEntry.tokens);
            if (nameVariants.isEmpty()) {
                Log.w(TRACE_TAG, "stage=keywords action=player_tone_exact_only"
                        + " name=" + name
                        + " reason=variant_budget");
                continue;
            }
            int buttonDynamicIndex = 0;
            for (String buttonText : entry.getValue()) {
                // Every command was built in addVoiceScoreCommandEntries as the player name plus a
                // suffix, so cutting name.length() characters leaves the suffix, such as 加一 or 三分.
                String suffix = buttonText.substring(name.length());
                // Suffix readings carry the full button text as their word, so erhua forms are
                // added for commands ending in 分.
                List<KeywordEntry> suffixEntries = buildScorePronunciations(buttonText, suffix);
                for (KeywordEntry suffixEntry : suffixEntries) {
                    // supportedTokens is non-null here because the variant builder exists only
                    // when a vocabulary was given.
                    if (!supportedTokens.containsAll(suffixEntry.tokens)) {
                        continue;
                    }
                    for (List<String> variant : nameVariants) {
                        List<String> tokens = new ArrayList<>(variant);
                        tokens.addAll(suffixEntry.tokens);
                        // Each name variant is joined to each suffix reading, so the line count
                        // grows as name variants times suffix readings; the @ name is the full
                        // command text, and commands of four or more characters get #0.3.
                        if (keywordEntries.add(scoreCommandLine(tokens, buttonText))) {
                            buttonDynamicIndex++;
                        }
                    }
                }
            }
            Log.i(TRACE_TAG, "stage=keywords action=player_tone_variants"
                    + " name=" + name
                    + " pronunciations=" + nameVariants.size()
                    + " added=" + buttonDynamicIndex);
        }
    }

    /**
     * Uses the scene string basketball for callers that have no scene.
     */
    public static void addTeamScoreCommands(@NonNull LinkedHashSet<String> target,
                                            @Nullable String prefix) {
        addTeamScoreCommands(target, prefix, "basketball");
    }

    public static void addTeamScoreCommands(@NonNull Collection<String> target,
                                            @Nullable String prefix,
                                            @Nullable String sportScene) {
        // A null or empty prefix adds nothing.
        if (prefix == null || prefix.isEmpty()) {
            return;
        }
        // For a prefix P the target gains P加一, P一分, P加二, P两分, P二分, P加三 and P三分, plus P罚球 for
        // basketball, P进球 and P得分 for football, and always P减一, P减二 and P减三; with a Set target,
        // repeats collapse.
        addPositiveTeamScoreCommands(target, prefix, sportScene);
        String normalizedScene = SportSceneUtil.normalizeSportScene(sportScene);
        if ("football".equals(normalizedScene)) {
            target.add(prefix + "进球");
            target.add(prefix + "得分");
        }
        target.add(prefix + "减一");
        target.add(prefix + "减二");
        target.add(prefix + "减三");
    }

    private static void addPositiveTeamScoreCommands(@NonNull Collection<String> target,
                                                     @NonNull String prefix,
                                                     @Nullable String sportScene) {
        // Scores 1 to 3 each get the 加 form plus a spoken score form; 2 gets both the 两 and 二
        // spellings.
        for (int i = 1; i <= 3; i++) {
            String base = scoreToChinese(i);
            target.add(prefix + "加" + base);
            if (i == 1) {
                target.add(prefix + "一分");
                if (VoiceScoreScenePolicy.isBasketball(sportScene)) {
                    target.add(prefix + "罚球");
                }
            } else if (i == 2) {
                target.add(prefix + "两分");
                target.add(prefix + "二分");
            } else {
                target.add(prefix + "三分");
            }
        }
    }

    @NonNull
    private static String scoreToChinese(int score) {
        // Only 2 and 3 are mapped; every other value, including 0 or 4, falls back to 一.
        if (score == 2) {
            return "二";
        }
        if (score == 3) {
            return "三";
        }
        return "一";
    }

    /** 以“分”结尾的命令额外生成儿化读法，以及末音节读作 er 的变体。 */
    private static List<KeywordEntry> buildScorePronunciations(String original, String phrase) {
        // original is the full command used as the @ name, and phrase is the text actually
        // converted; for player variants phrase is only the suffix.
        List<KeywordEntry> pronunciations = new ArrayList<>();
        KeywordEntry primary = buildKeywordEntryForPhrase(original, phrase);
        if (primary != null) {
            pronunciations.add(primary);
        }
        // Keyed on original, not phrase: for a command ending in 分 the list holds the plain
        // reading, the reading of phrase plus 儿, and that reading again with its last token
        // replaced by er.
        if (original.endsWith("分")) {
            KeywordEntry erhua = buildKeywordEntryForPhrase(original, phrase + "儿");
            if (erhua != null) {
                pronunciations.add(erhua);
                List<String> tokens = new ArrayList<>(erhua.tokens);
                // A non-null entry always has at least one token, so size() - 1 is a valid index.
                tokens.set(tokens.size() - 1, "er");
                pronunciations.add(new KeywordEntry(original, phrase + "儿",
                        tokens, TextUtils.join(" ", tokens) + " @" + original));
            }
        }
        return pronunciations;
    }

    private static void addVoiceScoreCommandEntries(@NonNull LocalKwsKeywordConfig config,
                                                    @NonNull LinkedHashSet<String> keywordEntries,
                                                    @Nullable Set<String> supportedTokens,
                                                    @Nullable LinkedHashSet<String> skippedWords) {
        // Team commands are built only outside player score mode; connected device prefixes are
        // added in both modes.
        LinkedHashSet<String> scoreCommands = new LinkedHashSet<>();
        if (!config.isPlayerScoreMode()) {
            addTeamScoreCommands(scoreCommands, "主", config.getSportScene());
            addTeamScoreCommands(scoreCommands, "客", config.getSportScene());

            for (String prefix : config.getTeamScorePrefixes(true)) {
                addTeamScoreCommands(scoreCommands, prefix, config.getSportScene());
            }
            for (String prefix : config.getTeamScorePrefixes(false)) {
                addTeamScoreCommands(scoreCommands, prefix, config.getSportScene());
            }
        }
        for (String prefix : config.getConnectedScoreDevicePrefixes()) {
            addTeamScoreCommands(scoreCommands, prefix, config.getSportScene());
        }
        // Only ball sports get per-player commands; each normalized player name maps to its
        // team-style commands plus the scene's stat suffixes.
        LinkedHashMap<String, LinkedHashSet<String>> playerCommands = new LinkedHashMap<>();
        if (VoiceScoreScenePolicy.isBallSport(config.getSportScene())) {
            for (String rawName : config.getPlayerNames()) {
                String playerName = normalizeKeywordWord(rawName);
                if (TextUtils.isEmpty(playerName)) {
                    continue;
                }
                LinkedHashSet<String> commands = new LinkedHashSet<>();
                addTeamScoreCommands(commands, playerName, config.getSportScene());
                for (String suffix : BasketballPlayerVoiceCommands.getCommandsForScene(config.getSportScene()).keySet()) {
                    commands.add(playerName + suffix);
                }
                playerCommands.put(playerName, commands);
            }
        }
        // Removing the player strings from the team set keeps each such text under player handling
        // only, for instance when a player name equals a team prefix.
        for (LinkedHashSet<String> commands : playerCommands.values()) {
            scoreCommands.removeAll(commands);
        }
        // The undo keyword is added last and converted like a score command, so it gets #0.3 when
        // it has four or more characters.
        scoreCommands.add(config.getScoreUndoKeyword());
        // Team score lines are added before player lines, so they come first in the file.
        addCommandEntries(keywordEntries, supportedTokens, scoreCommands, "score_command", skippedWords);
        addPlayerCommandEntries(keywordEntries, supportedTokens, playerCommands, skippedWords);
    }

    private static void addServeCommandEntries(@NonNull LocalKwsKeywordConfig config,
                                               @NonNull LinkedHashSet<String> keywordEntries,
                                               @Nullable Set<String> supportedTokens,
                                               @Nullable LinkedHashSet<String> skippedWords) {
        // With no serve command configured, no line is added and nothing is reported as skipped.
        if (TextUtils.isEmpty(config.getServeCommand())) return;
        LinkedHashSet<String> command = new LinkedHashSet<>();
        command.add(config.getServeCommand());
        addCommandEntries(keywordEntries, supportedTokens, command, "serve_command", skippedWords);
    }

    private static void addRallyEndCommandEntries(@NonNull LocalKwsKeywordConfig config,
                                                  @NonNull LinkedHashSet<String> keywordEntries,
                                                  @Nullable Set<String> supportedTokens,
                                                  @Nullable LinkedHashSet<String> skippedWords) {
        // Same rule as the serve command: empty config adds nothing.
        if (TextUtils.isEmpty(config.getRallyEndCommand())) return;
        LinkedHashSet<String> command = new LinkedHashSet<>();
        command.add(config.getRallyEndCommand());
        addCommandEntries(keywordEntries, supportedTokens, command, "rally_end_command", skippedWords);
    }

    private static void addShotResultEntries(@NonNull LocalKwsKeywordConfig config,
                                             @NonNull LinkedHashSet<String> keywordEntries,
                                             @Nullable Set<String> supportedTokens,
                                             @Nullable LinkedHashSet<String> skippedWords) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        // If the two keywords are equal, the set keeps one and that one gets the threshold; the
        // made keyword otherwise gets a plain @word line.
        commands.add(config.getShotMadeKeyword());
        commands.add(config.getShotMissedKeyword());
        // 只给未命中关键词附加阈值。
        addCommandEntries(keywordEntries, supportedTokens, commands, "shot_command", skippedWords,
                config.getShotMissedKeyword(), SHOT_MISSED_KEYWORD_THRESHOLD);
    }

    private static void addVoiceAdCommandEntries(@NonNull LocalKwsKeywordConfig config,
                                                 @NonNull LinkedHashSet<String> keywordEntries,
                                                 @Nullable Set<String> supportedTokens) {
        LinkedHashSet<String> adCommands = new LinkedHashSet<>();
        for (String adCommand : config.getAdCommands()) {
            adCommands.add(adCommand);
        }
        // A null skipped list means unsupported ad commands are dropped without being reported to
        // the caller.
        addCommandEntries(keywordEntries, supportedTokens, adCommands, "ad_command", null);
    }

    /**
     * 收集与计分命令前缀（及未命中关键词）相同的标记别名，构建标记关键词时跳过它们。
     */
    @NonNull
    private static Set<String> buildCommandPrefixMarkerAliases(@NonNull LocalKwsKeywordConfig config) {
        // Used only by buildKeywordEntries, which checks each normalized marker phrase against
        // this set.
        LinkedHashSet<String> aliases = new LinkedHashSet<>();
        aliases.addAll(config.getTeamScorePrefixes(true));
        aliases.addAll(config.getTeamScorePrefixes(false));
        aliases.addAll(config.getConnectedScoreDevicePrefixes());
        // The shot-missed word is excluded only when shot results are enabled, the same condition
        // under which its command line is built.
        if (config.areShotResultsEnabled()) {
            aliases.add(normalizeKeywordWord(config.getShotMissedKeyword()));
        }
        return aliases;
    }

    private static void splitPinyinSyllable(@NonNull String syllable,
                                            @NonNull List<String> target) {
        // The first match wins, so INITIALS order decides; shàng gives sh and àng, and since y and
        // w count too, yī gives y and ī. A syllable with no listed initial, or one equal to an
        // initial, stays one token.
        for (String initial : INITIALS) {
            if (syllable.startsWith(initial) && syllable.length() > initial.length()) {
                target.add(initial);
                target.add(syllable.substring(initial.length()));
                return;
            }
        }
        target.add(syllable);
    }

    private static String scoreCommandLine(@NonNull List<String> tokens,
                                           @NonNull String original) {
        // 达到最小长度的命令附加阈值。
        String exactPhraseTokenScore = "";
        // For example 主加一 has three characters and gets no threshold, while a two-character prefix
        // plus 加一 has four and does.
        if (original.length() >= LONG_COMMAND_MIN_CHARACTERS) {
            exactPhraseTokenScore = " #0.3";
        }
        return TextUtils.join(" ", tokens) + exactPhraseTokenScore + " @" + original;
    }

    private static void addSkippedWord(@Nullable LinkedHashSet<String> skippedWords,
                                       @Nullable String word) {
        if (skippedWords == null || TextUtils.isEmpty(word)) {
            return;
        }
        // Trimmed before adding; the set keeps first-seen order without duplicates.
        String normalized = word.trim();
        if (!TextUtils.isEmpty(normalized)) {
            skippedWords.add(normalized);
        }
    }

    /**
     * 把设置页里的中文命令词规范化成可稳定参与匹配的文本：
     * 1. 去掉首尾空白与中间空白。
     * 2. 将全角数字转换成 ASCII 数字。
     */
    @NonNull
    private static String normalizeKeywordWord(@Nullable String rawWord) {
        if (TextUtils.isEmpty(rawWord)) {
            return "";
        }
        StringBuilder normalized = new StringBuilder();
        // All whitespace, inner whitespace included, is removed before the digit pass, so 主 加１
        // becomes 主加1.
        String trimmed = rawWord.trim().replaceAll("\\s+", "");
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            // Full-width digits map by offset to ASCII digits; other characters, full-width
            // letters included, are kept as they are.
            if (ch >= '０' && ch <= '９') {
                normalized.append((char) (ch - '０' + '0'));
            } else {
                normalized.append(ch);
            }
        }
        return normalized.toString();
    }

    @Nullable
    private static String toMarkedPinyin(char ch) {
        // Anything at or below 0x80, such as ASCII letters, digits and punctuation, has no pinyin
        // here, which rejects the whole phrase.
        if (ch <= 0x80) {
            return null;
        }
        try {
            // Lowercase, tone marks and ü as a Unicode letter, so tokens look like zhòng rather
            // than zhong4.
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
            format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            if (pinyinArray == null || pinyinArray.length == 0) {
                return null;
            }
            // Only the first reading of a polyphonic character is used; the 不中 case in
            // buildKeywordEntryForPhrase is the one override.
            String pinyin = pinyinArray[0];
            if (TextUtils.isEmpty(pinyin)) {
                return null;
            }
            return normalizeToneMarks(pinyin).toLowerCase(Locale.US);
        } catch (Throwable e) {
            Log.w(TAG, "pinyin convert failed: " + ch, e);
            return null;
        }
    }

    /** 把带短音符的字母替换为拼音第三声使用的抑扬符字母。 */
    @NonNull
    private static String normalizeToneMarks(@NonNull String input) {
        // Composing first turns a base letter plus a combining breve into one char, so the
        // replacements below can match it.
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFC);
        normalized = normalized.replace('ă', 'ǎ')
                .replace('ĕ', 'ě')
                .replace('ĭ', 'ǐ')
                .replace('ŏ', 'ǒ')
                .replace('ŭ', 'ǔ')
                .replace('Ă', 'Ǎ')
                .replace('Ĕ', 'Ě')
                .replace('Ĭ', 'Ǐ')
                .replace('Ŏ', 'Ǒ')
                .replace('Ŭ', 'Ǔ');
        return Normalizer.normalize(normalized, Normalizer.Form.NFC);
    }

    /**
     * 选择拼音初声母的顺序：
     * 1. 更长的组合必须排在前面，才能优先命中 zh/ch/sh。
     * 2. 如果只写单字母，会把 zh/ch/sh 这类双字母声母错误拆开。
     */
    private static final String[] INITIALS = {
            "zh", "ch", "sh",
            "b", "p", "m", "f",
            "d", "t", "n", "l",
            "g", "k", "h",
            "j", "q", "x",
            "r", "z", "c", "s",
            "y", "w"
    };

    /**
     * 一条关键词：原词、发音短语、拼音 token 以及最终的关键词行。
     */
    public static final class KeywordEntry {
        /**
         * Normalized source word, used as the default @ name.
         */
        @NonNull
        final String word;
        /**
         * Text actually converted to pinyin; it differs from word for erhua forms and player
         * suffixes.
         */
        @NonNull
        final String phrase;
        /**
         * Initial and final tokens in order; compared against the vocabulary and joined to form
         * the line.
         */
        @NonNull
        final List<String> tokens;
        @NonNull
        final String line;

        public KeywordEntry(@NonNull String word,
                            @NonNull String phrase,
                            @NonNull List<String> tokens,
                            @NonNull String line) {
            this.word = word;
            this.phrase = phrase;
            this.tokens = tokens;
            this.line = line;
        }

        /**
         * Keeps the tokens and swaps the @ name, dropping any threshold.
         */
        @NonNull
        public KeywordEntry withMarkerName(@NonNull String markerName) {
            return new KeywordEntry(word, phrase, tokens,
                    TextUtils.join(" ", tokens) + " @" + markerName);
        }

        /**
         * The threshold is printed with Java float formatting, so 0.4f appears as #0.4 and 0.25f
         * as #0.25.
         */
        @NonNull
        public KeywordEntry withThreshold(float threshold) {
            return new KeywordEntry(word, phrase, tokens,
                    TextUtils.join(" ", tokens) + " #" + threshold + " @" + word);
        }

        /**
         * Used for marker lines that need both a group name and a threshold.
         */
        @NonNull
        public KeywordEntry withMarkerName(@NonNull String markerName, float threshold) {
            return new KeywordEntry(word, phrase, tokens,
                    TextUtils.join(" ", tokens) + " #" + threshold + " @" + markerName);
        }
    }

    /**
     * 用上下文中的配置生成运行时关键词文件。
     */
    @NonNull
    public static PreparedKeywordFile prepareKeywordFile(@NonNull Context context,
                                                  @NonNull File outputDir,
                                                  @NonNull File tokenVocabularyFile) throws IOException {
        // Loads the configuration from the context and delegates.
        return prepareKeywordFile(context, outputDir, tokenVocabularyFile,
                LocalKwsKeywordConfig.fromContext(context));
    }

    @NonNull
    public static PreparedKeywordFile prepareKeywordFile(@NonNull Context context,
                                                         @NonNull File outputDir,
                                                         @NonNull File tokenVocabularyFile,
                                                         @NonNull LocalKwsKeywordConfig config)
            throws IOException {
        // Reading the vocabulary first means a missing or unreadable file fails with IOException
        // before anything is built or written.
        Set<String> supportedTokens = readTokenVocabulary(tokenVocabularyFile);
        LinkedHashSet<String> skippedWords = new LinkedHashSet<>();
        List<String> validEntries = buildKeywordEntries(config, supportedTokens, skippedWords);
        // Fallback lines are built against the same vocabulary but kept out of the file.
        String fallbackMarkerKeywords = TextUtils.join("\n", buildPlayerStatFallbackEntries(config, supportedTokens));
        // An empty entry list throws instead of writing, leaving any previous file untouched.
        if (validEntries.isEmpty()) {
            Log.w(TRACE_TAG, "stage=keywords action=prepare_failed reason=empty_valid_entries");
            throw new IOException("本地语音关键词为空");
        }
        // Lines are joined with newlines and a trailing newline is added; writeIfChanged skips the
        // write when the bytes already match.
        String payload = TextUtils.join("\n", validEntries) + "\n";
        File outputFile = new File(outputDir, RUNTIME_KEYWORDS_FILE);
        writeIfChanged(outputFile, payload);
        Log.i(TRACE_TAG, "stage=keywords action=prepare_file"
                + " file=" + outputFile.getAbsolutePath()
                + " entries=" + validEntries.size()
                + " skipped=" + skippedWords.size()
                + " config=" + config.toDebugString()
                + " runtimeEntries=" + validEntries
                + " bytes=" + outputFile.length());
        // skippedWords is copied into a new list for the caller.
        return new PreparedKeywordFile(
                outputFile,
                new ArrayList<>(skippedWords),
                fallbackMarkerKeywords);
    }

    /**
     * 校验单个中文命令词能否被词表支持。
     *
     * @param tokenVocabularyFile 词表文件。
     * @param rawWord 用户保存的原始中文命令词。
     * @return 关键词校验结果；unsupported 表示当前词表无法表达这个中文词。
     */
    @NonNull
    public static KeywordValidationResult validateKeyword(@NonNull File tokenVocabularyFile,
                                                          @Nullable String rawWord) throws IOException {
        // Empty, purely numeric or unconvertible input fails here without reading the vocabulary.
        KeywordValidationResult formatResult = validateKeywordFormat(rawWord);
        if (!formatResult.supported) {
            return formatResult;
        }
        Set<String> supportedTokens = readTokenVocabulary(tokenVocabularyFile);
        // Built from the normalized word; with the single pronunciation phrase, this list has at
        // most one entry.
        List<KeywordEntry> entries = buildKeywordEntriesForWord(formatResult.normalizedWord);
        if (entries.isEmpty()) {
            return KeywordValidationResult.unsupported(formatResult.normalizedWord);
        }
        KeywordEntry supported = null;
        for (KeywordEntry entry : entries) {
            // The first entry whose tokens are all in the vocabulary is chosen; each earlier entry
            // is logged as a failed variant.
            if (supportedTokens.containsAll(entry.tokens)) {
                supported = entry;
                break;
            }
            Log.w(TRACE_TAG, "stage=keywords action=validate_variant_failed"
                    + " word=" + entry.word
                    + " phrase=" + entry.phrase
                    + " reason=unsupported_token"
                    + " tokens=" + entry.tokens);
        }
        if (supported == null) {
            return KeywordValidationResult.unsupported(formatResult.normalizedWord);
        }
        Log.i(TRACE_TAG, "stage=keywords action=validate_ok"
                + " word=" + supported.word
                + " variants=" + entries.size()
                + " phrase=" + supported.phrase
                + " tokens=" + supported.tokens);
        // The returned line names the normalized word and has no threshold, unlike score command
        // lines in the file.
        return KeywordValidationResult.supported(supported.word, supported.line);
    }

    @NonNull
    public static KeywordValidationResult validateKeywordFormat(@Nullable String rawWord) {
        // Checks only that the word converts to pinyin, with no vocabulary; an unsupported result
        // carries an empty word even for non-empty input.
        List<KeywordEntry> entries = buildKeywordEntriesForWord(rawWord);
        if (entries.isEmpty()) {
            return KeywordValidationResult.unsupported("");
        }
        KeywordEntry entry = entries.get(0);
        return KeywordValidationResult.supported(entry.word, entry.line);
    }

    /**
     * 只有实际内容发生变化时才写入文件。
     *
     * @param outputFile 目标 keywords 文件。
     * @param payload 关键词文件内容。
     */
    private static void writeIfChanged(@NonNull File outputFile,
                                       @NonNull String payload) throws IOException {
        // A missing parent directory is created, and failure to create it is reported as
        // IOException.
        File parentDir = outputFile.getParentFile();
        if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
            throw new IOException("无法创建本地语音关键词目录");
        }
        byte[] newBytes = payload.getBytes(StandardCharsets.UTF_8);
        // Bytes are compared only when the sizes already match; a different length always rewrites
        // the file.
        if (outputFile.exists() && outputFile.length() == newBytes.length) {
            byte[] oldBytes = new byte[newBytes.length];
            try (FileInputStream inputStream = new FileInputStream(outputFile)) {
                // A single read that returns fewer bytes than expected is treated as changed, and
                // the file is rewritten.
                int read = inputStream.read(oldBytes);
                if (read == oldBytes.length) {
                    boolean same = true;
                    for (int i = 0; i < oldBytes.length; i++) {
                        if (oldBytes[i] != newBytes[i]) {
                            same = false;
                            break;
                        }
                    }
                    if (same) {
                        return;
                    }
                }
            }
        }
        // Opened in truncate mode, so the old content is fully replaced.
        try (FileOutputStream outputStream = new FileOutputStream(outputFile, false)) {
            outputStream.write(newBytes);
        }
    }

    /**
     * Static helpers only; the class is never instantiated.
     */
    private LocalKwsKeywordBuilder() {
    }
}
