package com.velrevik.core.designsystem;

public final class R {
    private R() {
    }

    public static final class font {
        private font() {
        }

        public static int tajawal_bold = 2131230720; // 0x7f080000
        public static int tajawal_medium = 2131230721; // 0x7f080001
        public static int tajawal_regular = 2131230722; // 0x7f080002
    }
}
