package com.easypermission;

import java.util.Map;

/**
 * Stand-in for the easypermission library's result callback (obfuscated, the app calls it e_2).
 * b gets the answer for every permission asked; a gets a permission the user refused for good
 * ("don't ask again"), which can then only be granted in the system settings.
 */
public abstract class e_2 {
    public abstract void b(Map<String, GrantResult> result);

    public abstract void a(String permission);
}
