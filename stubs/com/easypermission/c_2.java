package com.easypermission;

import android.Manifest;

/**
 * Stand-in for the easypermission library's permission groups (obfuscated, the app calls it c_2):
 * a camera, b location, c storage (the start screen asks for phone, location and storage).
 */
public class c_2 {
    public static final String[] a = {Manifest.permission.CAMERA};
    public static final String[] b = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] c = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
