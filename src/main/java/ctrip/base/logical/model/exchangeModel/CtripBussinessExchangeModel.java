/*
 * Keeps one request's settings in a builder and serves them through getters. The list of result
 * interfaces is held on the model, not on the builder. Callers set the builder with chained
 * setters and call create(). copy() gives a separate builder and list, but they still share the
 * result model and view data objects. When the builder is parcelled, those two live objects go
 * into a static table under a fresh key and only the key is written. createFromParcel removes them
 * from the table again.
 */
package ctrip.base.logical.model.exchangeModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ctrip.android.view.interfaces.BaseServerInterface;
import ctrip.business.cache.CacheBean;
import ctrip.sender.SenderResultModel;

/**
 * What CtripServerManager.getTargetNow needs for one request: the sender's result token, how the
 * wait is shown (cover, process text, cancelable), where to jump, and the interfaces that get the
 * outcome. The builder is Parcelable so a page can hand it to the next page; the live parts
 * (result model, view data) travel through a process-wide table.
 */
public class CtripBussinessExchangeModel {

    /**
     * The getters read this builder on every call, so setter calls made after create() show up in
     * the model.
     */
    public BussinessSendModelBuilder builder;
    /**
     * writeToParcel does not write this list, so a builder that arrives through a parcel brings no
     * interfaces. They must be added again on the new model.
     */
    private List<BaseServerInterface> serverInterfaces = new ArrayList<BaseServerInterface>();

    public CtripBussinessExchangeModel(BussinessSendModelBuilder builder) {
        this.builder = builder;
    }

    public SenderResultModel getResultModel() {
        return builder.resultModel;
    }

    public boolean isJumpFirst() {
        return builder.jumpFirst;
    }

    public String getJumpCode() {
        return builder.jumpCode;
    }

    public CacheBean getViewData() {
        return builder.viewData;
    }

    public boolean isbShowCover() {
        return builder.bShowCover;
    }

    public boolean isbShowProcess() {
        return builder.bShowProcess;
    }

    public String getProcessText() {
        return builder.processText;
    }

    public boolean isbIsCancleable() {
        return builder.bIsCancleable;
    }

    public boolean isbIsShowErrorInfo() {
        return builder.bIsShowErrorInfo;
    }

    public boolean isbGoBack() {
        return builder.bGoBack;
    }

    public int getFragmentId() {
        return builder.fragmentId;
    }

    public List<BaseServerInterface> getServerInterface() {
        return serverInterfaces;
    }

    public void addServerInterface(BaseServerInterface serverInterface) {
        // Null entries and entries equal to one already present are dropped. The order of first
        // addition is kept.
        if (serverInterface != null && !serverInterfaces.contains(serverInterface)) {
            serverInterfaces.add(serverInterface);
        }
    }

    public void addServerInterfaces(List<? extends BaseServerInterface> list) {
        if (list != null) {
            for (BaseServerInterface serverInterface : list) {
                addServerInterface(serverInterface);
            }
        }
    }

    /**
     * A model with a copy of the builder and of the interface list, for the page that is opened
     * first when jumpFirst is set.
     */
    public CtripBussinessExchangeModel copy() {
        CtripBussinessExchangeModel model = new CtripBussinessExchangeModel(builder.copy());
        // The new list holds the same interface objects. Adding to one model's list later does not
        // change the other.
        model.serverInterfaces.addAll(serverInterfaces);
        return model;
    }

    public static class BussinessSendModelBuilder implements Parcelable {

        /**
         * Maps each parcel key to {resultModel, viewData}. An entry stays until createFromParcel
         * reads that key, so a parcel that is never read leaves its entry here.
         */
        private static final HashMap<Long, Object[]> LIVE_PARTS = new HashMap<Long, Object[]>();
        /**
         * This is atomic, so concurrent writes get distinct keys.
         */
        private static final AtomicLong NEXT_KEY = new AtomicLong(1);

        SenderResultModel resultModel;
        CacheBean viewData;
        String jumpCode = "";
        boolean jumpFirst = false;
        boolean bShowCover = false;
        boolean bShowProcess = false;
        String processText = "";
        boolean bIsCancleable = true;
        boolean bIsShowErrorInfo = false;
        boolean bGoBack = false;
        /**
         * With no setter calls, a request is cancelable, shows no cover, no process text and no
         * error info, and has fragmentId -1.
         */
        int fragmentId = -1;

        public BussinessSendModelBuilder(SenderResultModel resultModel) {
            this.resultModel = resultModel;
        }

        public BussinessSendModelBuilder setJumpFirst(boolean jumpFirst) {
            this.jumpFirst = jumpFirst;
            return this;
        }

