/*
 * Copies a list of beans by calling each element's clone, keeping order and null entries.
 */
package ctrip.business.util;

import ctrip.business.CtripBusinessBean;

import java.util.ArrayList;

/**
 * List helpers for business beans.
 */
public class BusinessListUtil {

    /** A new list holding a clone of every bean of list (null stays null). */
    @SuppressWarnings("unchecked")
    public static <T extends CtripBusinessBean> ArrayList<T> cloneList(ArrayList<T> list) {
        if (list == null) {
            // A null list gives null, not an empty list, so callers must still check the result.
            return null;
        }
        ArrayList<T> copy = new ArrayList<T>(list.size());
        for (T item : list) {
            // Null elements stay at their positions, so the copy has the same size and indexes.
            copy.add(item == null ? null : (T) item.clone());
        }
        return copy;
    }
}
