/*
 * Checks ChineseToPinyinResource's readings against its asset table. Single characters are
 * compared after ChineseToPinyinUtil.formatPYArray. Hyphenated words are looked up by the whole
 * word.
 */
package ctrip.android.view.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChineseToPinyinResourceTest {

    @Test
    public void readingsComeFromTheAssetTable() {
        ChineseToPinyinResource resource = ChineseToPinyinResource.getInstance();
        assertEquals(Arrays.asList("ZHONG"), ChineseToPinyinUtil.formatPYArray(resource.getHanyuPinyinStringArray('中')));
        assertEquals(Arrays.asList("LV"), ChineseToPinyinUtil.formatPYArray(resource.getHanyuPinyinStringArray('吕')));
        // A character with two readings gives both, in this order.
        assertEquals(Arrays.asList("ZHONG", "CHONG"),
                ChineseToPinyinUtil.formatPYArray(resource.getHanyuPinyinStringArray('重')));
        // A Latin letter has no entry and gives null, and checkCN rejects it.
        assertNull(resource.getHanyuPinyinStringArray('a'));
        assertFalse(ChineseToPinyinUtil.checkCN('a'));
        // A word entry gives each listed reading as a text-plus-pinyin string.
        assertArrayEquals(new String[]{"单 SHAN", "单于 CHANYU"}, resource.getHyphenatedStringArray("单于"));
        // A single character is not a hyphenated word, so the lookup gives null.
        assertNull(resource.getHyphenatedStringArray("单"));
    }
}
