// Stand-in for HMS's advertising id client (Huawei Mobile Services): one random id per device.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info INFO = new Info();

    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    /**
     * This lacks HMS's getId and isLimitAdTrackingEnabled; only toString shows the id.
     */
    public static class Info {
        private final String id = UUID.randomUUID().toString();

        @Override
        public String toString() {
            return "Info{id=" + id + ", limitAdTracking=false}";
        }
    }
}
