/*
 * Dialog for an activity that uses the platform's Material light no-action-bar dialog theme and
 * links to a LifecycleTracker. It has no title bar and ignores touches outside it. Margin, stroke,
 * icon-size, dismissable and animated fields are mutable, while the accent color is fixed.
 * Building the content, creating views and drawables and handling back presses are all native.
 */
package io.avm.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import org.json.JSONObject;

public final class OverlayDialog extends Dialog {
    public final LifecycleTracker lifecycle;
    public boolean dismissable;
    public boolean animated;
    public int topMargin;
    public int bottomMargin;
    public int leftMargin;
    public int rightMargin;
    public int strokeWidth;
    public final int accentColor;
    public int iconSize;
    public final Activity activity;

    static {
        LORVOLIN0.registerNativesForClass(168, OverlayDialog.class);
        Hidden0.special_clinit_168_120(OverlayDialog.class);
    }

    public OverlayDialog(Activity activity, LifecycleTracker lifecycle) {
        super(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        // Opaque orange, 0xFFFF9800.
        this.accentColor = Color.rgb(255, 152, 0);
        this.activity = activity;
        this.lifecycle = lifecycle;
        // It has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps never dismiss the dialog, so closing it depends on the native onBackPressed
        // and on the dialog's own controls.
        setCanceledOnTouchOutside(false);
    }

    public final native void e(String key, JSONObject config, boolean observe);

    public final native void c();

    public final native LinearLayout f();

    public final native void h(ConfigAwareLayout layout, int index);

    public final native LinearLayout j(String title, String value);

    public final native TextView i(String text, int sp, int color, boolean monospace);

    public final native FrameLayout a(String text, boolean primary, int color, boolean monospace, View.OnClickListener listener);

    public final native GradientDrawable g(int color, int strokeDp, boolean dialog);

    public final native ImageView d(int index, int strokeDp, int color);

    public final native int b(int value);

    @Override
    public final native void onBackPressed();
}
