package com.melsavo.ktoastlib;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int blue = 2131099682;
        public static int gray = 2131099763;
        public static int green = 2131099764;
        public static int orange = 2131100600;
        public static int red = 2131100615;
    }

    public static final class drawable {
        private drawable() {}

        public static int background_custom_toast = 2131230841;
        public static int background_error_toast = 2131230842;
        public static int background_info_toast = 2131230843;
        public static int background_normal_toast = 2131230844;
        public static int background_success_toast = 2131230845;
        public static int background_warning_toast = 2131230846;
        public static int ic_error = 2131230994;
        public static int ic_info = 2131231002;
        public static int ic_success = 2131231046;
    }

    public static final class id {
        private id() {}

        public static int customToastImg = 2131361991;
        public static int customToastLyt = 2131361992;
        public static int errorToastImg = 2131362098;
        public static int infoToastImg = 2131362381;
        public static int normalToastImg = 2131362655;
        public static int successToastImg = 2131362891;
        public static int txtCustomToast = 2131362980;
        public static int txtErrorToast = 2131362981;
        public static int txtInfoToast = 2131362982;
        public static int txtNormalToast = 2131362983;
        public static int txtSuccessToast = 2131362984;
        public static int txtWarningToast = 2131362985;
        public static int warningToastImg = 2131363046;
    }

    public static final class layout {
        private layout() {}

        public static int layout_custom_toast = 2131558578;
        public static int layout_error_toast = 2131558579;
        public static int layout_info_toast = 2131558580;
        public static int layout_normal_toast = 2131558581;
        public static int layout_success_toast = 2131558582;
        public static int layout_warning_toast = 2131558583;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131886108;
    }
}
