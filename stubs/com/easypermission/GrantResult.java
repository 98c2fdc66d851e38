package com.easypermission;

/**
 * Stand-in for the easypermission library's per-permission answer.
 */
public enum GrantResult {
    GRANT,
    DENIED
}
