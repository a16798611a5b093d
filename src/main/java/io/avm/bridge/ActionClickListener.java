/*
 * Click listener that carries an OverlayDialog and an index and sends each click to a native
 * onClick. Its static block runs the LORVOLIN0 registration and the Hidden0 setup.
 */
package io.avm.bridge;

import android.view.View;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed per listener, so one class can serve several buttons of one dialog.
     */
    public final int index;
    public final OverlayDialog owner;

    static {
        LORVOLIN0.registerNativesForClass(164, ActionClickListener.class);
        Hidden0.special_clinit_164_20(ActionClickListener.class);
    }

    public ActionClickListener(OverlayDialog owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final native void onClick(View view);
}
