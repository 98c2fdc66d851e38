/*
 * Member-less marker annotation; without @Retention, runtime reflection cannot see it.
 */
package com.albetor.sdk.instrumentation;

public @interface Instrumented {
}
