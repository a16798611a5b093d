/*
 * LinearLayout bound to an OverlayDialog that it keeps as a final field. Its configuration-change
 * override is native, and its static block runs the LORVOLIN0 registration and the Hidden0 setup.
 */
package io.avm.bridge;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class ConfigAwareLayout extends LinearLayout {
    public final OverlayDialog owner;

    static {
        LORVOLIN0.registerNativesForClass(163, ConfigAwareLayout.class);
        Hidden0.special_clinit_163_20(ConfigAwareLayout.class);
    }

    public ConfigAwareLayout(OverlayDialog owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final native void onConfigurationChanged(Configuration newConfiguration);
}
