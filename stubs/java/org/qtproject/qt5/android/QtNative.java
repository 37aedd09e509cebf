package org.qtproject.qt5.android;

import android.app.Activity;

/**
 * Stand-in for the Qt host's QtNative: only the running Qt activity.
 */
public class QtNative {
    private static Activity m_activity = null;

    public static synchronized Activity activity() {
        return m_activity;
    }

    public static synchronized void setActivity(Activity activity) {
        m_activity = activity;
    }
}
