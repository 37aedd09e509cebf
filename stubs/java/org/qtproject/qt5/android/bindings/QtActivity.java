package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.Context;

import org.qtproject.qt5.android.QtNative;

/**
 * Stand-in for the Qt host's QtActivity. The real one loads the Qt application; this one only makes
 * itself the running Qt activity, so the lifecycle methods UnipassActivity overrides stay Android's.
 */
public class QtActivity extends Activity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        QtNative.setActivity(this);
    }
}
