/*
 * A FrameLayout that holds one inflated layout. It shows itself by adding itself to the given
 * parent and hides by removing itself. Window attach and detach keep the showing flag current, and
 * a detach calls the single dismiss listener, which is how a manager learns the dialog has left
 * the screen.
 */
package com.ym.ecpark.common.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LevelDialog extends FrameLayout {
    private ViewGroup parent;
    /**
     * Only window attach and detach set this flag, not show or dismiss, so it stays false until
     * the parent is itself attached to a window.
     */
    private boolean showing = false;
    private OnDismissListener dismissListener;

    public LevelDialog(ViewGroup parent, int layout) {
        super(parent.getContext());
        this.parent = parent;
        View contentView = View.inflate(parent.getContext(), layout, null);
        addView(contentView);
    }

    public void setLayout(int layout) {
        removeAllViews();
        View contentView = View.inflate(parent.getContext(), layout, null);
        addView(contentView);
    }

    protected void dismiss() {
        parent.removeView(this);
    }

    public boolean isShowing() {
        return showing;
    }

    protected void show() {
        parent.addView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showing = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        showing = false;
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public void setOnLevelDialogDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss(LevelDialog dialog);
    }
}
