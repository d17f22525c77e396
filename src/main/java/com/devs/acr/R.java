package com.devs.acr;

public final class R {
    public static final class drawable {
        public static final int ic_warning_black_36dp = 2131230882;
        public static final int ic_warning_black_48dp = 2131230883;
    }

    public static final class id {
        public static final int ll_layout = 2131296397;
        public static final int tv_cancel = 2131296519;
        public static final int tv_message = 2131296520;
        public static final int tv_report = 2131296521;
        public static final int tv_title = 2131296522;
    }

    public static final class layout {
        public static final int activity_erroe_reporter = 2131427361;
    }

    public static final class string {
        public static final int app_name = 2131623969;
    }
}
