// Stand-in for sherpa-onnx's KeywordSpotter (not served, nor its model): no audio is analysed; the keywords handed
// to simulateKeywordHeard are reported as hits by every live stream that listens for them.
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class KeywordSpotter {
    private static final List<OnlineStream> LIVE_STREAMS = new ArrayList<>();

    private final Set<String> configuredKeywords = new LinkedHashSet<>();

    public KeywordSpotter(AssetManager assetManager, KeywordSpotterConfig config) {
        if (config.getKeywordsFile() != null) {
            try {
                for (String line : Files.readAllLines(Paths.get(config.getKeywordsFile()), StandardCharsets.UTF_8)) {
                    addKeyword(configuredKeywords, line);
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read keywords file " + config.getKeywordsFile(), e);
            }
        }
    }

    /** A keyword line is "tokens" or "tokens @label"; the label (else the line) is what a hit reports. */
    private static void addKeyword(Set<String> keywords, String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) return;
        int at = trimmed.lastIndexOf('@');
        keywords.add(at >= 0 ? trimmed.substring(at + 1).trim() : trimmed);
    }

    /** Stand-in input: the speaker said this keyword (its label). */
    public static void simulateKeywordHeard(String keyword) {
        synchronized (LIVE_STREAMS) {
            for (OnlineStream stream : LIVE_STREAMS) {
                if (stream.getPtr() != 0 && stream.keywords.contains(keyword)) {
                    stream.heard.add(keyword);
                }
            }
        }
    }

    /** A stream for the given keywords (lines separated by '/' or newlines), or for the configured ones when empty. */
    public OnlineStream createStream(String keywords) {
        Set<String> set = new LinkedHashSet<>();
        if (keywords == null || keywords.isEmpty()) {
            set.addAll(configuredKeywords);
        } else {
            for (String line : keywords.split("[/\\n]")) addKeyword(set, line);
        }
        OnlineStream stream = new OnlineStream(set);
        synchronized (LIVE_STREAMS) {
            LIVE_STREAMS.add(stream);
        }
        return stream;
    }

    public boolean isReady(OnlineStream stream) {
        synchronized (LIVE_STREAMS) {
            return !stream.heard.isEmpty();
        }
    }

    public void decode(OnlineStream stream) {
        synchronized (LIVE_STREAMS) {
            String keyword = stream.heard.poll();
            if (keyword != null) stream.result = keyword;
        }
    }

    public KeywordSpotterResult getResult(OnlineStream stream) {
        synchronized (LIVE_STREAMS) {
            return new KeywordSpotterResult(stream.result);
        }
    }

    public void reset(OnlineStream stream) {
        synchronized (LIVE_STREAMS) {
            stream.result = "";
        }
    }

    public void release() {
        synchronized (LIVE_STREAMS) {
            LIVE_STREAMS.removeIf(stream -> stream.getPtr() == 0);
        }
    }
}
