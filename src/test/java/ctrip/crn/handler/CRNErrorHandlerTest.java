/*
 * Tests the JS error report listener from CRNErrorHandler. A fatal error whose first stack frame
 * lies in an installed hybrid package is reported with that package's name, id and data version. A
 * soft error with an empty stack carries no package, and message updates report nothing. The tests
 * read each report back as the last log line under tag "UBT".
 */
package ctrip.crn.handler;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import ctrip.android.view.h5.pkg.H5DBUtil;
import ctrip.android.view.h5.pkg.H5DownloadedPackageModel;
import ctrip.android.view.h5.pkg.H5Package;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.business.orm.DbManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CRNErrorHandlerTest {

    /**
     * Wraps the given frames as the stack; called with no frames it gives an empty stack.
     */
    private static ReadableArray stack(final WritableNativeMap... frames) {
        return new ReadableArray() {
            @Override
            public int size() {
                return frames.length;
            }

            @Override
            public ReadableMap getMap(int index) {
                return frames[index];
            }
        };
    }

    /**
     * One frame with a file path, an int line number, a null column and a nested map. The
     * assertions show how each kind of value comes out in the report.
     */
    private static WritableNativeMap frame(String file, int line) {
        WritableNativeMap frame = new WritableNativeMap();
        frame.putString("file", file);
        frame.putInt("lineNumber", line);
        frame.putNull("column");
        frame.putMap("nested", new WritableNativeMap());
        return frame;
    }

    /** What the analytics agent was given for the last JS error. */
    private static String reported() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UBT");
        // Checked first, so a missing report fails here instead of with an index error.
        assertFalse(logs.isEmpty());
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void fatalErrorIsReportedWithThePackageOfItsFirstFrame() throws Exception {
        // The package records of the hybrid install (their table is made by the H5 package code
        // when it is present; here only if missing).
        DbManage.getInstance(DbManage.DBType.DB_Common).excuteBySql("create table if not exists h5_history("
                + "productName text, pkgURL text, localFileName text, pkgDataVersion integer, pkgId text)");
        H5PackageModel pkg = new H5PackageModel();
        pkg.productName = "rn_message";
        pkg.pkgURL = "http://pkg.example/rn_message_7.zip";
        pkg.pkgDataVersion = 7;
        pkg.pkgId = "4711";
        // The package is saved, then marked in use under product name "rn_message", which is the
        // directory name in the frame path below.
        H5DBUtil.saveDownloadedHybridPackageModel(new H5DownloadedPackageModel(pkg));
        H5DBUtil.updateDownloadedHybridPackageStatusToInUse("rn_message");

        // The first frame's file lies in the rn_message directory of H5Package.webappWorkDir, the
        // package just saved.
        String file = H5Package.webappWorkDir.getAbsolutePath() + File.separator + "rn_message/main.js";
        // The second frame, other.js, belongs to no package; only the first frame decides the
        // package.
        CRNErrorHandler.getErrorReportListener().reportFatalException("undefined is not a function",
                stack(frame(file, 12), frame("other.js", 3)), 5);

        String info = reported();
        assertTrue(info, info.contains("message=undefined is not a function"));
        assertTrue(info, info.contains("type=Fatal"));
        assertTrue(info, info.contains("execptionId=5"));
        assertTrue(info, info.contains("pkgName=rn_message"));
        assertTrue(info, info.contains("pkgId=4711"));
        assertTrue(info, info.contains("pkgDataVersion=7"));
        // The int 12 comes back as 12.0, so line numbers are reported as doubles.
        assertTrue(info, info.contains("lineNumber=12.0"));
        assertTrue(info, info.contains("column=null"));
        // The nested map's key is absent, so map values in a frame are left out of the report.
        assertFalse(info, info.contains("nested"));
    }

    @Test
    public void softErrorOutsideAnyPackageHasNoPackageAndUpdatesAreNotReported() {
        // An empty stack has no first frame, so no package can be found.
        CRNErrorHandler.getErrorReportListener().reportSoftException("warn", stack(), 2);
        String info = reported();
        assertTrue(info, info.contains("type=Soft"));
        assertFalse(info, info.contains("pkgName"));
        // With no frames, the report has no "stack=" entry at all.
        assertFalse(info, info.contains("stack="));

        int before = ShadowLog.getLogsForTag("UBT").size();
        CRNErrorHandler.getErrorReportListener().updateExceptionMessage("again", stack(), 2);
        // updateExceptionMessage adds no UBT line.
        assertEquals(before, ShadowLog.getLogsForTag("UBT").size());
    }
}
