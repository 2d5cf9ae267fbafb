/*
 * Pinyin helpers: checkCN tests whether a char lies in U+4E00 to U+9FA5, and formatPYArray
 * normalizes a character's readings into an upper-case list without duplicates.
 */
package ctrip.android.view.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中文转拼音工具类
 */
public class ChineseToPinyinUtil {

    public ChineseToPinyinUtil() {
    }

    public static boolean checkCN(char ch) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(ch + "");
        if (mat.find())
            return true;
        return false;
    }

    public static ArrayList<String> formatPYArray(String[] strs) {
        ArrayList<String> strArray = new ArrayList<String>();
        for (String str : strs) {
            // Drops the last character, turns "u:" into V and upper-cases, keeping first
            // occurrences in order; e.g. ["zhong1", "zhong4", "lu:4"] gives [ZHONG, LV]. Every
            // string must be non-empty.
            str = str.substring(0, str.length() - 1).replace("u:", "V").toUpperCase();
            boolean needAdd = true;//有多音字，剔除重复的拼音
            if (strArray.size() > 0) {
                for (String tempStr : strArray) {
                    if (str.equalsIgnoreCase(tempStr)) {
                        needAdd = false;
                        break;
                    }
                }
            } else {
                needAdd = true;
            }
            if (needAdd) strArray.add(str);
        }
        return strArray;
    }


}
