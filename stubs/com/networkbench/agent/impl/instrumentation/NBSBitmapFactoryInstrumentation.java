/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Each call is handed on to the BitmapFactory call it replaces.
 */
package com.networkbench.agent.impl.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NBSBitmapFactoryInstrumentation {

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
