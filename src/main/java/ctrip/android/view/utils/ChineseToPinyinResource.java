/*
 * Looks up Hanyu pinyin readings for single Chinese characters and for a fixed set of
 * two-character compound surnames. The one shared instance, created lazily by getInstance, loads a
 * properties table from the app's assets once in its constructor. getHanyuPinyinStringArray turns
 * a char into its upper-case hex code, fetches the matching record, rejects malformed ones and
 * splits the bracketed body on commas. Compound surnames come from a static map filled when the
 * class loads, independent of the asset table.
 */
package ctrip.android.view.utils;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ChineseToPinyinResource {

    /**
     * Keyed by upper-case hex code; it stays empty if the asset failed to load, so every lookup
     * then yields null.
     */
    private Properties unicodeToHanyuPinyinTable = null;

    private void setUnicodeToHanyuPinyinTable(Properties unicodeToHanyuPinyinTable) {
        this.unicodeToHanyuPinyinTable = unicodeToHanyuPinyinTable;
    }

    private Properties getUnicodeToHanyuPinyinTable() {
        return this.unicodeToHanyuPinyinTable;
    }

    /**
     * Each value lists readings as characters then spelling: leading entries give the first
     * character alone (尉 and 长 have two), the last give the whole surname, and 闾丘 has three full
     * spellings. get hands back the stored array itself, so callers share it.
     */
    private static Map<String, String[]> hyphenated = new HashMap<String, String[]>();

    private ChineseToPinyinResource() {
        initializeResource();
    }

    private static ChineseToPinyinResource sInstance = null;

    /**
     * The first call builds the instance and reads the asset file on the calling thread; later
     * calls return the same instance.
     */
    public static ChineseToPinyinResource getInstance() {
        if (sInstance == null) {
            sInstance = new ChineseToPinyinResource();
        }
        return sInstance;
    }

    static {
        hyphenated.put("万俟", new String[]{"万 WAN", "万俟 MOQI"});
        hyphenated.put("司马", new String[]{"司 SI", "司马 SIMA"});
        hyphenated.put("上官", new String[]{"上 SHANG", "上官 SHANGGUAN"});
        hyphenated.put("欧阳", new String[]{"欧 OU", "欧阳 OUYANG"});
        hyphenated.put("夏侯", new String[]{"夏 XIA", "夏侯 XIAHOU"});
        hyphenated.put("诸葛", new String[]{"诸 ZHU", "诸葛 ZHUGE"});
        hyphenated.put("闻人", new String[]{"闻 WEN", "闻人 WENREN"});
        hyphenated.put("东方", new String[]{"东 DONG", "东方 DONGFANG"});
        hyphenated.put("赫连", new String[]{"赫 HE", "赫连 HELIAN"});
        hyphenated.put("皇甫", new String[]{"皇 HUANG", "皇甫 HUANGFU"});
        hyphenated.put("尉迟", new String[]{"尉 YU", "尉 WEI", "尉迟 YUCHI"});
        hyphenated.put("公羊", new String[]{"公 GONG", "公羊 GONGYANG"});
        hyphenated.put("澹台", new String[]{"澹 TAN", "澹台 TANTAI"});
        hyphenated.put("公冶", new String[]{"公 GONG", "公冶 GONGYE"});
        hyphenated.put("宗政", new String[]{"宗 ZONG", "宗政 ZONGZHENG"});
        hyphenated.put("濮阳", new String[]{"濮 PU", "濮阳 PUYANG"});
        hyphenated.put("淳于", new String[]{"淳 CHUN", "淳于 CHUNYU"});
        hyphenated.put("单于", new String[]{"单 SHAN", "单于 CHANYU"});
        hyphenated.put("太叔", new String[]{"太 TAI", "太叔 TAISHU"});
        hyphenated.put("申屠", new String[]{"申 SHEN", "申屠 SHENTU"});
        hyphenated.put("公孙", new String[]{"公 GONG", "公孙 GONGSUN"});
        hyphenated.put("仲孙", new String[]{"仲 ZHONG", "仲孙 ZHONGSUN"});
        hyphenated.put("轩辕", new String[]{"轩 XUAN", "轩辕 XUANYUAN"});
        hyphenated.put("令狐", new String[]{"令 LING", "令狐 LINGHU"});
        hyphenated.put("钟离", new String[]{"钟 ZHONG", "钟离 ZHONGLI"});
        hyphenated.put("宇文", new String[]{"宇 YU", "宇文 YUWEN"});
        hyphenated.put("长孙", new String[]{"长 ZHANG", "长 CHANG", "长孙 ZHANGSUN"});
        hyphenated.put("慕容", new String[]{"慕 MU", "慕容 MURONG"});
        hyphenated.put("鲜于", new String[]{"鲜 XIAN", "鲜于 XIANYU"});
        hyphenated.put("闾丘", new String[]{"闾 LV", "闾丘 LVQIU", "闾丘 LYUQIU", "闾丘 LUQIU"});
        hyphenated.put("司徒", new String[]{"司 SI", "司徒 SITU"});
        hyphenated.put("司空", new String[]{"司 SI", "司空 SIKONG"});
        hyphenated.put("第五", new String[]{"第 DI", "第五 DIWU"});
    }

    public String[] getHanyuPinyinStringArray(char ch) {
        String[] pinyinStrArray = null;
        String pinyinRecord = getHanyuPinyinRecordFromChar(ch);
        if (pinyinRecord != null) {
            // The text between the first '(' and the last ')' is split on commas; e.g. a record
            // "(zhong1,zhong4)" becomes ["zhong1", "zhong4"]. Null when the char has no valid
            // record.
            int indexOfLeftBracket = pinyinRecord.indexOf(Field.LEFT_BRACKET);
            int indexOfRightBracket = pinyinRecord.lastIndexOf(Field.RIGHT_BRACKET);
            String pinyinStr = pinyinRecord.substring(indexOfLeftBracket
                    + Field.LEFT_BRACKET.length(),
                    indexOfRightBracket);
            pinyinStrArray = pinyinStr.split(Field.COMMA);
        }

        return pinyinStrArray;
    }

    public String[] getHyphenatedStringArray(String str) {
        String[] strArray = null;
        if (!StringUtil.emptyOrNull(str) && hyphenated.containsKey(str)) {//判断是否包含复姓
            // Only exact keys match; null, empty or unknown strings give null.
            strArray = hyphenated.get(str);
        }
        return strArray;
    }

    private boolean isValidRecord(String record) {
        // A usable record is non-null, bracketed at both ends and not "(none0)";
        // getHanyuPinyinStringArray depends on both brackets being present.
        return record != null && !record.equals("(none0)")
                && record.startsWith(Field.LEFT_BRACKET)
                && record.endsWith(Field.RIGHT_BRACKET);
    }

    private String getHanyuPinyinRecordFromChar(char ch) {
        String unicodeStr = null;
        String hanyuPinyinRecord = null;

        int codePointOfChar = (int) ch;
        // Hex digits are upper-cased to match the table keys, e.g. 0x4e2d becomes "4E2D".
        unicodeStr = Integer.toHexString(codePointOfChar).toUpperCase();

        hanyuPinyinRecord = getUnicodeToHanyuPinyinTable().getProperty(
                unicodeStr);
        if (!isValidRecord(hanyuPinyinRecord)) {
            hanyuPinyinRecord = null;
        }
        return hanyuPinyinRecord;
    }

    private void initializeResource() {
        try {
            // The empty table is set before the asset is opened, so a failed open or load leaves
            // an empty table rather than null; both catches only print the stack trace.
            setUnicodeToHanyuPinyinTable(new Properties());
            InputStream is = CtripBaseApplication.getInstance().getAssets().open("unicode_to_hanyu_pinyin.txt");
            getUnicodeToHanyuPinyinTable().load(is);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    class Field {
        final static String COMMA = ",";
        final static String LEFT_BRACKET = "(";
        final static String RIGHT_BRACKET = ")";
    }

}
