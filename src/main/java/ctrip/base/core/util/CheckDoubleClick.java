/*
 * Reports whether a click comes too soon after the previous accepted one, by delegating to
 * CommonUtil.
 */
package ctrip.base.core.util;

import ctrip.android.view.util.CommonUtil;

/**
 * True when a click follows the last accepted one too closely (the rule lives in CommonUtil).
 */
public class CheckDoubleClick {

    public static boolean isFastDoubleClick() {
        return CommonUtil.isFastDoubleClick();
    }
}
