package com.example.touch;

public final class R {
    public static final class drawable {
        public static final int grand_canyon = 2130837679;
        public static final int icon = 2130837723;
        public static final int nebula = 2130837742;
    }

    public static final class id {
        public static final int img = 2131034255;
    }

    public static final class layout {
        public static final int main = 2130903099;
    }

    public static final class string {
        public static final int app_name = 2131230747;
        public static final int hello = 2131230746;
    }
}
