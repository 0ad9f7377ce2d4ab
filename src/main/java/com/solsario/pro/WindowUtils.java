package com.solsario.pro;

import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    /** Colours the status bar with the app's dark primary colour. */
    public static void applyStyle(Window window) {
        // Without this flag the window does not paint the status bar colour set next.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(window.getContext().getResources().getColor(R.color.colorPrimaryDark));
    }
}
