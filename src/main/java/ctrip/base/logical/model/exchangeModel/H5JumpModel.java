/*
 * The model's getters read the fields of a builder that callers mostly assign directly, since only
 * additionalData has a setter. creator() wraps that builder without copying it.
 */
package ctrip.base.logical.model.exchangeModel;

import java.util.HashMap;

/**
 * Where an H5 page should open: a module type ("myctrip", ...), a page model type and an action
 * code, plus extra data handed to the page as query parameters.
 */
public class H5JumpModel {

    /**
     * Fields assigned on the builder after creator() show up in the model.
     */
    public H5JumpModelBuilder builder;

    public H5JumpModel(H5JumpModelBuilder builder) {
        this.builder = builder;
    }

    public String getType() {
        return builder.type;
    }

    public int getModelType() {
        return builder.modelType;
    }

    public int getMyCtripActionType() {
        return builder.myCtripActionType;
    }

    public String getUrl() {
        return builder.url;
    }

    public String getTitle() {
        return builder.title;
    }

    public HashMap<String, Object> getAdditionalData() {
        return builder.additionalData;
    }

    public static class H5JumpModelBuilder {
        /**
         * Strings default to "" and the two int codes to 0.
         */
        public String type = "";
        public int modelType;
        public int myCtripActionType;
        public String url = "";
        public String title = "";
        /**
         * Never null: it starts empty, and the setter replaces null with a new empty map.
         */
        private HashMap<String, Object> additionalData = new HashMap<String, Object>();

        public H5JumpModelBuilder setAdditionalData(HashMap<String, Object> additionalData) {
            // A non-null map is stored as it is, so later changes made by the caller are seen
            // through getAdditionalData.
            this.additionalData = additionalData == null ? new HashMap<String, Object>() : additionalData;
            return this;
        }

        public H5JumpModel creator() {
            return new H5JumpModel(this);
        }
    }
}
