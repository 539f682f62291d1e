package com.lanlevio.basevpn;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int bypass_private_route = 2130903044;

        private array() {
        }
    }
}
