/*
 * Maps an English surface word to candidate base forms for five inflection kinds: noun plural,
 * third-person singular, past, past participle and present participle. Each collector strips an
 * ending to guess a base. It then regenerates that guess's inflected forms, using the irregular
 * tables first and spelling rules after. A guess is kept only if the surface word is among those
 * forms and the tagger gives the guess a matching part-of-speech label. The irregular tables, skip
 * lists and phonetic code table are per-instance maps filled by initialize from an IrregularWords
 * file in dictDir, and consonant doubling also consults phonetic strings from the tagger.
 * getInstance hands out one shared instance and reloads the tables whenever loaded is false, which
 * setDictDir forces.
 */
package com.youdao.sdk.ydofflinetranslate.other;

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

public class Lemmatizer {

    /**
     * Shared zero-length result for words outside a category; it is also passed to Set.toArray so
     * the copies come back typed as String[].
     */
    private final String[] emptyArray = {};
    /**
     * Supplies part-of-speech labels through tagWord and phonetic strings through tagsOf for
     * single words.
     */
    private PosTagger tagger = new PosTagger();

    /**
     * Indices 0-4 select the same slot in posTags, posCategories and every per-category table
     * below.
     */
    private final int nounIndex = 0;
    private final int thirdPersonIndex = 1;
    private final int pastIndex = 2;
    private final int pastParticipleIndex = 3;
    private final int presentParticipleIndex = 4;
    private final int unusedIndex = 5;
    /**
     * Default dictionary folder on external storage. IrregularWords is appended with no separator,
     * so any replacement value must end in one.
     */
    private static String dictDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";
    public static String getDictDir(){
    	return dictDir;
    }
    /**
     * Clearing loaded makes the next getInstance call re-read IrregularWords from the new folder
     * into the same instance; the tables already loaded stay in use until then.
     */
    public static void setDictDir(String newDict){
    	dictDir = newDict;
    	loaded = false;
    }

    /**
     * Tag names for the five categories. A data-file line is used only if its tag plus a trailing
     * dot equals one of these.
     */
    private final String[] posTags = {"NNS.", "VBZ.", "VBD.", "VBN.", "VBG."};
    /**
     * For each category, the tagger labels that count as a match in matchesPosCategory: noun
     * labels for plurals, verb labels for the four verb forms.
     */
    private final String[][] posCategories = {{"n."}, {"v.", "vt.", "vi.", "vbl."}, {"v.", "vt.", "vi.", "vbl."}, {"v.", "vt.", "vi.", "vbl."}, {"v.", "vt.", "vi.", "vbl."}};
    /**
     * Per-category tables, all filled by loadIrregularWords. skipWords lists words never
     * lemmatized for that category. irregularForms maps a base to its irregular surface forms, and
     * irregularSuffixForms does the same for base endings. exactRules and suffixRules map the
     * other way, from a surface word or ending to its base.
     */
    private Set<String>[] skipWords = new HashSet[posTags.length];
    private Map<String, String[]>[] irregularForms = new HashMap[posTags.length];
    private Map<String, String[]>[] irregularSuffixForms = new HashMap[posTags.length];
    private Map<String, String>[] exactRules = new HashMap[posTags.length];
    private Map<String, String>[] suffixRules = new HashMap[posTags.length];
    /**
     * Codes used by matchesPhonetics: six-character entities map to 0-10, and two-character
     * symbols map to 11-29.
     */
    private Map<String, Integer> symbolCodes = new HashMap<String, Integer>();

    private List<String> candidates = new ArrayList<String>();

    /**
     * Runs all five collectors over one list, so the result holds bases from every category in
     * collector order without duplicates. An unknown or uninflected word yields an empty list. The
     * tables must be loaded first, which getInstance arranges.
     */
    public List<String> lookupBaseForms(String surface) {
        List<String> result = new ArrayList<String>();
        collectNounBases(surface, result, 0);
        collectVerbBases(surface, result, 0);
        collectPastBases(surface, result, 0);
        collectPastParticipleBases(surface, result, 0);
        collectPresentParticipleBases(surface, result, 0);
        return result;
    }

    
    /**
     * Linear scan from startIndex, so entries before that index are not checked for duplicates;
     * every caller passes 0.
     */
    private void addUnique(List<String> list, String toAdd, int startIndex) {
        for (int i = startIndex; i < list.size(); i++) {
            if (list.get(i).equals(toAdd)) {
                return;
            }
        }
        list.add(toAdd);
    }

