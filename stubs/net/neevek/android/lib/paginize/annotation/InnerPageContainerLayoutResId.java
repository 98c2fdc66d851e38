// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The id of the view group in the page's view that hosts its inner pages.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InnerPageContainerLayoutResId {
    int value();
}
