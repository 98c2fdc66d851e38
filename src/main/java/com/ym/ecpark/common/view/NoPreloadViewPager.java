/*
 * Keeps the pager from building neighbouring pages ahead of time by writing 0 into its offscreen
 * page limit field through reflection, since the public setter raises values below 1 to 1. Any
 * failure is printed and ignored, which leaves the default limit in place.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.common.utils.ReflectHelper;

import java.lang.reflect.Field;

public class NoPreloadViewPager extends ViewPager {
    public NoPreloadViewPager(@NonNull Context context) {
        super(context);
        disablePreload();
    }

    public NoPreloadViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        disablePreload();
    }

    private void disablePreload() {
        try {
            Field field = ReflectHelper.getInstance().findField(this, "mOffscreenPageLimit");
            field.setAccessible(true);
            field.setInt(this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
