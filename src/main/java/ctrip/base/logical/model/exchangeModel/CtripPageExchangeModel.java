package ctrip.base.logical.model.exchangeModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ctrip.business.cache.CacheBean;

/**
 * Carries a page's view data (a CacheBean) between pages in a Bundle. Cache beans are live
 * objects, so a parcel only holds a key into a process-wide table, one entry per bean; the bean
 * comes back as long as the process lives.
 */
public class CtripPageExchangeModel implements Parcelable {

    private static final HashMap<Long, CacheBean> VIEW_DATA = new HashMap<Long, CacheBean>();
    /** The key each bean was first written under, so writing it again adds no entry. */
    private static final IdentityHashMap<CacheBean, Long> KEYS = new IdentityHashMap<CacheBean, Long>();
    private static final AtomicLong NEXT_KEY = new AtomicLong(1);

    private CacheBean viewData;

    public CtripPageExchangeModel() {
    }

    public CacheBean getViewData() {
        return viewData;
    }

    public void setViewData(CacheBean viewData) {
        this.viewData = viewData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (viewData == null) {
            dest.writeLong(0);
        } else {
            Long key;
            synchronized (VIEW_DATA) {
                key = KEYS.get(viewData);
                if (key == null) {
                    key = NEXT_KEY.getAndIncrement();
                    KEYS.put(viewData, key);
                    VIEW_DATA.put(key, viewData);
                }
            }
            dest.writeLong(key);
        }
    }

    public static final Creator<CtripPageExchangeModel> CREATOR = new Creator<CtripPageExchangeModel>() {
        @Override
        public CtripPageExchangeModel createFromParcel(Parcel source) {
            CtripPageExchangeModel model = new CtripPageExchangeModel();
            long key = source.readLong();
            if (key != 0) {
                synchronized (VIEW_DATA) {
                    model.viewData = VIEW_DATA.get(key);
                }
            }
            return model;
        }

        @Override
        public CtripPageExchangeModel[] newArray(int size) {
            return new CtripPageExchangeModel[size];
        }
    };
}
