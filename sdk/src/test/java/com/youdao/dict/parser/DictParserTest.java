/*
 * Checks DictParser against a three-word file built by DatFile, covering a definition lookup read
 * back through YDLocalDictEntity and prefix suggestions with and without the exact flag.
 */
package com.youdao.dict.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test writes its own file into a fresh temporary folder, so no test sees another's
     * parser state.
     */
    private DictParser parser() throws Exception {
        Map<String, String[]> entries = new LinkedHashMap<>();
        entries.put("苹果", new String[]{"píng guǒ", "りんご"});
        entries.put("苹果树", new String[]{"píng guǒ shù", "りんごの木"});
        entries.put("香蕉", new String[]{"xiāng jiāo", "バナナ"});
        File file = DatFile.write(folder.newFile("zhja.dat"), 101, entries);
        return new DictParser(file.getAbsolutePath(), "");
    }

    @Test
    public void queryDefinitionReadsTheEntryOfTheWord() throws Exception {
        DictParser parser = parser();
        YDLocalDictEntity entity = YDLocalDictEntity.parseFromJSON(parser.queryDefinition("香蕉"), "香蕉", "zh-CHSja");

        assertEquals("xiāng jiāo", entity.phonetic);
        assertEquals("バナナ", entity.translations.get(0));
        // A word absent from the index gives null.
        assertNull(parser.queryDefinition("橘子"));
    }

    @Test
    public void querySuggestsListsTheWordsWithThePrefix() throws Exception {
        DictParser parser = parser();

        // Both words starting with 苹果 come back in the file's sorted order, each with its
        // translation as its definition.
        LocalDictSuggest[] suggests = parser.querySuggests("苹果", false);
        assertEquals(2, suggests.length);
        assertEquals("苹果", suggests[0].word);
        assertEquals("りんご", suggests[0].definition);
        assertEquals("苹果树", suggests[1].word);

        // With true, only the exact word matches.
        LocalDictSuggest[] exact = parser.querySuggests("苹果", true);
        assertEquals(1, exact.length);
        LocalDictSuggest[] none = parser.querySuggests("橘子", false);
        // A word with no match still yields one suggestion, with an empty definition.
        assertEquals(1, none.length);
        assertEquals("", none[0].definition);
    }
}
