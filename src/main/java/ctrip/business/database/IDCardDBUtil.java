/*
 * Looks up identity-document types in the other_idcard_type table of the common database through
 * DbManage's bind-parameter select, mapping ItemName and ItemID onto IDCardChildModel fields. Two
 * methods fetch one type by id and differ only in what they return when nothing matches; the third
 * fetches an ordered list chosen by an IdCardTypeEnum. Each method prints and swallows any
 * exception rather than rethrowing it.
 */
package ctrip.business.database;

import ctrip.business.orm.DbManage;
import ctrip.business.util.IdCardTypeEnum;
import ctrip.business.viewmodel.IDCardChildModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IDCardDBUtil {
    /**
     * #cardId# is a named placeholder filled from the bind map entry keyed "cardId"; the query
     * text is identical to getIdCardTypeById.
     */
    private static final String getIdCardModelById = "select  ItemName as idCardName,ItemID as iDCardType from  other_idcard_type  where  ItemID=#cardId#";
    private static final String getIdCardListByEnumtype = "select  ItemName as idCardName,ItemID as iDCardType from  other_idcard_type  where  DataFor = #DataFor# order by DataSort asc";
    private static final String getIdCardTypeById = "select  ItemName as idCardName,ItemID as iDCardType from  other_idcard_type  where ItemID = #cardId#";

    /**
     * Returns the first matching row, or null when no row matches, the ORM returns null, or the
     * query throws.
     */
    public static IDCardChildModel getIdCardModelById(String cardId) {
        IDCardChildModel model = null;
        Map<String, Object> bindParamsMap = new HashMap<>();
        bindParamsMap.put("cardId", cardId);
        ArrayList<IDCardChildModel> resultArray = null;
        try {
            resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(IDCardChildModel.class, bindParamsMap, getIdCardModelById);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resultArray != null && resultArray.size() > 0) {
            model = resultArray.get(0);
        }
        return model;
    }

    /**
     * Translates the enum into the DataFor code the table is filtered on and returns the rows in
     * DataSort order, e.g. is_flight binds "3".
     */
    public static ArrayList<IDCardChildModel> getIdCardListByEnumtype(IdCardTypeEnum type) {
        ArrayList<IDCardChildModel> resultArray = new ArrayList<>();
        try {
            // Any type not listed below, including null, leaves DataFor as an empty string bound
            // into the query.
            String dataFor = "";
            if (type == IdCardTypeEnum.is_my_ctrip) {
                dataFor = "1";
            } else if (type == IdCardTypeEnum.is_credit_idcard_type) {
                dataFor = "2";
            } else if (type == IdCardTypeEnum.is_flight) {
                dataFor = "3";
            } else if (type == IdCardTypeEnum.is_global_flight) {
                dataFor = "4";
            } else if (type == IdCardTypeEnum.is_train) {
                dataFor = "5";
            } else if (type == IdCardTypeEnum.is_ticket) {
                dataFor = "6";
            } else if (type == IdCardTypeEnum.is_selfguidedtour) {
                dataFor = "7";
            } else if (type == IdCardTypeEnum.is_debitcard) {
                dataFor = "8";
            }
            Map<String, Object> bindParamsMap = new HashMap<>();
            bindParamsMap.put("DataFor", dataFor);
            // If this call throws, the empty list created above is returned; if it returns null,
            // null is returned.
            resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(IDCardChildModel.class, bindParamsMap, getIdCardListByEnumtype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    /**
     * Unlike getIdCardModelById, a miss or failure yields a new blank IDCardChildModel instead of
     * null, so callers need no null check.
     */
    public static IDCardChildModel getIdCardTypeById(String cardId) {
        Map<String, Object> bindParamsMap = new HashMap<>();
        bindParamsMap.put("cardId", cardId);
        ArrayList<IDCardChildModel> resultArray = null;
        try {
            resultArray = DbManage.getInstance(DbManage.DBType.DB_Common).selectListByBindsParamsWithSqlString(IDCardChildModel.class, bindParamsMap, getIdCardTypeById);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IDCardChildModel model = new IDCardChildModel();
        if (resultArray != null && resultArray.size() > 0) {
            model = resultArray.get(0);
        }
        return model;
    }
}
