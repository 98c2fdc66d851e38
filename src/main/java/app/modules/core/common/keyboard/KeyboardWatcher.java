package app.modules.core.common.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard opens or closes in an activity, judged from how much
 * of the window the visible frame leaves uncovered: more than a quarter of the root height hidden
 * counts as a keyboard. release() stops watching.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardChangeListener {
        void onKeyboardChange(boolean show, int height);
    }

    private View rootView;
    private OnKeyboardChangeListener listener;
    private boolean showing;

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (rootView == null) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = rootView.getHeight();
        int keyboardHeight = rootHeight - visible.bottom;
        boolean show = rootHeight > 0 && keyboardHeight > rootHeight / 4;
        if (show == showing) {
            return;
        }
        showing = show;
        if (listener != null) {
            listener.onKeyboardChange(show, show ? keyboardHeight : 0);
        }
    }

    public void release() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = null;
        }
        listener = null;
    }
}
