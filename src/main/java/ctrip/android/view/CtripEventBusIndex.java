/*
 * Maps four subscriber classes to their EventBus subscriber methods so the bus can find them from
 * this index without scanning the classes by reflection. The static block fills SUBSCRIBER_INDEX
 * once, when the class loads. Each entry names the method, the event type it receives and, in
 * three of the four entries, the main thread as where it runs. getSubscriberInfo then answers
 * lookups from that map.
 */
package ctrip.android.view;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.view.history.HistoryDialog;
import ctrip.android.view.history.services.GetBrowserHistoryEvent;
import ctrip.crn.coreplugin.CRNAddressBookPlugin;
import ctrip.crn.coreplugin.CRNURLPlugin;
import ctrip.crn.coreplugin.CRNUserPlugin;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * EventBus 订阅者索引
 */
public class CtripEventBusIndex implements SubscriberInfoIndex {

    /**
     * Keyed by subscriber class; written only in the static block and read by getSubscriberInfo.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();
        // The true argument asks EventBus to also check the subscriber's superclasses.
        putIndex(new SimpleSubscriberInfo(HistoryDialog.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onGetBrowserHistory", GetBrowserHistoryEvent.class, ThreadMode.MAIN),
        }));
        putIndex(new SimpleSubscriberInfo(CRNAddressBookPlugin.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onEvent", CRNAddressBookPlugin.OnChooseContactEvent.class, ThreadMode.MAIN),
        }));
        putIndex(new SimpleSubscriberInfo(CRNUserPlugin.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onEvent", CtripLoginManager.CtripLoginEvent.class, ThreadMode.MAIN),
        }));
        // No thread mode is given here, so EventBus's default mode applies to this method.
        putIndex(new SimpleSubscriberInfo(CRNURLPlugin.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onEvent", CRNURLPlugin.ToggleUrlCallbackEvent.class),
        }));
    }

    private static void putIndex(SubscriberInfo info) {
        // A later entry for the same class would replace an earlier one.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not listed.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
