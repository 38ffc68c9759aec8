/*
 * Checks the offline Chinese dictionary against a one-word SQLite file that setUp builds. setUp
 * starts the SDK, writes the file into a "dict" folder under the app's files directory, and runs
 * ChDictor.init on that folder, so the static OfflineDictDB.hh points at it before each test. The
 * tests then call ChDictUtils.lookup directly and check the entry's fields and example lines. They
 * also cover init copying the file out of the assets, the error that ChDictor.lookup reports, and
 * the web page and app intents that an entry opens.
 */
package com.youdao.sdk.chdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.youdao.sdk.app.YouDaoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Chinese dictionary's jobs on a tiny "hh" file made here. The licence check refuses, so the
 * lookups behind it are called from this package.
 */
@RunWith(RobolectricTestRunner.class)
public class ChDictTest {

    /**
     * The word is used three times: as the table key, as the entry's key, and as the highlighted
     * part of its example, so the tests can look for the same string in each place.
     */
    private static final String WORD = "好";

    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        YouDaoApplication.init(app, "test-key");
        folder = new File(app.getFilesDir(), "dict");
        makeHh(folder, WORD);
        // With false, the path is a folder on disk that is used as it stands: the assertion at the
        // start of the first test expects hh to be read from this folder.
        new ChDictor(folder.getPath(), false).init();
    }

    /** A dictionary file holding one word; its JSON is stored with every char shifted by +1. */
    private static void makeHh(File dir, String word) {
        // The result of mkdirs is ignored, since the folder may already exist from an earlier
        // call.
        dir.mkdirs();
        File file = new File(dir, "hh");
        // The old file is removed so that openOrCreateDatabase starts from an empty database;
        // otherwise "create table data" fails. That happens when the first test rewrites the hh
        // already copied into the cache folder.
        file.delete();
        // The shape the lookup parses: phone, key.l.i for the word, and trs.tr[].l.i for a
        // meaning. Each meaning's exam.i[].n.l.i array mixes plain strings with {"#text":…}
        // objects, and these become three example lines, the object one highlighted.
        String json = "{\"word\":[{\"phone\":\"hǎo\",\"key\":{\"l\":{\"i\":\"" + word + "\"}},\"trs\":{\"tr\":["
                + "{\"l\":{\"i\":\"优点多的\"},\"exam\":{\"i\":[{\"n\":{\"l\":{\"i\":[\"这是\",{\"#text\":\""
                + word + "\"},\"人\"]}}}]}}]}}]}";
        char[] chars = json.toCharArray();
        // Every char goes up by one, e.g. '{' is stored as '|'. The lookup tests expect plain text
        // such as "hǎo" back, so the reader has to undo the shift.
        for (int i = 0; i < chars.length; i++) {
            chars[i]++;
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The key column holds the plain word and the val column holds the shifted JSON.
        db.execSQL("create table data(key text, val text)");
        db.execSQL("insert into data values(?, ?)", new Object[] {word, new String(chars)});
        db.close();
    }

    @Test
    public void initOpensTheFolderOrCopiesTheAssets() throws Exception {
        assertEquals(new File(folder, "hh").getPath(), OfflineDictDB.hh.dbFile.getPath());
        assertTrue(OfflineDictDB.hh.isAvailable);

        // A zip laid out like an APK with assets/dict/hh. Once it is added as an asset path, the
        // asset folder "dict" holds the same one-word file.
        File apk = new File(app.getFilesDir(), "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/dict/hh"));
            Files.copy(new File(folder, "hh").toPath(), zip);
        }
        app.getAssets().addAssetPath(apk.getPath());
        // With true, the path names an asset folder, and init copies hh into the app's cache
        // directory, as the next assertion checks.
        ChDictor chDictor = new ChDictor("dict", true);
        chDictor.init();
        assertEquals(new File(app.getCacheDir(), "hh"), OfflineDictDB.hh.dbFile.getAbsoluteFile());
        assertEquals(1, ChDictUtils.lookup(WORD).size());

        // The cached copy is replaced by a file whose only key is 旧. A plain init keeps that
        // existing copy, so WORD is no longer found. With setUpdateDict(true), init copies the
        // asset again, and WORD returns.
        makeHh(app.getCacheDir(), "旧");
        chDictor.init();
        assertTrue(ChDictUtils.lookup(WORD).isEmpty());
        chDictor.setUpdateDict(true);
        chDictor.init();
        assertEquals(1, ChDictUtils.lookup(WORD).size());
    }

    @Test
    public void lookupStopsAtTheLicenceCheck() {
        // error[0] receives the query and error[1] the error code; an array lets the anonymous
        // listener write them.
        final String[] error = new String[2];
        new ChDictor(folder.getPath(), false).lookup(WORD, new DictListener() {
            @Override
            public void onResult(List<ChDictTranslate> result) {
                fail("the licence check refuses");
            }

            @Override
            public void onError(String q, String errorCode) {
                error[0] = q;
                error[1] = errorCode;
            }
        });
        // No waiting happens before these checks, so onError has to be called during lookup
        // itself, with the query and a null code.
        assertEquals(WORD, error[0]);
        assertNull(error[1]);
    }

    @Test
    public void lookupGivesTheEntriesEveryTime() {
        // The lookup runs twice, so a second call must give the same entry as the first.
        for (int i = 0; i < 2; i++) {
            List<ChDictTranslate> entries = ChDictUtils.lookup(WORD);
            assertEquals(1, entries.size());
            assertEquals("hǎo", entries.get(0).getPhone());
            assertEquals(WORD, entries.get(0).getQuery());
            ChdictMeans mean = entries.get(0).getTranslations().get(0);
            assertEquals("优点多的", mean.getTranslate());
            List<ExamLine> lines = mean.getExamLines();
            // The three lines come from ["这是", {"#text": WORD}, "人"]; only the #text part is
            // highlighted.
            assertEquals(3, lines.size());
            assertEquals("这是", lines.get(0).getText());
            assertFalse(lines.get(0).isHighlight());
            assertEquals(WORD, lines.get(1).getText());
            assertTrue(lines.get(1).isHighlight());
        }
    }

    @Test
    public void lookupOfAMissingWordGivesNoEntry() {
        // An absent word gives an empty list, not null.
        assertTrue(ChDictUtils.lookup("无此词").isEmpty());
    }

    @Test
    public void opensTheWordsPageAndTheDictionaryApp() {
        ChDictTranslate entry = ChDictUtils.lookup(WORD).get(0);
        assertEquals(WORD, Uri.parse(entry.getDictWebUrl()).getQueryParameter("q"));
        assertEquals(WORD, Uri.parse(entry.getSpeakUrl()).getQueryParameter("audio"));

        entry.openMore(app);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(WORD, page.getData().getQueryParameter("q"));
        // The "from" parameter follows the locale: the default qualifiers give zh-CN, while after
        // setQualifiers("zh") the same entry sends zh-CHS.
        assertEquals("zh-CN", page.getData().getQueryParameter("from"));
        RuntimeEnvironment.setQualifiers("zh");
        entry.openMore(app);
        assertEquals("zh-CHS", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("from"));

        assertTrue(entry.openDict(app));
        assertEquals(WORD, shadowOf(app).getNextStartedActivity().getData().getQueryParameter("q"));
        // With checkActivities(true), Robolectric throws when no activity handles an intent.
        // openDict then returns false instead of true.
        shadowOf(app).checkActivities(true);
        assertFalse(entry.openDict(app));
    }
}
