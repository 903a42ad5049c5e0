/*
 * Carries the layout id and per-view ids of a native-ad layout for the native helpers; values can
 * only be set through the nested Builder, because ViewBinder itself exposes only getters.
 */
package com.adsdk.android.ads.nativead;

/**
 * Layout and view ids of the host's native-ad layout. An id that is not set reads 0 (no such view).
 * Built with {@code new ViewBinder.Builder(layoutId).setTitleId(...)...build()}.
 */
public class ViewBinder {
    private int layoutId, titleId, bodyId, iconId, mediaId, actionId, advertiserId, optionViewId;

    public int getLayoutId() { return layoutId; }
    public int getTitleId() { return titleId; }
    public int getBodyId() { return bodyId; }
    public int getIconId() { return iconId; }
    public int getMediaId() { return mediaId; }
    public int getActionId() { return actionId; }
    public int getAdvertiserId() { return advertiserId; }
    public int getOptionViewId() { return optionViewId; }

    public static class Builder {
        /**
         * Every setter writes into this single instance and build returns it without copying, so a
         * setter called after build still changes the returned binder, and calling build twice
         * gives the same object.
         */
        private final ViewBinder binder = new ViewBinder();

        /**
         * The layout id is the only value a builder requires; every other id stays optional.
         */
        public Builder(int layoutId) { binder.layoutId = layoutId; }
        public Builder setTitleId(int id) { binder.titleId = id; return this; }
        public Builder setBodyId(int id) { binder.bodyId = id; return this; }
        public Builder setIconId(int id) { binder.iconId = id; return this; }
        public Builder setMediaId(int id) { binder.mediaId = id; return this; }
        public Builder setActionId(int id) { binder.actionId = id; return this; }
        public Builder setAdvertiserId(int id) { binder.advertiserId = id; return this; }
        public Builder setOptionViewId(int id) { binder.optionViewId = id; return this; }
        public ViewBinder build() { return binder; }
    }
}
