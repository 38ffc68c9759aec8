package com.youdao.sdk.ydofflinetranslate.other;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds base forms of inflected English words from irregular word lists loaded from the data
 * directory plus regular suffix rules checked against the tagger's part-of-speech and phonetic
 * data.
 */
public class EnglishMorphology {
    private final String[] EMPTY = new String[0];

    private InfoFileLoader tagger;
    // Whether the data has been loaded?
    private static volatile boolean loaded = false;

    // Parts of speech.
    private final int NOUN = 0;
    private final int VERB = 1;
    private final int PAST = 2;
    private final int PAST_PARTICIPLE = 3;
    private final int PRESENT_PARTICIPLE = 4;
    private final int UNKNOWN_POS = 5;

    // The singleton instance for the class
    private static EnglishMorphology instance;

    //context for the engine
    private static Context appContext;

    /**
     * Returns the context used to open the data file from the assets.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Returns the directory holding the data files.
     */
    public static String getDataDir() {
        return dataDir;
    }


    /**
     * Default location on external storage; setDataDir replaces it and forces a reload on the next
     * getInstance call.
     */
    private static String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";


    public static void setDataDir(String _dataDir) {
        dataDir = _dataDir;
        // Clearing the flag makes the next getInstance call run initialize again against the new
        // directory.
        loaded = false;
    }


    private EnglishMorphology() {
        tagger = new InfoFileLoader();
    }

    /**
     * Gets the instance for the class. If there is no instance has been
     * created, this method creates one.
     *
     * @return the instance for the class.
     */
    public static synchronized EnglishMorphology getInstance() {
        if (instance == null) {
            instance = new EnglishMorphology();
        }
        // If loading failed (IOException), loaded stays false, so every later call retries
        // initialize.
        if (!loaded) {
            instance.initialize();
        }
        return instance;
    }

    /**
     * Gets the possible base forms of an English word, trying it as a plural
     * noun, a third person singular verb, a past tense, a past participle and
     * a present participle.
     *
     * @param word the word, possibly inflected
     * @return the base forms found, without duplicates
     */
    public List<String> lookupLemmas(String word) {
        ArrayList<String> output = new ArrayList<String>();

        // All five passes share offset 0, so a base form found by several passes appears only once
        // in the output.
        addNounLemmas(word, output, 0);
        addVerbLemmas(word, output, 0);
        addPastLemmas(word, output, 0);
        addPastParticipleLemmas(word, output, 0);
        addPresentParticipleLemmas(word, output, 0);

        return output;
    }

    /**
     * Adds item to output unless it already appears at or after offset.
     */
    private void addUnique(List<String> output, String item, int offset) {
        // Only entries from offset onward are checked; with offset 0 the whole list is
        // deduplicated.
        for (int i = offset; i < output.size(); i++) {
            if (output.get(i).equals(item)) {
                return;
            }
        }
        output.add(item);
    }