    /**
     * Generates the plural a noun base would take, so a guessed base can be checked against the
     * surface word. It tries the irregular table or ending first, returns nothing if the tagger
     * gives no noun label, and otherwise applies the spelling rules in order. Example: 'knife'
     * ends in 'fe' and gives 'knives'; 'city' has a consonant before 'y' and gives 'cities';
     * 'hero' ends in consonant plus 'o' and gives 'heroes'.
     */
    private String[] pluralForms(String word) {
        String[] irregularPlurals = lookupIrregular(irregularForms[nounIndex], irregularSuffixForms[nounIndex], word);
        if (irregularPlurals != null) {
            return irregularPlurals;
        } else if (!this.matchesPosCategory(word, nounIndex)) {
            return emptyArray;
        } else if (word.endsWith("f") && !word.endsWith("ff")) {
            return new String[]{word.substring(0, word.length() - 1) + "ves"};
        } else if (word.endsWith("fe")) {
            return new String[]{word.substring(0, word.length() - 2) + "ves"};
        } else if (word.length() >= 2 && word.endsWith("y") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ies"};
        } else if (word.endsWith("s") || word.endsWith("x") || word.endsWith("sh") || word.endsWith("ch") || word.endsWith("z")
                || (word.length() >= 2 && word.endsWith("o") && !isVowel(word.charAt(word.length() - 2)))) {
            return new String[]{word + "es"};
        } else {
            return new String[]{word + "s"};
        }
    }

