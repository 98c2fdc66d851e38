package com.ym.ecpark.common.utils;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

/**
 * Null-safe view helpers.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the visibility only when it differs, so no relayout is asked for otherwise.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Lets only ASCII letters and digits be typed into the field.
     */
    public static void setAlphanumericFilter(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept.toString();
        }});
    }
}
