// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize;

/**
 * Told when an inner page container switches pages.
 */
public interface InnerPageEventNotifier {
    /** The page that was just hidden. */
    void c(InnerPage oldPage);

    /** The page that was just shown. */
    void e(InnerPage newPage);
}
