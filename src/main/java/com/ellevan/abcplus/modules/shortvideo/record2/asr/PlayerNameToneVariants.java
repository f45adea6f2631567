/*
 * Expands a list of segments into every spelling that differs only in tone marks and appears in a
 * known phrase set. The constructor groups the known phrases by their tone-stripped form. expand
 * then takes, for each segment, the phrases sharing its stripped form and builds their cartesian
 * product, capped at MAX_VARIANTS.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PlayerNameToneVariants {

    static final int MAX_VARIANTS = 4096;

    /**
     * Maps each tone-stripped form to its toned originals, in sorted order because the constructor
     * sorts the phrases before inserting them.
     */
    private final Map<String, Set<String>> tones = new LinkedHashMap<>();

    public PlayerNameToneVariants(Set<String> originalPhrases) {
        List<String> phrases = new ArrayList<>(originalPhrases);
        Collections.sort(phrases);
        for (String phrase : phrases) {
            tones.computeIfAbsent(withoutTone(phrase), key -> new LinkedHashSet<>()).add(phrase);
        }
    }

    public static String withoutTone(String phrase) {
        // Decomposing to NFD turns marks into separate characters so the four listed ones can be
        // dropped. Recomposing to NFC rejoins any remaining marks with their letters.
        String normalized = Normalizer.normalize(phrase, Normalizer.Form.NFD);
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < normalized.length(); index++) {
            char value = normalized.charAt(index);
            if (value != 0x0304 && value != 0x0301 && value != 0x030C && value != 0x0300) {
                builder.append(value);
            }
        }
        return Normalizer.normalize(builder, Normalizer.Form.NFC);
    }

    public List<List<String>> expand(List<String> segments) {
        List<List<String>> variants = new ArrayList<>();
        variants.add(new ArrayList<>());
        for (String segment : segments) {
            LinkedHashSet<String> choices = new LinkedHashSet<>();
            String base = withoutTone(segment);
            Set<String> originals = tones.get(base);
            // A segment whose stripped form has no vowel keeps only its own exact spelling, and
            // only if that spelling is in the known set.
            if (!base.matches(".*[aeiouü].*")) {
                originals = originals != null && originals.contains(segment)
                        ? Collections.singleton(segment)
                        : Collections.emptySet();
            }
            // The segment's own spelling is added first, so when every segment is known the first
            // variant is the input as given.
            if (originals != null && originals.contains(segment)) {
                choices.add(segment);
            }
            if (originals != null) {
                choices.addAll(originals);
            }
            // Comparing against MAX_VARIANTS divided by the choice count avoids forming the
            // product. For example, 2000 variants with 3 choices exceeds 1365 and returns empty.
            // An unknown segment also returns empty, while an empty segment list yields one empty
            // variant.
            if (choices.isEmpty() || variants.size() > MAX_VARIANTS / choices.size()) {
                return Collections.emptyList();
            }
            List<List<String>> expanded = new ArrayList<>();
            for (List<String> prefix : variants) {
                for (String choice : choices) {
                    List<String> list = new ArrayList<>(prefix);
                    list.add(choice);
                    expanded.add(list);
                }
            }
            variants = expanded;
        }
        return variants;
    }
}
