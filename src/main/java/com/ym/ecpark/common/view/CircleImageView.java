package com.ym.ecpark.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Image drawn as a circle (the chat avatar). The clipping is RoundImageView's; this is the name
 * the chat message layout and ChatMegAdapter use.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
