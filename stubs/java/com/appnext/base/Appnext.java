/* Stand-in for the Appnext SDK (not served here): no ad network, so init does nothing. */
package com.appnext.base;

import android.content.Context;

public class Appnext {

    public static void init(Context context) {
    }
}
