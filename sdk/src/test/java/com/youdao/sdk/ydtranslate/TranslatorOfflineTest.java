/*
 * Tests offline word and sentence translation on small data files that are written once per class
 * into a temporary folder. These are an English index, irregular-verb and part-of-speech files, a
 * Chinese–Japanese file, and phrase tables under e2c and nmt_e2c. Each test grants storage when it
 * needs it and starts an init or lookup on TranslatorOffline or one engine. It then reads the
 * outcome from one blocking queue that all three listeners feed. Private lookup and parse methods
 * are reached through reflection. The English dictionary's static open flag is reset before every
 * test.
 */
package com.youdao.sdk.ydtranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.youdao.dict.parser.DatFile;
import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.nmt.YoudaoNMT;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.utils.stemmer.StemmerWithoutDict;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offline translation jobs on data files made here, run through the native libraries'
 * stand-ins. The licence check refuses, so the lookups are also started behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatorOfflineTest {

    /**
     * As a ClassRule, the folder outlives each test, so the files from the first setUp are shared
     * by every test in the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static and filled only once, because the folder they live in is class-wide.
     */
    private static File dict;
    private static File trans;

    private Application app;
    private final TranslatorOffline translator = new TranslatorOffline();
    /**
     * All listeners push here. A capacity of 10 covers the most any test queues, which is six.
     */
    private final BlockingQueue<Object> heard = new ArrayBlockingQueue<>(10);

    /**
     * Success is recorded as the string "success" and failure as the code itself, so next()
     * compares straight to either.
     */
    private final EnWordTranslator.EnWordInitListener wordListener = new EnWordTranslator.EnWordInitListener() {
        public void success() { heard.add("success"); }
        public void fail(TranslateErrorCode errorCode) { heard.add(errorCode); }
    };

    private final EnLineNMTTranslator.EnLineInitListener lineListener = new EnLineNMTTranslator.EnLineInitListener() {
        public void success() { heard.add("success"); }
        public void fail(TranslateErrorCode errorCode) { heard.add(errorCode); }
    };

    private final TranslateListener translateListener = new TranslateListener() {
        public void onError(TranslateErrorCode code, String requestId) { heard.add(code); }
        public void onResult(Translate result, String input, String requestId) { heard.add(result); }
        public void onResult(List<Translate> results, List<String> inputs, List<TranslateErrorCode> errors, String requestId) {
            heard.add(results);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        YouDaoApplication.init(app, "test-key");
        // A non-null dict doubles as the sign that the files already exist.
        if (dict == null) {
            dict = folder.newFolder("dict");
            // In a Java literal, \\n writes a backslash and an n, not a newline, so each entry
            // stays on one line. The later test expects the hello entry to split into "int. 你好"
            // and "喂", with UK phonetic "həˈləʊ" and form "hellos".
            write(new File(dict, "yddict.idx"), "hello\t[1]/həˈləʊ/həˈloʊ/\\nint. 你好\\n喂$#@3:hellos\napple\t[1]/ˈæpl/ˈæpl/\\nn. 苹果\n");
            write(new File(dict, "IrregularWords"), "VBD go went\n");
            // The file suffix is the word's hashCode modulo 1024 made non-negative. For example, a
            // hash of -2050 gives -2 in Java, and Math.abs turns it into 2.
            write(new File(dict, "posInfo" + Math.abs("apple".hashCode() % 1024)), "apple@n.\n");
            write(new File(dict, "posInfo" + Math.abs("knife".hashCode() % 1024)), "knife@n.\n");
            // Maps 苹果 to two values. The bilingual test expects the second as the explain and the
            // first as the phonetic.
            DatFile.write(new File(dict, "zhja.dat"), 201, Collections.singletonMap("苹果", new String[]{"píng guǒ", "りんご"}));
            trans = folder.newFolder("trans");
            write(new File(trans, "e2c/e2c.ini"), "I love you\t我爱你\nlove\t爱\n");
            write(new File(trans, "nmt_e2c/model.npz"), "good morning\t早上好\nI\t我\nlove\t爱\nyou\t你\n");
        }
        // Runs on every setUp, including the first, so no test inherits an opened dictionary.
        closeEnglishDictionary();
    }

    /** The English dictionary's open status is process-wide: each test opens it anew. */
    private static void closeEnglishDictionary() throws Exception {
        // setInt(null, ...) works because the field is static. A renamed field would throw here
        // and fail every test at setUp.
        Field status = DictParser.class.getDeclaredField("mDictFileOpenStatus");
        status.setAccessible(true);
        status.setInt(null, -1);
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are made first, because paths such as e2c/e2c.ini include a subfolder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Object next() throws InterruptedException {
        // Gives up after ten seconds and returns null, so a listener that never fires shows up as
        // a failed assertEquals instead of a hung test.
        return heard.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void initWordDictOpensTheDictionariesOfAFolder() throws Exception {
        grantStorage();
        // Here the absolute folder path is given with false. The next test gives the bare name
        // "dict" with true.
        translator.initWordDict(dict.getAbsolutePath(), false, wordListener);

        assertEquals("success", next());
        assertTrue(TranslatorOffline.isWordInited());
    }

    @Test
    public void initWordDictFromAssetsOpensTheEnglishDictionary() throws Exception {
        grantStorage();
        // The "dict" read here comes from the app's assets. The asset copy in the last test shows
        // they hold an index starting with "hello".
        translator.initWordDict("dict", true, wordListener);

        assertEquals("success", next());
        Method lookUp = DictParser.class.getDeclaredMethod("lookUp", android.content.Context.class, String.class, int.class, boolean.class);
        lookUp.setAccessible(true);
        assertEquals(1, ((List<?>) lookUp.invoke(null, app, "apple", 2, true)).size());
    }

    @Test
    public void initFailsWithoutTheStoragePermission() throws Exception {
        // Without grantStorage, both calls must report the permission error, one result each, so
        // two values are read.
        translator.initWordDict(dict.getAbsolutePath(), false, wordListener);
        translator.initWordDictWithWordConvert(dict.getAbsolutePath(), false, WordConvert.CH2JA, wordListener);

        assertEquals(TranslateErrorCode.STORAGE_PERMISSION_ERROR, next());
        assertEquals(TranslateErrorCode.STORAGE_PERMISSION_ERROR, next());
    }

    @Test
    public void initWordDictWithWordConvertTellsTheListener() throws Exception {
        grantStorage();
        translator.initWordDictWithWordConvert(dict.getAbsolutePath(), false, WordConvert.CH2JA, wordListener);
        assertEquals("success", next());

        // EN2CH succeeds on the dict folder. After the flag is reset, the temp root has only
        // subfolders and no index at its top, so the same call fails with UN_SPECIFIC_ERROR.
        translator.initWordDictWithWordConvert(dict.getAbsolutePath(), false, WordConvert.EN2CH, wordListener);
        assertEquals("success", next());
        closeEnglishDictionary();
        translator.initWordDictWithWordConvert(folder.getRoot().getAbsolutePath(), false, WordConvert.EN2CH, wordListener);
        assertEquals(TranslateErrorCode.UN_SPECIFIC_ERROR, next());
    }

    @Test
    public void initLineDictAndLanguageLoadTheNeuralModel() throws Exception {
        grantStorage();
        assertTrue(translator.getUseN());
        // The data folder must be set before initLineLanguage, which loads the EN2CH model from
        // it.
        translator.initLineDict(trans.getAbsolutePath());
        translator.initLineLanguage(LanguageConvert.EN2CH, lineListener);

        assertEquals("success", next());
        assertTrue(translator.isLineInited());
        // close clears the line state. trans holds data only for e2c, so the CH2JA init that
        // follows fails.
        translator.close();
        assertFalse(translator.isLineInited());

        translator.initLineLanguage(LanguageConvert.CH2JA, lineListener);
        assertEquals(TranslateErrorCode.UN_SPECIFIC_ERROR, next());
    }

    @Test
    public void lookupNativeChecksInputLengthLanguageThenLicence() throws Exception {
        grantStorage();
        TranslateParameters enToZh = new TranslateParameters(Language.ENGLISH, Language.CHINESE, false, false);
        // One character over TransEngine.length, which trips the query length check.
        char[] tooLong = new char[TransEngine.length + 1];
        Arrays.fill(tooLong, 'a');

        // Each call reports exactly one error, in call order: empty input, too long, unsupported
        // pair, then a valid call that gets as far as the licence check.
        translator.lookupNative("", enToZh, "1", translateListener);
        translator.lookupNative(new String(tooLong), enToZh, "2", translateListener);
        translator.lookupNative("hello", new TranslateParameters(Language.ENGLISH, Language.JAPANESE, false, false), "3", translateListener);
        translator.lookupNative("hello", enToZh, "4", translateListener);
        // One input with two parameter sets gives JSON_PARSE_PARAMETER_ERROR. With matching
        // lengths, the list call reaches the licence check, like call 4.
        translator.lookupNativeWithList(Arrays.asList("hello"), Arrays.asList(enToZh, enToZh), "5", translateListener);
        translator.lookupNativeWithList(Arrays.asList("hello"), Arrays.asList(enToZh), "6", translateListener);

        assertEquals(Arrays.asList(TranslateErrorCode.INPUT_PARAM_ILLEGAL, TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR,
                TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG, TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID,
                TranslateErrorCode.JSON_PARSE_PARAMETER_ERROR, TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID),
                Arrays.asList(next(), next(), next(), next(), next(), next()));
        // A fresh EnWordTranslator built with no folder returns null for this lookup.
        assertNull(new EnWordTranslator().lookupNative("hello", enToZh));
    }

    @Test
    public void englishWordLookupBehindTheLicenceCheck() throws Exception {
        grantStorage();
        translator.initWordDict(dict.getAbsolutePath(), false, wordListener);
        assertEquals("success", next());
        Method lookUp = DictParser.class.getDeclaredMethod("lookUp", android.content.Context.class, String.class, int.class, boolean.class);
        lookUp.setAccessible(true);
        Method parse = DictParser.class.getDeclaredMethod("parseFromRaw", SYDDictResult.class);
        parse.setAccessible(true);

        // parseFromRaw turns the raw hit into an entity, which lets the test check how the index
        // line was split.
        List<?> hello = (List<?>) lookUp.invoke(null, app, "hello", 2, false);
        com.youdao.dict.parser.YDLocalDictEntity entity = (com.youdao.dict.parser.YDLocalDictEntity) parse.invoke(null, hello.get(0));
        assertEquals(Arrays.asList("int. 你好", "喂"), entity.translations);
        assertEquals("həˈləʊ", entity.phoneticUK);
        assertEquals("hellos", entity.wordForms.get(0).wordForm);

        // The plural has no entry of its own. Its stem "apple" does hit, and "went" maps to "go"
        // as listed in IrregularWords.
        assertTrue(((List<?>) lookUp.invoke(null, app, "apples", 2, false)).isEmpty());
        List<String> prototypes = StemmerWithoutDict.instance().getStemPrototypes("apples");
        assertEquals(Collections.singletonList("apple"), prototypes);
        assertEquals(1, ((List<?>) lookUp.invoke(null, app, prototypes.get(0), 2, false)).size());
        assertEquals(Collections.singletonList("go"), StemmerWithoutDict.instance().getStemPrototypes("went"));
        assertEquals(Collections.singletonList("knife"), StemmerWithoutDict.instance().getStemPrototypes("knives"));
    }

    @Test
    public void bilingualDictionaryLookupBehindTheLicenceCheck() throws Exception {
        grantStorage();
        EnWordTranslator words = new EnWordTranslator(dict.getAbsolutePath(), true);
        words.init(wordListener, false);
        assertEquals("success", next());
        // lookupSimple is private, so it is reached by reflection on this instance.
        Method lookupSimple = EnWordTranslator.class.getDeclaredMethod("lookupSimple", String.class, TranslateParameters.class);
        lookupSimple.setAccessible(true);

        // 苹果 is found for Chinese to Japanese, and from/to come back as the codes zh-CHS and ja.
        // An unknown word, or Korean as the target, returns null.
        Translate translate = (Translate) lookupSimple.invoke(words, "苹果",
                new TranslateParameters(Language.CHINESE, Language.JAPANESE, false, false));
        assertEquals(Collections.singletonList("りんご"), translate.getExplains());
        assertEquals(Arrays.asList("píng guǒ", "zh-CHS", "ja"), Arrays.asList(translate.getPhonetic(), translate.getFrom(), translate.getTo()));
        assertNull(lookupSimple.invoke(words, "香蕉", new TranslateParameters(Language.CHINESE, Language.JAPANESE, false, false)));
        assertNull(lookupSimple.invoke(words, "苹果", new TranslateParameters(Language.CHINESE, Language.KOREAN, false, false)));
    }

    @Test
    public void sentencesTranslateThroughEachEngineBehindTheLicenceCheck() throws Exception {
        YoudaoNMT.setOffLineDataFile(trans.getAbsolutePath());
        assertEquals(LanguageConvert.EN2CH, YoudaoNMT.instance().init(LanguageConvert.EN2CH));
        // The expected pieces keep each sentence's full stop, and the first keeps its trailing
        // space.
        ArrayList<String> sentences = YoudaoNMT.nativeTranslateSentences(YoudaoNMT.breakSentence("Good morning. I love you."));
        assertEquals(Arrays.asList("早上好. ", "我爱你."), sentences);
        // The public trans call returns null for the same text, unlike the native path above.
        assertNull(YoudaoNMT.instance().trans(app, "Good morning.", LanguageConvert.EN2CH));

        TransEngine.setOffLineDataFile(trans.getAbsolutePath());
        // init gives 0 for e2c, which has data, and 1 for c2e, which has none. e2c is then
        // initialised again so translatorPara uses it.
        assertEquals(0, TransEngine.instance().init("e2c"));
        assertEquals(1, TransEngine.instance().init("c2e"));
        TransEngine.instance().init("e2c");
        Method translatorPara = TransEngine.class.getDeclaredMethod("translatorPara", byte[].class, byte[].class);
        translatorPara.setAccessible(true);
        // out is sized to TransEngine.length. The returned int is the count of bytes written, so
        // only that prefix becomes the string.
        byte[] out = new byte[TransEngine.length];
        int length = (int) translatorPara.invoke(TransEngine.instance(), "I love you".getBytes(), out);
        assertEquals("我爱你", new String(out, 0, length));
        length = (int) translatorPara.invoke(TransEngine.instance(), "love".getBytes(), out);
        assertEquals("爱", new String(out, 0, length));
    }

    @Test
    public void installedPackagesAndAssetCopies() throws Exception {
        TransEngine.setOffLineDataFile(trans.getAbsolutePath());
        YoudaoNMT.setOffLineDataFile(trans.getAbsolutePath());
        // Only e2c is listed by both engines, although trans also holds nmt_e2c.
        assertEquals(Collections.singletonList("e2c"), TransEngine.getInstalledOfflinePackages());
        assertEquals(Collections.singletonList("e2c"), YoudaoNMT.getInstalledOfflinePackages());

        File copy = new File(folder.getRoot(), "copy");
        // Copies the assets' dict folder into a new directory. Its index must begin with "hello"
        // and a tab.
        YoudaoNMT.CopyAssets(app, "dict", copy.getAbsolutePath());
        assertTrue(new String(Files.readAllBytes(new File(copy, "yddict.idx").toPath()), StandardCharsets.UTF_8).startsWith("hello\t"));
    }
}
