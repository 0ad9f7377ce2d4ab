/* Stand-in for the Google consent SDK (not served here): a plain dialog offers the two ad choices. */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** No consent server here tells where the request comes from, so the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
