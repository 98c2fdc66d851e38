// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize.exception;

/**
 * Thrown when a layout or view cannot be injected into a page, helper or animator.
 */
public class InjectFailedException extends RuntimeException {
    public InjectFailedException(Throwable cause) {
        super(cause);
    }

    public InjectFailedException(String message) {
        super(message);
    }
}