    /**
     * True for two or more characters drawn only from A-Z, '.' and '-', such as 'USA' or 'U.S.';
     * any lowercase letter or digit makes it false.
     */
    private boolean isAcronym(String token) {
        if (token.length() <= 1) {
            return false;
        }
        for (int i = 0; i < token.length(); i++) {
            if (!(token.charAt(i) >= 'A' && token.charAt(i) <= 'Z' || token.charAt(i) == '.' || token.charAt(i) == '-')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries each plural ending independently, so one surface word can yield several bases. A guess
     * is kept only if pluralForms of the guess reproduces the surface word and the guess has a
     * noun tag. Words in the noun skip list and acronyms get no noun bases at all. A hit from
     * exactRules or suffixRules is added before any rule-based guess.
     */
    private void collectNounBases(String surface, List<String> candidates, int startIndex) {
        if (skipWords[nounIndex].contains(surface)) {
            return;
        } else if (isAcronym(surface)) {
            return;
        }
        String exactResult = this.lookupRule(this.exactRules[nounIndex], this.suffixRules[nounIndex], surface);
        if (exactResult != null) {
            addUnique(candidates, exactResult, startIndex);
        }
        // Example: 'cities' gives 'city', whose plural is 'cities'. The later 'es' and 's'
        // branches also try 'citi' and 'citie'. 'citie' would also regenerate 'cities', so it is
        // kept only if the tagger gives it a noun label.
        if (surface.endsWith("ies")) {
            String candidate = surface.substring(0, surface.length() - 3) + "y";
            if (containsForm(pluralForms(candidate), surface) && matchesPosCategory(candidate, nounIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        // Both an 'f' base and an 'fe' base are tried: 'wolves' yields 'wolf' and 'wolfe', and
        // each survives only if it regenerates 'wolves' and has a noun tag.
        if (surface.endsWith("ves")) {
            String candidate = surface.substring(0, surface.length() - 3) + "f";
            if (containsForm(pluralForms(candidate), surface) && matchesPosCategory(candidate, nounIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
            candidate += "e";
            if (containsForm(pluralForms(candidate), surface) && matchesPosCategory(candidate, nounIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        // Strips 'es' for bases such as 'box' or 'hero'. For 'boxes', the 's' branch below also
        // tries 'boxe', which pluralForms also turns into 'boxes', so the noun tag decides.
        if (surface.endsWith("es")) {
            String candidate = surface.substring(0, surface.length() - 2);
            if (containsForm(pluralForms(candidate), surface) && matchesPosCategory(candidate, nounIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        if (surface.endsWith("s")) {
            String candidate = surface.substring(0, surface.length() - 1);
            if (containsForm(pluralForms(candidate), surface) && matchesPosCategory(candidate, nounIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
    }

    /**
     * Same scheme as pluralForms but checked against verb labels and without the 'f' to 'ves'
     * rules, so 'try' gives 'tries' and 'push' gives 'pushes'.
     */
    private String[] thirdPersonForms(String word) {
        String[] irregularThirdPersons = lookupIrregular(irregularForms[thirdPersonIndex], irregularSuffixForms[thirdPersonIndex], word);
        if (irregularThirdPersons != null) {
            return irregularThirdPersons;
        } else if (!this.matchesPosCategory(word, thirdPersonIndex)) {
            return emptyArray;
        } else if (word.length() >= 2 && word.endsWith("y") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ies"};
        } else if (word.endsWith("s") || word.endsWith("x") || word.endsWith("sh") || word.endsWith("ch") || word.endsWith("z")
                || (word.length() >= 2 && word.endsWith("o") && !isVowel(word.charAt(word.length() - 2)))) {
            return new String[]{word + "es"};
        } else {
            return new String[]{word + "s"};
        }
    }

    /**
     * Verb counterpart of collectNounBases for third-person forms; acronyms are not excluded here.
     * Example: 'goes' strips to 'go' in the 'es' branch, and thirdPersonForms('go') gives 'goes'
     * because its 'o' follows a consonant.
     */
    private void collectVerbBases(String surface, List<String> candidates, int startIndex) {
        if (skipWords[thirdPersonIndex].contains(surface)) {
            return;
        }
        String exactResult = this.lookupRule(this.exactRules[thirdPersonIndex], this.suffixRules[thirdPersonIndex], surface);
        if (exactResult != null) {
            addUnique(candidates, exactResult, startIndex);
        }
        if (surface.endsWith("ies")) {
            String candidate = surface.substring(0, surface.length() - 3) + "y";
            if (containsForm(thirdPersonForms(candidate), surface) && matchesPosCategory(candidate, thirdPersonIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        if (surface.endsWith("es")) {
            String candidate = surface.substring(0, surface.length() - 2);
            if (containsForm(thirdPersonForms(candidate), surface) && matchesPosCategory(candidate, thirdPersonIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        if (surface.endsWith("s")) {
            String candidate = surface.substring(0, surface.length() - 1);
            if (containsForm(thirdPersonForms(candidate), surface) && matchesPosCategory(candidate, thirdPersonIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
    }

    /**
     * Builds the past form of a verb base. It tries the irregular table first, then
     * consonant-plus-'y' to 'ied', then a doubled final consonant when needsConsonantDoubling
     * holds, then 'e' plus 'd', and otherwise 'ed'. Example: 'stop' doubles to 'stopped', 'bake'
     * gives 'baked', and 'carry' gives 'carried'.
     */
    private String[] pastForms(String word) {
        String[] irregularPasts = lookupIrregular(irregularForms[pastIndex], irregularSuffixForms[pastIndex], word);
        if (irregularPasts != null) {
            return irregularPasts;
        } else if (!this.matchesPosCategory(word, pastIndex)) {
            return emptyArray;
        } else if (word.endsWith("y") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ied"};
        } else if (needsConsonantDoubling(word)) {
            return new String[]{word + word.substring(word.length() - 1) + "ed"};
        } else if (word.endsWith("e")) {
            return new String[]{word + "d"};
        } else {
            return new String[]{word + "ed"};
        }
    }

    /**
     * Reverses pastForms by trying up to four bases per word. It keeps those that regenerate the
     * surface word and carry a verb tag.
     */
    private void collectPastBases(String surface, List<String> candidates, int startIndex) {
        if (skipWords[pastIndex].contains(surface)) {
            return;
        }
        String exactResult = this.lookupRule(this.exactRules[pastIndex], this.suffixRules[pastIndex], surface);
        if (exactResult != null) {
            addUnique(candidates, exactResult, startIndex);
        }
        if (surface.endsWith("ied")) {
            String candidate = surface.substring(0, surface.length() - 3) + "y";
            if (containsForm(pastForms(candidate), surface) && matchesPosCategory(candidate, pastIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        // Doubled-consonant case: for 'stopped' the stem before 'ed' is 'stopp'. Its last two
        // letters match and the shorter 'stop' passes needsConsonantDoubling, so three characters
        // are dropped to give 'stop'.
        if (surface.endsWith("ed") && hasDoubledConsonantEnding(surface.substring(0, surface.length() - 2))) {
            String candidate = surface.substring(0, surface.length() - 3);
            if (containsForm(pastForms(candidate), surface) && matchesPosCategory(candidate, pastIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        // Two plain guesses: drop 'ed' ('walked' to 'walk') or drop only 'd' ('baked' to 'bake').
        // Each is kept only if pastForms of it gives back the surface word and it has a verb tag.
        if (surface.endsWith("ed")) {
            String candidate = surface.substring(0, surface.length() - 2);
            if (containsForm(pastForms(candidate), surface) && matchesPosCategory(candidate, pastIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
            candidate = surface.substring(0, surface.length() - 1);
            if (containsForm(pastForms(candidate), surface) && matchesPosCategory(candidate, pastIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
    }

    /**
     * Same spelling rules as pastForms; only the irregular tables differ, which lets irregular
     * verbs list past and participle forms separately.
     */
    private String[] pastParticipleForms(String word) {
        String[] irregularPastParticiples = lookupIrregular(irregularForms[pastParticipleIndex], irregularSuffixForms[pastParticipleIndex], word);
        if (irregularPastParticiples != null) {
            return irregularPastParticiples;
        } else if (!this.matchesPosCategory(word, pastParticipleIndex)) {
            return emptyArray;
        } else if (word.endsWith("y") && !isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ied"};
        } else if (needsConsonantDoubling(word)) {
            return new String[]{word + word.substring(word.length() - 1) + "ed"};
        } else if (word.endsWith("e")) {
            return new String[]{word + "d"};
        } else {
            return new String[]{word + "ed"};
        }
    }

    /**
     * Mirror of collectPastBases over the past-participle tables and skip list, trying the same
     * guesses in the same order.
     */
    private void collectPastParticipleBases(String surface, List<String> candidates, int startIndex) {
        if (skipWords[pastParticipleIndex].contains(surface)) {
            return;
        }
        String exactResult = this.lookupRule(this.exactRules[pastParticipleIndex], this.suffixRules[pastParticipleIndex], surface);
        if (exactResult != null) {
            addUnique(candidates, exactResult, startIndex);
        }
        if (surface.endsWith("ied")) {
            String candidate = surface.substring(0, surface.length() - 3) + "y";
            if (containsForm(pastParticipleForms(candidate), surface) && matchesPosCategory(candidate, pastParticipleIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        if (surface.endsWith("ed") && hasDoubledConsonantEnding(surface.substring(0, surface.length() - 2))) {
            String candidate = surface.substring(0, surface.length() - 3);
            if (containsForm(pastParticipleForms(candidate), surface) && matchesPosCategory(candidate, pastParticipleIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        if (surface.endsWith("ed")) {
            String candidate = surface.substring(0, surface.length() - 2);
            if (containsForm(pastParticipleForms(candidate), surface) && matchesPosCategory(candidate, pastParticipleIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
            candidate = surface.substring(0, surface.length() - 1);
            if (containsForm(pastParticipleForms(candidate), surface) && matchesPosCategory(candidate, pastParticipleIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
    }

    /**
     * Builds the '-ing' form. It tries the irregular table, then consonant doubling ('run' to
     * 'running'), then drops a final 'e' after a consonant or 'u' ('make' to 'making', 'argue' to
     * 'arguing'), and otherwise adds plain 'ing' ('see' to 'seeing').
     */
    private String[] presentParticipleForms(String word) {
        String[] irregularPresentParticiples = lookupIrregular(irregularForms[presentParticipleIndex], irregularSuffixForms[presentParticipleIndex], word);
        if (irregularPresentParticiples != null) {
            return irregularPresentParticiples;
        } else if (!this.matchesPosCategory(word, presentParticipleIndex)) {
            return emptyArray;
        } else if (needsConsonantDoubling(word)) {
            return new String[]{word + word.substring(word.length() - 1) + "ing"};
        } else if (word.length() >= 2 && word.endsWith("e") && (!isVowel(word.charAt(word.length() - 2)) || word.charAt(word.length() - 2) == 'u')) {
            return new String[]{word.substring(0, word.length() - 1) + "ing"};
        } else {
            return new String[]{word + "ing"};
        }
    }

    /**
     * Three guesses per '-ing' word: drop a doubled consonant with 'ing', drop 'ing', or drop
     * 'ing' and restore an 'e'. Each must regenerate the surface word through
     * presentParticipleForms and have a verb tag.
     */
    private void collectPresentParticipleBases(String surface, List<String> candidates, int startIndex) {
        if (skipWords[presentParticipleIndex].contains(surface)) {
            return;
        }
        String exactResult = this.lookupRule(this.exactRules[presentParticipleIndex], this.suffixRules[presentParticipleIndex], surface);
        if (exactResult != null) {
            addUnique(candidates, exactResult, startIndex);
        }
        // For 'running', the stem 'runn' ends in a doubled letter and 'run' passes
        // needsConsonantDoubling, so four characters are removed.
        if (surface.endsWith("ing") && hasDoubledConsonantEnding(surface.substring(0, surface.length() - 3))) {
            String candidate = surface.substring(0, surface.length() - 4);
            if (containsForm(presentParticipleForms(candidate), surface) && matchesPosCategory(candidate, presentParticipleIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
        if (surface.endsWith("ing")) {
            String candidate = surface.substring(0, surface.length() - 3);
            if (containsForm(presentParticipleForms(candidate), surface) && matchesPosCategory(candidate, presentParticipleIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
            // Restores an 'e' dropped before 'ing': after trying 'mak', 'making' tries 'make',
            // whose participle is 'making'.
            candidate = candidate + "e";
            if (containsForm(presentParticipleForms(candidate), surface) && matchesPosCategory(candidate, presentParticipleIndex)) {
                addUnique(candidates, candidate, startIndex);
            }
        }
    }

    /**
     * Returns the irregular forms of the whole word, or else of its longest listed ending with the
     * word's own prefix put back. A null result tells the caller to apply the regular rules. The
     * loop stops before length minus 2, so endings shorter than three characters are never tried
     * and words under three characters get only the exact lookup. Example: if 'man' maps to 'men',
     * 'fireman' is checked as 'fireman', 'ireman', 'reman', 'eman', then 'man' matches and gives
     * 'firemen'.
     */
    private String[] lookupIrregular(Map<String, String[]> irregularForms, Map<String, String[]> irregularSuffixForms, String word) {
        if (irregularForms.containsKey(word)) {
            return irregularForms.get(word);
        }
        for (int i = 0; i < word.length() - 2; i++) {
            String currentSuffix = word.substring(i);
            if (irregularSuffixForms.containsKey(currentSuffix)) {
                String[] suffixForms = irregularSuffixForms.get(currentSuffix);
                String[] result = new String[suffixForms.length];
                for (int j = 0; j < result.length; j++) {
                    result[j] = word.substring(0, i) + suffixForms[j];
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Same search as lookupIrregular but from surface to base, returning one base. An exact entry
     * wins; otherwise the longest listed ending of three or more characters is replaced by its
     * base ending.
     */
    private String lookupRule(Map<String, String> exactRule, Map<String, String> suffixRule, String word) {
        if (exactRule.containsKey(word)) {
            return exactRule.get(word);
        }
        for (int i = 0; i < word.length() - 2; i++) {
            String currentSuffix = word.substring(i);
            if (suffixRule.containsKey(currentSuffix)) {
                return word.substring(0, i) + suffixRule.get(currentSuffix);
            }
        }
        return null;
    }

    /**
     * Plain equality search; the empty array returned for words outside a category always yields
     * false.
     */
    private boolean containsForm(String[] forms, String toFind) {
        for (int i = 0; i < forms.length; i++) {
            if (forms[i].equals(toFind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any label the tagger returns for the word equals one of the labels listed for the
     * category in posCategories.
     */
    private boolean matchesPosCategory(String surface, int queryTag) {
    	
        String[] posTags = tagger.tagWord(surface);

        for (int i = 0; i < posTags.length; i++) {
            for (int j = 0; j < posCategories[queryTag].length; j++) {
                if (posTags[i].equals(posCategories[queryTag][j])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only lowercase a, e, i, o and u count, so 'y' and uppercase letters are treated as
     * consonants.
     */
    private boolean isVowel(char c) {
        if ("aeiou".indexOf(c) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides from one phonetic string whether the word ends in the shape that calls for a doubled
     * final consonant. First the string is turned into codes. Commas are skipped, a '&' starts a
     * six-character entity looked up in symbolCodes (an unknown entity makes the result false),
     * and any other character is its own char value.
     */
    private boolean matchesPhonetics(String surface, String phonetics) {
        int[] recodedPhonetics = new int[phonetics.length()];
        int recodedIndex = 0;
        for (int index = 0; index < phonetics.length(); ) {
            int currentCode = 0;
            char currentChar = phonetics.charAt(index);
            if (currentChar == ',') {
                index++;
                continue;
            }
            if (currentChar == '&') {
                // Every entity key put in initialize is exactly six characters long.
                String currentPhoneme = phonetics.substring(index, index + 6);
                if (symbolCodes.containsKey(currentPhoneme)) {
                    currentCode = symbolCodes.get(currentPhoneme);
                    index += 6;
                } else {
                    return false;
                }
            } else {
                currentCode = currentChar;
                index++;
            }
            // A code below 10 is written as its digit and any other code as its character to form
            // the key, so entity 0 followed by ':' becomes "0:", code 11. A merged code is written
            // as a control character, which matches no key, so at most two symbols ever merge.
            if (recodedIndex > 0) {
                // try to merge the previous symbol with the current one into a two-character phoneme
                String previousSymbol;
                if (recodedPhonetics[recodedIndex - 1] < 10) {
                    previousSymbol = Integer.toString(recodedPhonetics[recodedIndex - 1]);
                } else {
                    previousSymbol = Character.toString((char) recodedPhonetics[recodedIndex - 1]);
                }
                String combinedSymbol;
                if (currentCode < 10) {
                    combinedSymbol = previousSymbol + Integer.toString(currentCode);
                } else {
                    combinedSymbol = previousSymbol + Character.toString((char) currentCode);
                }
                if (symbolCodes.containsKey(combinedSymbol)) {
                    recodedPhonetics[recodedIndex - 1] = symbolCodes.get(combinedSymbol);
                } else {
                    recodedPhonetics[recodedIndex] = currentCode;
                    recodedIndex++;
                }
            } else {
                recodedPhonetics[recodedIndex] = currentCode;
                recodedIndex++;
            }
        }
        // First pattern: the last three codes are consonant, vowel, consonant. It holds if those
        // three are the whole string, if the code before them is 0x27, or if no earlier code
        // passes isExtendedVowelPhoneme.
        if (recodedIndex >= 3
                && this.isConsonantPhoneme(recodedPhonetics[recodedIndex - 1])
                && this.isVowelPhoneme(recodedPhonetics[recodedIndex - 2])
                && this.isConsonantPhoneme(recodedPhonetics[recodedIndex - 3])) {
            if (recodedIndex == 3) {
                return true;
            } else if (recodedPhonetics[recodedIndex - 4] == 0x27) {
                return true;
            } else {
                for (int i = 0; i < recodedIndex - 3; i++) {
                    if (this.isExtendedVowelPhoneme(recodedPhonetics[i])) {
                        return false;
                    }
                }
                return true;
            }
        } else if (recodedIndex >= 2
                && surface.endsWith("r")
                && this.isConsonantPhoneme(recodedPhonetics[recodedIndex - 2])) {
            // Second pattern, for words spelled with a final 'r': the last two codes are a
            // consonant and one of the merged codes 11-15. It holds for a two-code string, when
            // 0x27 comes right before them, or for a three-code string that starts with a
            // consonant.
            if (recodedPhonetics[recodedIndex - 1] < 11 || recodedPhonetics[recodedIndex - 1] > 15) {
                return false;
            } else if (recodedIndex == 2) {
                return true;
            } else if (recodedPhonetics[recodedIndex - 3] == 0x27) {
                return true;
            } else if (recodedIndex == 3 && this.isConsonantPhoneme(recodedPhonetics[recodedIndex - 3])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consonant codes are entity codes 6-10, merged codes 24-29, and the plain letters listed,
     * matched by char value.
     */
    private boolean isConsonantPhoneme(int phoneme) {
        if (phoneme >= 6 && phoneme <= 10
                || phoneme >= 24 && phoneme <= 29
                || "ptkfsbdgvzmnhrlwj".indexOf(phoneme) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Vowel codes are entity codes 1-4, merged codes 16-23, and plain i, e and u.
     */
    private boolean isVowelPhoneme(int phoneme) {
        if (phoneme >= 1 && phoneme <= 4
                || phoneme >= 16 && phoneme <= 23
                || "ieu".indexOf(phoneme) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like isVowelPhoneme but also accepts merged codes 11-15, so an earlier code in that range
     * also blocks the first pattern in matchesPhonetics.
     */
    private boolean isExtendedVowelPhoneme(int phoneme) {
        if (phoneme >= 1 && phoneme <= 4
                || phoneme >= 11 && phoneme <= 23
                || "ieu".indexOf(phoneme) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True if any phonetic string the tagger returns for the word passes matchesPhonetics; if no
     * strings are returned, the result is false.
     */
    private boolean endsWithStressPattern(String surface) {
        String[] posPhonetics = tagger.tagsOf(surface);
        for (int i = 0; i < posPhonetics.length; i++) {
            if (matchesPhonetics(surface, posPhonetics[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Doubling needs both a spelled consonant-vowel-consonant ending, as in 'stop' (t, o, p), and
     * a phonetic match. The spelling test runs first, so the tagger is consulted only for such
     * endings.
     */
    private boolean needsConsonantDoubling(String word) {
        if (word.length() >= 3
                && !isVowel(word.charAt(word.length() - 3))
                && isVowel(word.charAt(word.length() - 2))
                && !isVowel(word.charAt(word.length() - 1))
                && endsWithStressPattern(word)) {
            return true;
        }
        return false;
    }

    /**
     * Checks a stem that has already lost its suffix, such as 'stopp' or 'runn'. The last two
     * letters must be equal, and the stem minus one letter must need doubling. The length floor of
     * four leaves at least three letters, as needsConsonantDoubling requires.
     */
    private boolean hasDoubledConsonantEnding(String word) {
        if (word.length() >= 4
                && word.charAt(word.length() - 1) == word.charAt(word.length() - 2)
                && needsConsonantDoubling(word.substring(0, word.length() - 1))) {
            return true;
        }
        return false;
    }

    /**
     * Parses 'base form form...' with the tag already removed. The first token is the key; each
     * later token is added to the key's set and mapped back to the key in forms. Repeated keys
     * merge their sets, and a form listed under two keys maps to the key read last.
     */
    private void registerRules(String line, Map<String, Set<String>> irrregularForms, Map<String, String> forms) {
        int separatorIndex = line.indexOf(' ');
        String key = line.substring(0, separatorIndex);
        Set<String> rule = null;
        if (irrregularForms.containsKey(key)) {
            rule = irrregularForms.get(key);
        } else {
            rule = new HashSet<String>();
        }
        String[] bases = line.substring(separatorIndex + 1).split(" ");
        for (int i = 0; i < bases.length; i++) {
            rule.add(bases[i]);
            forms.put(bases[i], key);
        }
        irrregularForms.put(key, rule);
    }

    /**
     * Rebuilds every table from dictDir plus IrregularWords. All maps are replaced before the file
     * is opened, so a failed open leaves empty tables rather than the previous ones. Each line
     * reads as optional SUF, optional NON, a tag equal to a posTags entry without its dot, then
     * space-separated words; lines with other tags are ignored.
     */
    private void loadIrregularWords() throws IOException {
        // Sets collect the forms while reading so repeated lines merge; they become arrays once
        // the file ends.
        Map<String, Set<String>>[] irregularFormSets = new HashMap[posTags.length];
        Map<String, Set<String>>[] irregularSuffixFormSets = new HashMap[posTags.length];
        for (int i = 0; i < irregularFormSets.length; i++) {
            skipWords[i] = new HashSet<String>();
            irregularForms[i] = new HashMap<String, String[]>();
            irregularSuffixForms[i] = new HashMap<String, String[]>();
            exactRules[i] = new HashMap<String, String>();
            suffixRules[i] = new HashMap<String, String>();
            irregularFormSets[i] = new HashMap<String, Set<String>>();
            irregularSuffixFormSets[i] = new HashMap<String, Set<String>>();
        }
        String irregularFileName = new File(dictDir + "IrregularWords").getAbsolutePath();
        // InputStreamReader without a charset argument decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(irregularFileName)));
        String line;

        while ((line = reader.readLine()) != null) {
            int separatorIndex = line.indexOf(' ');
            String first = line.substring(0, separatorIndex);

            boolean suffix = false;
            boolean noChange = false;

            // SUF must come before NON for both to be read. Each prefix is consumed, and the next
            // token becomes the candidate tag.
            if (first.equals("SUF")) {
                suffix = true;
                line = line.substring(separatorIndex + 1);
                separatorIndex = line.indexOf(' ');
                first = line.substring(0, separatorIndex);
            }
            if (first.equals("NON")) {
                noChange = true;
                line = line.substring(separatorIndex + 1);
                separatorIndex = line.indexOf(' ');
                first = line.substring(0, separatorIndex);
            }

            int currentPos = -1;

            for (int i = 0; i < posTags.length; i++) {
                if (posTags[i].equals(first + ".")) {
                    currentPos = i;
                    break;
                }
            }
            // NON lines add their words to the skip list. Other lines go to the whole-word tables,
            // or to the ending tables when marked SUF. A SUF NON line is still treated as a skip
            // list, because noChange is tested first.
            if (currentPos != -1) {
                if (noChange) {
                    String[] words = line.substring(separatorIndex + 1).split(" ");
                    for (int i = 0; i < words.length; i++) {
                        skipWords[currentPos].add(words[i]);
                    }
                } else if (!suffix){
                    registerRules(line.substring(separatorIndex + 1), irregularFormSets[currentPos], exactRules[currentPos]);
                } else {
                    registerRules(line.substring(separatorIndex + 1), irregularSuffixFormSets[currentPos], suffixRules[currentPos]);
                }
            }

        }
        reader.close();
        // Freezes each base's collected forms into arrays for lookupIrregular; the order inside
        // each array follows the HashSet and is not defined.
        for (int i = 0; i < irregularFormSets.length; i++) {
            for (Iterator<String> wordIterator = irregularFormSets[i].keySet().iterator(); wordIterator.hasNext(); ) {
                String word = wordIterator.next();
                Set<String> allForms = irregularFormSets[i].get(word);
                irregularForms[i].put(word, allForms.toArray(emptyArray));
            }
            for (Iterator<String> wordIterator = irregularSuffixFormSets[i].keySet().iterator(); wordIterator.hasNext(); ) {
                String word = wordIterator.next();
                Set<String> allForms = irregularSuffixFormSets[i].get(word);
                irregularSuffixForms[i].put(word, allForms.toArray(emptyArray));
            }
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private Lemmatizer() {
    }

    /**
     * One shared instance. loaded records whether IrregularWords was read successfully since the
     * last setDictDir call.
     */
    private static Lemmatizer instance=null;
    private static volatile boolean loaded = false;
    /**
     * Synchronized so concurrent callers neither build two instances nor load at the same time. A
     * failed load leaves loaded false, so each later call tries again.
     */
    public synchronized static Lemmatizer getInstance() {
    	if (instance == null)
    		instance = new Lemmatizer();
    	if (!loaded)
    		instance.initialize();
        return instance;
    }
    
    /**
     * Fills the phonetic code table, then loads the irregular tables; only a successful load sets
     * loaded. An IOException is printed and not rethrown, and the tables then keep only what was
     * read before the failure, which may be nothing.
     */
    private void initialize() {
        // The ranges tested in isConsonantPhoneme, isVowelPhoneme and isExtendedVowelPhoneme
        // depend on these exact numbers.
        symbolCodes.put("&#593;", 0);
        symbolCodes.put("&#230;", 1);
        symbolCodes.put("&#596;", 2);
        symbolCodes.put("&#652;", 3);
        symbolCodes.put("&#601;", 4);
        symbolCodes.put("&#603;", 5);
        symbolCodes.put("&#643;", 6);
        symbolCodes.put("&#240;", 7);
        symbolCodes.put("&#658;", 8);
        symbolCodes.put("&#952;", 9);
        symbolCodes.put("&#331;", 10);
        // Keys that begin with a digit stand for an entity code merged with the next character,
        // because matchesPhonetics writes codes below 10 as digits.
        symbolCodes.put("0:", 11);
        symbolCodes.put("i:", 12);
        symbolCodes.put("2:", 13);
        symbolCodes.put("u:", 14);
        symbolCodes.put("4:", 15);
        symbolCodes.put("0i", 16);
        symbolCodes.put("ei", 17);
        symbolCodes.put("2i", 18);
        symbolCodes.put("i4", 19);
        symbolCodes.put("u4", 20);
        symbolCodes.put("4u", 21);
        symbolCodes.put("0u", 22);
        symbolCodes.put("54", 23);
        symbolCodes.put("tr", 24);
        symbolCodes.put("ts", 25);
        symbolCodes.put("t6", 26);
        symbolCodes.put("dr", 27);
        symbolCodes.put("dz", 28);
        symbolCodes.put("d8", 29);

        try {
			loadIrregularWords();
			loaded = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

}
