package com.ym.ecpark.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch (the notice setting's toggle); a tap flips it and tells its OnCheckedChangeListener.
 */
public class IOSSwitchButton extends Switch {

    public IOSSwitchButton(Context context) {
        super(context);
    }

    public IOSSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