    /**
     * Returns the plural forms of a noun, taken from the irregular forms when
     * listed there and otherwise built by the regular rules. Returns an empty
     * array when the word is not tagged as a noun.
     *
     * @param word a base form word
     * @return the plural forms of the word
     */
    private String[] nounForms(String word) {

        // Irregular entries take priority, so a listed word never gets a regular plural even when
        // it is not tagged as a noun.
        String[] output = lookupForms(irregularForms[NOUN], irregularSuffixForms[NOUN], word);
        if (output != null) {
            return output;
        }

        if (!hasPosTag(word, NOUN)) {
            return EMPTY;
        }

        // "leaf" gives "leaves", but "cliff" ends in "ff" and falls through to "cliffs".
        if (word.endsWith("f") && !word.endsWith("ff")) {
            return new String[]{word.substring(0, word.length() - 1) + "ves"};
        } else if (word.endsWith("fe")) {
            return new String[]{word.substring(0, word.length() - 2) + "ves"};
        } else if (word.length() >= 2 && word.endsWith("y") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ies"};
        } else if (word.endsWith("s") || word.endsWith("x") || word.endsWith("sh")
                || word.endsWith("ch") || word.endsWith("z")
                || word.length() >= 2 && word.endsWith("o") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word + "es"};
        } else {
            return new String[]{word + "s"};
        }
    }

    /**
     * True for strings of at least two characters made only of A-Z, '.' and '-', such as "U.S." or
     * "CD"; a single letter never counts.
     */
    private boolean isAllCapsAbbreviation(String word) {
        if (word.length() <= 1) {
            return false;
        }
        for (int i = 0; i < word.length(); i++) {
            if ((word.charAt(i) < 'A' || word.charAt(i) > 'Z') && word.charAt(i) != '.'
                    && word.charAt(i) != '-') {
                return false;
            }
        }
        return true;
    }

    private void addNounLemmas(String word, List<String> output, int offset) {
        if (exceptions[NOUN].contains(word)) {
            return;
        }

        // Abbreviations ending in S, such as "DVDS", are not stripped into noun lemmas.
        if (isAllCapsAbbreviation(word)) {
            return;
        }

        String lemma = lookupLemma(wordLemmas[NOUN], suffixLemmas[NOUN], word);
        if (lemma != null) {
            addUnique(output, lemma, offset);
        }

        // Each suffix rule only proposes a candidate; it is kept only if regenerating its plural
        // gives back exactly the input word, which rejects wrong splits such as "bus" from "buses"
        // yielding "bu".
        if (word.endsWith("ies")) {
            String lemmaCandidate = word.substring(0, word.length() - 3) + "y";
            if (containsString(nounForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, NOUN)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }
        if (word.endsWith("ves")) {
            String lemmaCandidate = word.substring(0, word.length() - 3) + "f";
            if (containsString(nounForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, NOUN)) {
                addUnique(output, lemmaCandidate, offset);
            }
            // Also try the -fe base form.
            lemmaCandidate += "e";
            if (containsString(nounForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, NOUN)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }

        // A word ending in "ies" or "ves" also reaches the "es" and "s" checks; the round-trip
        // through nounForms filters the wrong candidates.
        if (word.endsWith("es")) {
            String lemmaCandidate = word.substring(0, word.length() - 2);
            if (containsString(nounForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, NOUN)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }
        if (word.endsWith("s")) {
            String lemmaCandidate = word.substring(0, word.length() - 1);
            if (containsString(nounForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, NOUN)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }
    }

    /**
     * Returns the third person singular forms of a verb, taken from the
     * irregular forms when listed there and otherwise built by the regular
     * rules. Returns an empty array when the word is not tagged as a verb.
     *
     * @param word a base form word
     * @return the third person singular forms of the word
     */
    private String[] thirdPersonForms(String word) {
        // Search irregularForms exceptions
        String[] output = lookupForms(irregularForms[VERB], irregularSuffixForms[VERB], word);
        if (output != null) {
            return output;
        }

        if (!hasPosTag(word, VERB)) {
            return EMPTY;
        }

        // Same rules as the noun plural except the f/fe to "ves" change, which verbs do not take.
        if (word.length() >= 2 && word.endsWith("y") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ies"};
        } else if (word.endsWith("s") || word.endsWith("x") || word.endsWith("sh")
                || word.endsWith("ch") || word.endsWith("z")
                || word.length() >= 2 && word.endsWith("o") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word + "es"};
        } else {
            return new String[]{word + "s"};
        }
    }

    private void addVerbLemmas(String word, List<String> output, int offset) {
        if (exceptions[VERB].contains(word)) {
            return;
        }

        String lemma = lookupLemma(wordLemmas[VERB], suffixLemmas[VERB], word);
        if (lemma != null) {
            addUnique(output, lemma, offset);
        }

        if (word.endsWith("ies")) {
            String lemmaCandidate = word.substring(0, word.length() - 3) + "y";
            if (containsString(thirdPersonForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, VERB)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }

        if (word.endsWith("es")) {
            String lemmaCandidate = word.substring(0, word.length() - 2);
            if (containsString(thirdPersonForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, VERB)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }
        if (word.endsWith("s")) {
            String lemmaCandidate = word.substring(0, word.length() - 1);
            if (containsString(thirdPersonForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, VERB)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }
    }

    private String[] pastForms(String word) {
        // Search irregularForms exceptions
        String[] output = lookupForms(irregularForms[PAST], irregularSuffixForms[PAST], word);
        if (output != null) {
            return output;
        }

        if (!hasPosTag(word, PAST)) {
            return EMPTY;
        }

        // Unlike the noun and verb rules there is no length check here; a one-letter word ending
        // in y makes charAt(-1) throw.
        if (word.endsWith("y") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ied"};
        } else if (endsWithCvc(word)) {
            return new String[]{word + word.substring(word.length() - 1) + "ed"};
        } else if (word.endsWith("e")) {
            return new String[]{word + "d"};
        }
        return new String[]{word + "ed"};
    }

    private void addPastLemmas(String word, List<String> output, int offset) {
        if (exceptions[PAST].contains(word)) {
            return;
        }

        String lemma = lookupLemma(wordLemmas[PAST], suffixLemmas[PAST], word);
        if (lemma != null) {
            addUnique(output, lemma, offset);
        }

        if (word.endsWith("ied")) {
            String lemmaCandidate = word.substring(0, word.length() - 3) + "y";
            if (containsString(pastForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, PAST)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }

        if (word.endsWith("ed")) {
            // For "stopped", "stopp" ends in a doubled consonant, so the candidate drops three
            // letters to "stop".
            if (endsWithDoubledConsonant(word.substring(0, word.length() - 2))) {
                String lemmaCandidate = word.substring(0, word.length() - 3);
                if (containsString(pastForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, PAST)) {
                    addUnique(output, lemmaCandidate, offset);
                }
            }
        }

        if (word.endsWith("ed")) {
            String lemmaCandidate = word.substring(0, word.length() - 2);
            if (containsString(pastForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, PAST)) {
                addUnique(output, lemmaCandidate, offset);
            }
            // Dropping only the "d" covers bases ending in e, such as "hoped" to "hope".
            lemmaCandidate = word.substring(0, word.length() - 1);
            if (containsString(pastForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, PAST)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }
    }

    private String[] pastParticipleForms(String word) {
        // Search irregularForms exceptions
        String[] output = lookupForms(irregularForms[PAST_PARTICIPLE], irregularSuffixForms[PAST_PARTICIPLE], word);
        if (output != null) {
            return output;
        }

        if (!hasPosTag(word, PAST_PARTICIPLE)) {
            return EMPTY;
        }

        if (word.endsWith("y") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ied"};
        } else if (endsWithCvc(word)) {
            return new String[]{word + word.substring(word.length() - 1) + "ed"};
        } else if (word.endsWith("e")) {
            return new String[]{word + "d"};
        }
        return new String[]{word + "ed"};
    }

    private void addPastParticipleLemmas(String word, List<String> output, int offset) {
        if (exceptions[PAST_PARTICIPLE].contains(word)) {
            return;
        }

        String lemma = lookupLemma(wordLemmas[PAST_PARTICIPLE], suffixLemmas[PAST_PARTICIPLE], word);
        if (lemma != null) {
            addUnique(output, lemma, offset);
        }

        if (word.endsWith("ied")) {
            String lemmaCandidate = word.substring(0, word.length() - 3) + "y";
            if (containsString(pastParticipleForms(lemmaCandidate), word)
                    && hasPosTag(lemmaCandidate, PAST_PARTICIPLE)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }

        if (word.endsWith("ed")) {
            if (endsWithDoubledConsonant(word.substring(0, word.length() - 2))) {
                String lemmaCandidate = word.substring(0, word.length() - 3);
                if (containsString(pastParticipleForms(lemmaCandidate), word)
                        && hasPosTag(lemmaCandidate, PAST_PARTICIPLE)) {
                    addUnique(output, lemmaCandidate, offset);
                }
            }
        }

        if (word.endsWith("ed")) {
            String lemmaCandidate = word.substring(0, word.length() - 2);
            if (containsString(pastParticipleForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, PAST_PARTICIPLE)) {
                addUnique(output, lemmaCandidate, offset);
            }
            lemmaCandidate = word.substring(0, word.length() - 1);
            if (containsString(pastParticipleForms(lemmaCandidate), word) && hasPosTag(lemmaCandidate, PAST_PARTICIPLE)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }
    }

    private String[] presentParticipleForms(String word) {
        // Search irregularForms exceptions
        String[] output = lookupForms(irregularForms[PRESENT_PARTICIPLE], irregularSuffixForms[PRESENT_PARTICIPLE],
                word);
        if (output != null) {
            return output;
        }

        if (!hasPosTag(word, PRESENT_PARTICIPLE)) {
            return EMPTY;
        }

        // "run" gives "running"; an e after a consonant or u is dropped ("make" to "making",
        // "argue" to "arguing"), while "see" keeps it ("seeing").
        if (endsWithCvc(word)) {
            return new String[]{word + word.substring(word.length() - 1) + "ing"};
        } else if (word.length() >= 2 && word.endsWith("e")
                && (!isVowel(word.charAt(word.length() - 2)) || word.charAt(word.length() - 2) == 'u')) {
            return new String[]{word.substring(0, word.length() - 1) + "ing"};
        }
        return new String[]{word + "ing"};
    }

    private void addPresentParticipleLemmas(String word, List<String> output, int offset) {
        if (exceptions[PRESENT_PARTICIPLE].contains(word)) {
            return;
        }

        String lemma = lookupLemma(wordLemmas[PRESENT_PARTICIPLE], suffixLemmas[PRESENT_PARTICIPLE], word);
        if (lemma != null) {
            addUnique(output, lemma, offset);
        }

        if (word.endsWith("ing")) {
            if (endsWithDoubledConsonant(word.substring(0, word.length() - 3))) {
                String lemmaCandidate = word.substring(0, word.length() - 4);
                if (containsString(presentParticipleForms(lemmaCandidate), word)
                        && hasPosTag(lemmaCandidate, PRESENT_PARTICIPLE)) {
                    addUnique(output, lemmaCandidate, offset);
                }
            }
        }

        if (word.endsWith("ing")) {
            String lemmaCandidate = word.substring(0, word.length() - 3);
            if (containsString(presentParticipleForms(lemmaCandidate), word)
                    && hasPosTag(lemmaCandidate, PRESENT_PARTICIPLE)) {
                addUnique(output, lemmaCandidate, offset);
            }
            // Tries the e-dropped base too, so "making" yields "make" after "mak" fails the round
            // trip.
            lemmaCandidate += "e";
            if (containsString(presentParticipleForms(lemmaCandidate), word)
                    && hasPosTag(lemmaCandidate, PRESENT_PARTICIPLE)) {
                addUnique(output, lemmaCandidate, offset);
            }
        }
    }

    /**
     * Whole-word entries win over suffix entries; for suffixes the longest matching tail is tried
     * first, and the tail is always at least three characters long.
     */
    private String[] lookupForms(Map<String, String[]> wordForms, Map<String, String[]> suffixForms, String word) {
        if (wordForms.containsKey(word)) {
            return wordForms.get(word);
        }

        for (int i = 0; i < word.length() - 2; i++) {
            String tail = word.substring(i);
            if (suffixForms.containsKey(tail)) {
                String[] forms = suffixForms.get(tail);
                String[] output = new String[forms.length];
                for (int j = 0; j < output.length; j++) {
                    // The word's prefix is kept and only the matching tail is swapped, so one
                    // suffix entry covers every word sharing that ending.
                    output[j] = word.substring(0, i) + forms[j];
                }
                return output;
            }
        }
        return null;
    }

    /**
     * Same search order as lookupForms: exact word first, then the longest suffix of three or more
     * characters.
     */
    private String lookupLemma(Map<String, String> wordLemmas, Map<String, String> suffixLemmas, String word) {
        if (wordLemmas.containsKey(word)) {
            return wordLemmas.get(word);
        }

        for (int i = 0; i < word.length() - 2; i++) {
            String tail = word.substring(i);
            if (suffixLemmas.containsKey(tail)) {
                return word.substring(0, i) + suffixLemmas.get(tail);
            }
        }
        return null;
    }

    private boolean containsString(String[] list, String string) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the tagger lists, for the word, one of the tags allowed
     * for the given part of speech.
     */
    private boolean hasPosTag(String word, int pos) {
        // A word the tagger has no tag for fails every part of speech, which makes the regular
        // rules return no forms for it.
        String[] tags = tagger.getPos(word);
        for (int i = 0; i < tags.length; i++) {
            for (int t = 0; t < allowedTags[pos].length; t++) {
                if (tags[i].equals(allowedTags[pos][t])) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isVowel(char c) {
        return "aeiou".indexOf(c) != -1;
    }

    /**
     * Checks whether the phonetic transcription {@code pattern} of {@code word}
     * ends in a stressed consonant-vowel-consonant syllable, or, for a word
     * ending in r, in a stressed consonant followed by a long vowel.
     */
    private boolean matchesSyllables(String word, String pattern) {
        // Convert the pattern to a sequence of fragments.
        int[] fragments = new int[pattern.length()];
        int fragment = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c == ',') {
                i++;
                continue;
            }
            int fragment2;
            if (c == '&') {
                // Look up &#...; in the map.
                String phoneme = pattern.substring(i, i + 6);

                // An unknown entity makes the whole transcription count as not matching, not just
                // that phoneme.
                if (!phonemeCodes.containsKey(phoneme)) {
                    return false;
                }

                fragment2 = phonemeCodes.get(phoneme);
                i += 6;
            } else {
                fragment2 = c;
                i++;
            }
            // See if we can merge the current fragment with the previous one.
            if (fragment > 0) {
                String gram;
                // Codes below 10 are turned back into their digit so pairs like "0:" or "54" can
                // be matched; larger values are character codes or merged codes from 10 up.
                if (fragments[fragment - 1] < 10) {
                    gram = Integer.toString(fragments[fragment - 1]);
                } else {
                    gram = Character.toString((char) fragments[fragment - 1]);
                }
                if (fragment2 < 10) {
                    gram += Integer.toString(fragment2);
                } else {
                    gram += Character.toString((char) fragment2);
                }
                if (phonemeCodes.containsKey(gram)) {
                    fragments[fragment - 1] = phonemeCodes.get(gram);
                } else {
                    fragments[fragment++] = fragment2;
                }
            } else {
                fragments[fragment++] = fragment2;
            }
        }

        // Check for a final consonant, vowel, consonant sequence.
        if (fragment >= 3
                && isConsonantCode(fragments[fragment - 1])
                && isVowelCode(fragments[fragment - 2])
                && isConsonantCode(fragments[fragment - 3])) {
            // Check that it was the only syllable, if its length is 3.
            if (fragment == 3) {
                return true;
            }

            // Check that the primary stress appeared on the last syllable.
            if (fragments[fragment - 4] == 39) {
                return true;
            }

            // Check against extended vowel codes.
            for (i = 0; i < fragment - 3; i++) {
                if (isExtendedVowelCode(fragments[i])) {
                    return false;
                }
            }
            return true;
        }

        // A word ending in r may end in a consonant followed by a long vowel.
        if (fragment >= 2 && word.endsWith("r") && isConsonantCode(fragments[fragment - 2])) {
            // Only codes 11 to 15, the long vowels ending in ':', count here.
            if (fragments[fragment - 1] < 11 || fragments[fragment - 1] > 15) {
                return false;
            }
            if (fragment == 2) {
                return true;
            } else if (fragments[fragment - 3] == 39) {
                return true;
            } else if (fragment == 3 && isConsonantCode(fragments[fragment - 3])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if {@code c} is a consonant code.
     */
    private boolean isConsonantCode(int c) {
        return c >= 6 && c <= 10 // &#643;, &#240;, &#658;, &#952;, &#331;
                || c >= 24 && c <= 29 // tr, ts, t6, dr, dz, d8
                || "ptkfsbdgvzmnhrlwj".indexOf(c) != -1;
    }

    /**
     * Returns true if {@code c} is a vowel code.
     */
    private boolean isVowelCode(int c) {
        return c >= 1 && c <= 4 // &#230;, &#596;, &#652;, &#601;
                || c >= 16 && c <= 23 // 0i, ei, 2i, i4, u4, 4u, 0u, 54
                || "ieu".indexOf(c) != -1;
    }

    /**
     * Returns true if {@code c} is an extended vowel code (long vowels and
     * diphthongs included).
     */
    private boolean isExtendedVowelCode(int c) {
        return c >= 1 && c <= 4 // &#230;, &#596;, &#652;, &#601;
                || c >= 11 && c <= 23 // 0:, i:, 2:, u:, 4:, 0i, ei, 2i, i4, u4, 4u, 0u, 54
                || "ieu".indexOf(c) != -1;
    }

    /**
     * Returns true if the word ends in stressed syllable.
     */
    private boolean endsInStressedSyllable(String word) {
        String[] pronunciations = tagger.getPhonetics(word);
        for (int i = 0; i < pronunciations.length; i++) {
            if (matchesSyllables(word, pronunciations[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean endsWithCvc(String word) {
        // Spelling is only a first filter; the word must also end in a stressed syllable according
        // to its phonetics, which needs the tagger.
        return word.length() >= 3 // Must be at least CVC.
                && !isVowel(word.charAt(word.length() - 3)) // Third to last must be a consonant.
                && isVowel(word.charAt(word.length() - 2)) // Second-to-last must be a vowel.
                && !isVowel(word.charAt(word.length() - 1)) // Final letter should be a consonant.
                && endsInStressedSyllable(word);
    }

    private boolean endsWithDoubledConsonant(String word) {
        // The caller passes the word with its suffix removed, so "stopp" checks that "sto" plus
        // the doubled letter forms a stressed CVC.
        return word.length() >= 4 // Must be at least 4 letters long.
                && word.charAt(word.length() - 1) == word.charAt(word.length() - 2) // Last two letters are the same.
                && endsWithCvc(word.substring(0, word.length() - 1));
    }


    /**
     * Set of words not falling under any other rule for the POS.
     */
    private Set<String>[] exceptions = new HashSet[5];
    /**
     * Words with irregular inflections (base form -> array of inflected forms).
     */
    private Map<String, String[]>[] irregularForms = new HashMap[5];
    /**
     * Suffixes of irregular words (base suffix -> array of inflected suffixes).
     */
    private Map<String, String[]>[] irregularSuffixForms = new HashMap[5];
    /**
     * Words with irregular inflections (inflected form -> base form).
     */
    private Map<String, String>[] wordLemmas = new HashMap[5];
    /**
     * Suffixes of irregular words (inflected suffix -> base suffix).
     */
    private Map<String, String>[] suffixLemmas = new HashMap[5];
    private Map<String, Integer> phonemeCodes = new HashMap<>();
    /**
     * Index order matches the NOUN to PRESENT_PARTICIPLE constants; data file tags are matched
     * after a '.' is appended.
     */
    private final String[] posTags = {"NNS.", "VBZ.", "VBD.", "VBN.", "VBG."};
    /**
     * Indexed by the same constants; every verb form is accepted for any verb tag the tagger
     * gives.
     */
    private final String[][] allowedTags = {{"n."}, {"v.", "vt.", "vi.", "vbl."}, {"v.", "vt.", "vi.", "vbl."},
            {"v.", "vt.", "vi.", "vbl."}, {"v.", "vt.", "vi.", "vbl."},};

    private void loadIrregularEntry(String line, Map<String, Set<String>> baseForms, Map<String, String> lemma) {
        // A line without a space makes indexOf return -1 and substring throw.
        int idx = line.indexOf(' ');
        String base = line.substring(0, idx);

        Set<String> forms;
        if (baseForms.containsKey(base)) {
            forms = baseForms.get(base);
        } else {
            // Repeated lines for the same base merge their forms into one set, so duplicates are
            // dropped.
            forms = new HashSet<String>();
        }

        String[] tokens = line.substring(idx + 1).split(" ");
        for (int i = 0; i < tokens.length; i++) {
            forms.add(tokens[i]);
            // If an inflected form is listed under two bases, the last line read decides its
            // lemma.
            lemma.put(tokens[i], base);
        }
        baseForms.put(base, forms);
    }

    /**
     * Loads words with irregular inflections.
     */
    private void loadIrregularWords() throws IOException {
        // Hash-map to hold list of all inflected forms for a base form.
        Map<String, Set<String>>[] forms = new HashMap[5];

        // Hash-map to hold the inflected suffixes for a base suffix.
        Map<String, Set<String>>[] suffixes = new HashMap[5];

        // Every table is rebuilt from scratch, so a reload after setDataDir does not keep entries
        // from the previous directory.
        for (int i = 0; i < 5; i++) {
            exceptions[i] = new HashSet<String>();
            irregularForms[i] = new HashMap<String, String[]>();
            irregularSuffixForms[i] = new HashMap<String, String[]>();
            wordLemmas[i] = new HashMap<String, String>();
            suffixLemmas[i] = new HashMap<String, String>();
            forms[i] = new HashMap<String, Set<String>>();
            suffixes[i] = new HashMap<String, Set<String>>();
        }

        // Loads all irregular forms (including suffix forms).
        String s = new File(dataDir + "/IrregularWords").getAbsolutePath();
        BufferedReader br = null;
        // With a context the path is opened as an asset name; otherwise it is read from the file
        // system.
        if (appContext != null){
            br = new BufferedReader(new InputStreamReader(appContext.getAssets().open(dataDir + "/IrregularWords")));
        } else {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(s)));
        }
        String line;
        while ((line = br.readLine()) != null) {
            // Determines whether it is a suffix form.

            boolean isSuffixForm = false;
            // Line layout is an optional "SUF", an optional "NON", a tag such as "NNS", then the
            // words; lines with an unknown tag are skipped.
            int idx = line.indexOf(' ');
            String temp = line.substring(0, idx);
            if (temp.equals("SUF")) {
                isSuffixForm = true;
                line = line.substring(idx + 1);
                idx = line.indexOf(' ');
                temp = line.substring(0, idx);
            }

            // Determines whether the line lists words excluded from the rules.
            boolean isException = false;
            if (temp.equals("NON")) {
                isException = true;
                line = line.substring(idx + 1);
                idx = line.indexOf(' ');
                temp = line.substring(0, idx);
            }

            // Store the irregular word in the appropriate container
            int pos = -1;
            for (int i = 0; i < this.posTags.length; i++) {
                if (this.posTags[i].equals(temp + ".")) {
                    pos = i;
                    break;
                }
            }
            if (pos == -1) {
                continue;
            }

            // An exception line only lists words; any such word makes the matching add...Lemmas
            // method return without trying rules.
            if (isException) {
                line = line.substring(idx + 1);
                String[] tokens = line.split(" ");
                for (int i = 0; i < tokens.length; i++) {
                    exceptions[pos].add(tokens[i]);
                }
                continue;
            }

            if (!isSuffixForm) {
                loadIrregularEntry(line.substring(idx + 1), forms[pos], wordLemmas[pos]);
            } else {
                loadIrregularEntry(line.substring(idx + 1), suffixes[pos], suffixLemmas[pos]);
            }
        }
        // A read error before this line leaves the reader open.
        br.close();

        String[] EMPTY = new String[0];

        for (int i = 0; i < 5; i++) {
            Iterator<String> iterator = forms[i].keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                this.irregularForms[i].put(key, forms[i].get(key).toArray(EMPTY));
            }

            iterator = suffixes[i].keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                this.irregularSuffixForms[i].put(key, suffixes[i].get(key).toArray(EMPTY));
            }
        }
    }

    /**
     * Fills the phoneme codes and loads the data file that describes words
     * with irregular inflections.
     */
    private void initialize() {
        // Values 0 to 10 stand for single IPA entities, 11 to 23 for long vowels and diphthongs,
        // 24 to 29 for consonant clusters; the Code checks below rely on these ranges.
        phonemeCodes.put("&#593;", 0);
        phonemeCodes.put("&#230;", 1);
        phonemeCodes.put("&#596;", 2);
        phonemeCodes.put("&#652;", 3);
        phonemeCodes.put("&#601;", 4);
        phonemeCodes.put("&#603;", 5);
        phonemeCodes.put("&#643;", 6);
        phonemeCodes.put("&#240;", 7);
        phonemeCodes.put("&#658;", 8);
        phonemeCodes.put("&#952;", 9);
        phonemeCodes.put("&#331;", 10);
        phonemeCodes.put("0:", 11);
        phonemeCodes.put("i:", 12);
        phonemeCodes.put("2:", 13);
        phonemeCodes.put("u:", 14);
        phonemeCodes.put("4:", 15);
        phonemeCodes.put("0i", 16);
        phonemeCodes.put("ei", 17);
        phonemeCodes.put("2i", 18);
        phonemeCodes.put("i4", 19);
        phonemeCodes.put("u4", 20);
        phonemeCodes.put("4u", 21);
        phonemeCodes.put("0u", 22);
        phonemeCodes.put("54", 23);

        phonemeCodes.put("tr", 24);
        phonemeCodes.put("ts", 25);
        phonemeCodes.put("t6", 26);
        phonemeCodes.put("dr", 27);
        phonemeCodes.put("dz", 28);
        phonemeCodes.put("d8", 29);
        try {
            loadIrregularWords();
            // Set only after a full load; a failed load leaves loaded false so the next
            // getInstance retries.
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
