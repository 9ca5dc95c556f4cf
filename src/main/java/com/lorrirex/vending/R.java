package com.lorrirex.vending;

public final class R {
    public static final class string {
        public static final int app_name = 2131755036;
        private string() {}
    }
    public static final class xml {
        public static final int device_filter = 2131951616;
        public static final int network_security_config = 2131951617;
        private xml() {}
    }
    private R() {}
}
