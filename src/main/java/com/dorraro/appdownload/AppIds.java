package com.dorraro.appdownload;

/**
 * The view ids that the screens look up, each the R.id of the same name.
 */
public final class AppIds {
    public static final class ViewIds {
        public static final int progressIv = R.id.progressIv;
        public static final int cancelBtn = R.id.cancelBtn;
        public static final int okBtn = R.id.okBtn;
        public static final int titleTv = R.id.titleTv;
        public static final int messageTv = R.id.messageTv;
        public static final int toolbar = R.id.toolbar;
        public static final int adView = R.id.adView;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int nav_view = R.id.nav_view;
        public static final int navigation = R.id.navigation;
        public static final int statusRcV = R.id.statusRcV;
        public static final int downloadTv = R.id.downloadTv;
        public static final int shareTv = R.id.shareTv;
        public static final int thumbnailIv = R.id.thumbnailIv;
        public static final int playIv = R.id.playIv;
    }
}
