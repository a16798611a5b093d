package com.taptap.sdk.license.widget

import android.graphics.drawable.Drawable

/** A store app's icon and label, as the chooser dialog shows it. */
class TapIconTitle(val icon: Drawable?, val title: String?)
