package com.ym.ecpark.common.helper;

import android.view.View;

import net.neevek.android.lib.paginize.ViewInjector;

/**
 * Base of the title bar helpers. It fills the {@code @InjectView} fields of the helper class from
 * the page view it is given; the subclass owns the views and implements the title bar members
 * that pages reach through an ImmersiveHelper reference.
 */
public abstract class ImmersiveHelper {

    protected ImmersiveHelper(Class<?> clazz, View rootView) {
        ViewInjector.inject(this, clazz, rootView);
    }

    /**
     * Puts the bar in its plain state: visible and fully opaque.
     */
    public void initViews() {
        View titleBar = getTitleBarView();
        titleBar.setAlpha(1f);
        titleBar.setVisibility(View.VISIBLE);
    }

    public abstract View getTitleBarView();

    public abstract void setTitle(CharSequence title);

    public abstract void setBackVisibility(int visibility);

    public abstract void setBackClickListener(View.OnClickListener listener);

    public abstract void setRightClickListener(View.OnClickListener listener);

    /**
     * Replaces the right-hand icon and text with the given layout.
     */
    public abstract void setRightLayout(int layoutId);
}
