/*
 * Holds a dialog's type, tag, texts and closing flags in a builder. Callers fill it with chained
 * setters and turn it into a model with creat(). The model copies nothing: each getter reads the
 * builder's field when it is called. The defaults give a SINGLE dialog with a title, empty texts
 * and all three closing flags true.
 */
package ctrip.base.logical.model.exchangeModel;

import java.io.Serializable;

import ctrip.android.activity.model.CtripDialogType;

/**
 * What a dialog shows and how it closes. The builder is Serializable, so a dialog fragment can
 * keep it in its arguments and rebuild the model after a restart.
 */
public class CtripDialogExchangeModel {

    /**
     * Setter calls on this builder after creat() change what the model returns.
     */
    public CtripDialogExchangeModelBuilder builder;

    public CtripDialogExchangeModel(CtripDialogExchangeModelBuilder builder) {
        this.builder = builder;
    }

    public CtripDialogType getDialogType() {
        return builder.dialogType;
    }

    public String getTag() {
        return builder.tag;
    }

    public boolean isHasTitle() {
        return builder.hasTitle;
    }

    public String getDialogTitle() {
        return builder.dialogTitle;
    }

    public CharSequence getDialogContext() {
        return builder.dialogContext;
    }

    public String getPostiveText() {
        return builder.postiveText;
    }

    public String getNegativeText() {
        return builder.negativeText;
    }

    public String getSingleText() {
        return builder.singleText;
    }

    public String getEditHint() {
        return builder.editHint;
    }

    public boolean isBackable() {
        return builder.isBackable;
    }

    public boolean isSpaceable() {
        return builder.isSpaceable;
    }

    public boolean isBussinessCancleable() {
        return builder.isBussinessCancleable;
    }

    public static class CtripDialogExchangeModelBuilder implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The constructor always overwrites this default, and a null type passed to it is stored
         * as null.
         */
        CtripDialogType dialogType = CtripDialogType.SINGLE;
        String tag = "";
        String dialogTitle = "";
        /**
         * Declared as CharSequence, but only String values are ever stored in it (the default and
         * setDialogContext).
         */
        CharSequence dialogContext = "";
        String postiveText = "";
        String negativeText = "";
        String singleText = "";
        String editHint = "";
        boolean isBackable = true;
        boolean isSpaceable = true;
        boolean isBussinessCancleable = true;
        boolean hasTitle = true;

        public CtripDialogExchangeModelBuilder(CtripDialogType dialogType, String tag) {
            this.dialogType = dialogType;
            // Null becomes "" here and in setTag, so getTag never returns null.
            this.tag = tag == null ? "" : tag;
        }

        public CtripDialogExchangeModelBuilder setDialogType(CtripDialogType dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public CtripDialogExchangeModelBuilder setTag(String tag) {
            this.tag = tag == null ? "" : tag;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogTitle(String dialogTitle) {
            // The title, button texts and edit hint are stored as given, so a null passed here
            // comes back from the getter as null.
            this.dialogTitle = dialogTitle;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogContext(CharSequence dialogContext) {
            // Kept as a String so the builder stays serializable.
            this.dialogContext = dialogContext == null ? "" : dialogContext.toString();
            return this;
        }

        public CtripDialogExchangeModelBuilder setPostiveText(String postiveText) {
            this.postiveText = postiveText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSingleText(String singleText) {
            this.singleText = singleText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setEditHint(String editHint) {
            this.editHint = editHint;
            return this;
        }

        public CtripDialogExchangeModelBuilder setBackable(boolean isBackable) {
            this.isBackable = isBackable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSpaceable(boolean isSpaceable) {
            this.isSpaceable = isSpaceable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setBussinessCancleable(boolean isBussinessCancleable) {
            this.isBussinessCancleable = isBussinessCancleable;
            return this;
        }

        /** false shows the dialog without its title line */
        public CtripDialogExchangeModelBuilder setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        /**
         * Each call wraps the same builder. Two models created from one builder share all of their
         * values.
         */
        public CtripDialogExchangeModel creat() {
            return new CtripDialogExchangeModel(this);
        }
    }
}
