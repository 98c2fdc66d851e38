// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize.annotation;

import net.neevek.android.lib.paginize.anim.PageAnimator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The animator used when a page of this class (or a page pushed in this activity) is pushed or
 * popped with animation. A page's own annotation wins over its activity's.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectPageAnimator {
    Class<? extends PageAnimator> value();
}
