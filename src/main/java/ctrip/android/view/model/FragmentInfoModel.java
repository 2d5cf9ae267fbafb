/*
 * A plain holder with public fields; the no-argument constructor leaves both fields as empty
 * strings rather than null.
 */
package ctrip.android.view.model;

/**
 * A page reachable by a jump code: the code ("F...") and the fragment class that shows it.
 */
public class FragmentInfoModel {
    public String jumpCode = "";
    public String className = "";

    public FragmentInfoModel() {
    }

    public FragmentInfoModel(String jumpCode, String className) {
        this.jumpCode = jumpCode;
        this.className = className;
    }
}
