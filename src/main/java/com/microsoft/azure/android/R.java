package com.microsoft.azure.android;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        //Text strings
        public static final int dummyString = 0x7f11006d;
    }
}
