/*
 * ScrollView that keeps its owning OverlayDialog and has a native onMeasure. Under the View
 * contract, that override must still set a measured size.
 */
package io.avm.bridge;

import android.content.Context;
import android.widget.ScrollView;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

public final class MeasuredScrollView extends ScrollView {
    public final OverlayDialog owner;

    static {
        LORVOLIN0.registerNativesForClass(166, MeasuredScrollView.class);
        Hidden0.special_clinit_166_20(MeasuredScrollView.class);
    }

    public MeasuredScrollView(OverlayDialog owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final native void onMeasure(int widthMeasureSpec, int heightMeasureSpec);
}