        public BussinessSendModelBuilder setJumpCode(String jumpCode) {
            // Null is stored as "", so the jump code written to a parcel is not null when it came
            // through this setter.
            this.jumpCode = jumpCode == null ? "" : jumpCode;
            return this;
        }

        public BussinessSendModelBuilder setViewData(CacheBean viewData) {
            this.viewData = viewData;
            return this;
        }

        public BussinessSendModelBuilder setProcessText(String processText) {
            this.processText = processText == null ? "" : processText;
            return this;
        }

        public BussinessSendModelBuilder setbShowCover(boolean bShowCover) {
            this.bShowCover = bShowCover;
            return this;
        }

        public BussinessSendModelBuilder setbShowProcess(boolean bShowProcess) {
            this.bShowProcess = bShowProcess;
            return this;
        }

        public BussinessSendModelBuilder setbIsCancleable(boolean bIsCancleable) {
            this.bIsCancleable = bIsCancleable;
            return this;
        }

        public BussinessSendModelBuilder setbIsShowErrorInfo(boolean bIsShowErrorInfo) {
            this.bIsShowErrorInfo = bIsShowErrorInfo;
            return this;
        }

        public BussinessSendModelBuilder setbGoBack(boolean bGoBack) {
            this.bGoBack = bGoBack;
            return this;
        }

        public BussinessSendModelBuilder setFragmentId(int fragmentId) {
            this.fragmentId = fragmentId;
            return this;
        }

        public CtripBussinessExchangeModel create() {
            return new CtripBussinessExchangeModel(this);
        }

        BussinessSendModelBuilder copy() {
            // Only the references are copied. The copy and the original point to the same result
            // model and view data.
            BussinessSendModelBuilder b = new BussinessSendModelBuilder(resultModel);
            b.viewData = viewData;
            b.jumpCode = jumpCode;
            b.jumpFirst = jumpFirst;
            b.bShowCover = bShowCover;
            b.bShowProcess = bShowProcess;
            b.processText = processText;
            b.bIsCancleable = bIsCancleable;
            b.bIsShowErrorInfo = bIsShowErrorInfo;
            b.bGoBack = bGoBack;
            b.fragmentId = fragmentId;
            return b;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Every write adds a new entry. Writing the same builder twice gives two keys, and
            // each one can be read back once.
            long key = NEXT_KEY.getAndIncrement();
            synchronized (LIVE_PARTS) {
                LIVE_PARTS.put(key, new Object[]{resultModel, viewData});
            }
            // createFromParcel reads in exactly this order: key, jumpCode, four flags,
            // processText, three flags, fragmentId. Any change must be made on both sides.
            dest.writeLong(key);
            dest.writeString(jumpCode);
            dest.writeInt(jumpFirst ? 1 : 0);
            dest.writeInt(bShowCover ? 1 : 0);
            dest.writeInt(bShowProcess ? 1 : 0);
            dest.writeString(processText);
            dest.writeInt(bIsCancleable ? 1 : 0);
            dest.writeInt(bIsShowErrorInfo ? 1 : 0);
            dest.writeInt(bGoBack ? 1 : 0);
            dest.writeInt(fragmentId);
        }

        public static final Creator<BussinessSendModelBuilder> CREATOR = new Creator<BussinessSendModelBuilder>() {
            @Override
            public BussinessSendModelBuilder createFromParcel(Parcel source) {
                long key = source.readLong();
                Object[] live;
                synchronized (LIVE_PARTS) {
                    // remove() makes each key single-use. Reading the same parcel a second time,
                    // or in a process whose table lacks the key, gives a null result model and
                    // view data, while the other fields still arrive.
                    live = LIVE_PARTS.remove(key);
                }
                BussinessSendModelBuilder b = new BussinessSendModelBuilder(
                        live == null ? null : (SenderResultModel) live[0]);
                if (live != null) {
                    b.viewData = (CacheBean) live[1];
                }
                b.jumpCode = source.readString();
                // Flags are written as 1 or 0, and any value other than 1 reads as false.
                b.jumpFirst = source.readInt() == 1;
                b.bShowCover = source.readInt() == 1;
                b.bShowProcess = source.readInt() == 1;
                b.processText = source.readString();
                b.bIsCancleable = source.readInt() == 1;
                b.bIsShowErrorInfo = source.readInt() == 1;
                b.bGoBack = source.readInt() == 1;
                b.fragmentId = source.readInt();
                return b;
            }

            @Override
            public BussinessSendModelBuilder[] newArray(int size) {
                return new BussinessSendModelBuilder[size];
            }
        };
    }
}
