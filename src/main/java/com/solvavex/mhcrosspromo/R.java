package com.solvavex.mhcrosspromo;

public final class R {
    public static final class drawable {
        public static final int close=0x7f02013d;
    }
    public static final class dimen {
        public static final int height_banner_ad=0x7f0900fa;
    }
}
