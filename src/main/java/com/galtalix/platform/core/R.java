package com.galtalix.platform.core;

public final class R {
   public static final class drawable {
        public static final int fc_btn_webview_close_normal = 2130837542;
        public static final int fc_btn_webview_close_pressed = 2130837543;
        public static final int fc_page_bg = 2130837563;
        public static final int fc_page_title_bg = 2130837564;
        public static final int fc_web_page_bg = 2130837566;
    }

    public static final class string {
        public static final int notification_error_ssl_cert_invalid = 2131165184;
    }
}
