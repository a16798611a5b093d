/*
 * Click listener that fixes an owner dialog, a boolean and an index when it is built and sends
 * clicks to a native onClick. Unlike ActionClickListener, it carries the extra boolean.
 */
package io.avm.bridge;

import android.view.View;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class ToggleClickListener implements View.OnClickListener {
    public final int index;
    public final OverlayDialog owner;
    public final boolean enabled;

    static {
        LORVOLIN0.registerNativesForClass(165, ToggleClickListener.class);
        Hidden0.special_clinit_165_20(ToggleClickListener.class);
    }

    public ToggleClickListener(OverlayDialog owner, boolean enabled, int index) {
        this.index = index;
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final native void onClick(View view);
}
