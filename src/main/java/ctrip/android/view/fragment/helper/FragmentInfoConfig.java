/*
 * A process-wide map from jump code to the page class name it opens, filled by modules and read
 * when jumping. Both methods lock the instance, so registration and lookup may come from different
 * threads.
 */
package ctrip.android.view.fragment.helper;

import java.util.HashMap;

import ctrip.android.view.model.FragmentInfoModel;

/**
 * The pages that CtripServerManager.goNext can open by jump code. A module registers its pages
 * with putFragmentInfoModel; an unknown code gives null and nothing opens.
 */
public class FragmentInfoConfig {

    private static FragmentInfoConfig sInstance;

    private final HashMap<String, FragmentInfoModel> models = new HashMap<String, FragmentInfoModel>();

    public static synchronized FragmentInfoConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FragmentInfoConfig();
        }
        return sInstance;
    }

    /**
     * A null code or class is ignored; registering a code again replaces the earlier class.
     */
    public synchronized void putFragmentInfoModel(String jumpCode, String className) {
        if (jumpCode != null && className != null) {
            models.put(jumpCode, new FragmentInfoModel(jumpCode, className));
        }
    }

    public synchronized FragmentInfoModel getFragmentInfoModel(String jumpCode) {
        return jumpCode == null ? null : models.get(jumpCode);
    }
}
