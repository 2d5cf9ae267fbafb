/*
 * Reads nation records from the other_nation table of the common database through DbManage,
 * mapping each row onto OtherNationDataSynchronizeModel. Callers can fetch one nation by short
 * code, search by a text fragment, or get every nation grouped for an index list with a separate
 * hot-nation group. Every query selects the same column set, so all results share one model shape.
 * Exceptions are printed and swallowed; callers see null, an empty map or a partly filled map
 * instead.
 */
package ctrip.business.database;

import ctrip.business.orm.DbManage;
import ctrip.business.other.model.OtherNationDataSynchronizeModel;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NationDBUtil {
    /**
     * The FirstLetterPY ordering keeps all rows with one letter next to each other, which the
     * grouping loop in getAllNations depends on.
     */
    private static final String getAllNations = "select NationID as nationID , NationSCode as nationSCode , NationCode as nationCode , NationName as nationName , NationNameEN as nationNameEN, NationNamePY as nationNamePY, NationNameJP as nationNameJP , FirstLetterEN as firstLetterEN , FirstLetterPY as firstLetterPY , Flag as flag , WeightFlag as weightFlag , HotFlag as hotFlag from other_nation  order by FirstLetterPY asc, HotFlag asc";
    /**
     * Selects only rows whose Flag equals 128, ordered by HotFlag.
     */
    private static final String getHotNations = "select NationID as nationID , NationSCode as nationSCode , NationCode as nationCode , NationName as nationName , NationNameEN as nationNameEN, NationNamePY as nationNamePY, NationNameJP as nationNameJP , FirstLetterEN as firstLetterEN , FirstLetterPY as firstLetterPY , Flag as flag , WeightFlag as weightFlag , HotFlag as hotFlag from other_nation where Flag=128 order by HotFlag";
    /**
     * All three LIKE conditions share one bound value, so a fragment matching the English initial,
     * the name or the English name selects the row.
     */
    private static final String getNationResult = "select NationID as nationID , NationSCode as nationSCode , NationCode as nationCode , NationName as nationName , NationNameEN as nationNameEN, NationNamePY as nationNamePY, NationNameJP as nationNameJP , FirstLetterEN as firstLetterEN , FirstLetterPY as firstLetterPY , Flag as flag , WeightFlag as weightFlag , HotFlag as hotFlag from other_nation where  FirstLetterEN like #textStr# or NationName like #textStr# or NationNameEN like #textStr# order by  FirstLetterEN asc";
    private static final String getnationsmodelbynationality = "select NationID as nationID , NationSCode as nationSCode , NationCode as nationCode , NationName as nationName , NationNameEN as nationNameEN, NationNamePY as nationNamePY, NationNameJP as nationNameJP , FirstLetterEN as firstLetterEN , FirstLetterPY as firstLetterPY , Flag as flag , WeightFlag as weightFlag , HotFlag as hotFlag from other_nation where NationSCode=#NationSCode#";

    /**
     * Returns the first nation whose NationSCode equals the argument, or null on no match or
     * failure.
     */
    public static OtherNationDataSynchronizeModel getNationsModelByNationality(String nationSName) {
        OtherNationDataSynchronizeModel resultModel = null;
        Map<String, Object> bindParamsMap = new HashMap<>();
        bindParamsMap.put("NationSCode", nationSName);
        ArrayList<OtherNationDataSynchronizeModel> resultArray = null;
        try {
            resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(OtherNationDataSynchronizeModel.class, bindParamsMap, getnationsmodelbynationality);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resultArray != null && resultArray.size() > 0) {
            resultModel = resultArray.get(0);
        }
        return resultModel;
    }

    /**
     * Returns null when the query throws, so callers must check for null as well as for an empty
     * list.
     */
    public static ArrayList<OtherNationDataSynchronizeModel> getNationResult(String text) {
        ArrayList<OtherNationDataSynchronizeModel> nationArray = null;
        try {
            HashMap<String, Object> bindParams = new HashMap<>();
            // Wraps the text for a substring match, e.g. "chi" binds "%chi%"; a null text becomes
            // "%null%" through string concatenation.
            bindParams.put("textStr", "%" + text + "%");
            nationArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(OtherNationDataSynchronizeModel.class, bindParams, getNationResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nationArray;
    }

    // Groups nations by upper-cased pinyin first letter; hot nations are stored under "-1".
    public static HashMap<String, ArrayList<OtherNationDataSynchronizeModel>> getAllNations() {
        // Keys are upper-cased pinyin letters plus "-1"; a letter with no nations has no key, and
        // a failure part way through returns whatever was grouped so far.
        HashMap<String, ArrayList<OtherNationDataSynchronizeModel>> cityListMap = new HashMap<>();
        ArrayList<OtherNationDataSynchronizeModel> normalList = new ArrayList<>();
        try {
            // Both queries pass a null bind map because neither SQL has placeholders.
            ArrayList<OtherNationDataSynchronizeModel> resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(OtherNationDataSynchronizeModel.class, null, getAllNations);
            ArrayList<OtherNationDataSynchronizeModel> hotList = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(OtherNationDataSynchronizeModel.class, null, getHotNations);
            // Holds the letter of the group being filled; empty means no group has been started.
            String firstLetterOrgin = "";
            if (hotList != null && hotList.size() > 0) {
                cityListMap.put("-1", hotList);
            }
            if (resultArray != null && resultArray.size() > 0) {
                for (OtherNationDataSynchronizeModel nationItem : resultArray) {
                    // A null firstLetterPY throws NullPointerException here, which ends grouping
                    // through the catch below.
                    String firstLetterCurrent = nationItem.firstLetterPY.toUpperCase();
                    if (!StringUtil.emptyOrNull(firstLetterOrgin)) {
                        // Rows B, B, C give "B" with two nations and "C" with one, because
                        // consecutive equal letters keep appending to the same list.
                        if (firstLetterOrgin.equalsIgnoreCase(firstLetterCurrent)) {
                            normalList.add(nationItem);
                        } else {
                            // A new letter starts a fresh list; if that letter was already used
                            // earlier, put replaces the earlier list, so grouping relies on the
                            // SQL ordering.
                            normalList = new ArrayList<>();
                            normalList.add(nationItem);
                            cityListMap.put(firstLetterCurrent, normalList);
                            firstLetterOrgin = firstLetterCurrent;
                        }
                    } else {
                        // When the first row, or a row after an empty letter, is reached, it
                        // starts a group; rows with an empty letter each replace the list under
                        // the "" key.
                        firstLetterOrgin = firstLetterCurrent;
                        normalList = new ArrayList<>();
                        normalList.add(nationItem);
                        cityListMap.put(firstLetterCurrent, normalList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityListMap;
    }
}
