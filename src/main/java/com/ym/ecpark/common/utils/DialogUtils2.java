/*
 * Builds and shows dialogs in one custom style: a bare layout dialog, a message dialog, and one-
 * or two-button dialogs filled from a DialogBuilder. showFullDialog and showSimpleDialog create
 * the Dialog, hand it back to the builder, copy the builder's texts and listeners onto the
 * layout's views, apply the cancelable flag and show it through showSafely. showMessage and
 * showMessageRes wrap a plain message in a builder for the one-button form. Each method that
 * returns a Dialog returns null for a null context, and failures in show and dismiss are
 * swallowed.
 */
package com.ym.ecpark.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ym.ecpark.xmall.R;

public class DialogUtils2 {
    public DialogUtils2() {
    }

    /**
     * Returns the dialog without showing it; setCanceledOnTouchOutside(false) keeps taps outside
     * the content from closing it.
     */
    public static Dialog createLayoutDialog(Context context, int layoutResId) {
        if (context == null) {
            return null;
        } else {
            Dialog dialog = new Dialog(context, R.style.customer_progress_dialog);
            dialog.setContentView(layoutResId);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    /**
     * Resolves the string resource and defers to createMessageDialog; an unknown id makes
     * getString throw before any dialog is created.
     */
    public static Dialog createMessageDialogById(Context context, int res) {
        if (context == null) {
            return null;
        } else {
            String messageStr = context.getResources().getString(res);
            return createMessageDialog(context, messageStr);
        }
    }

    public static Dialog createMessageDialog(Context context, String message) {
        if (context == null) {
            return null;
        } else {
            Dialog dialog = new Dialog(context, R.style.customer_progress_dialog);
            dialog.setContentView(R.layout.view_message_dialog);
            TextView textView = dialog.findViewById(R.id.tv_message);
            // A null or empty message leaves whatever text the layout gives tv_message.
            if (!TextUtils.isEmpty(message)) {
                textView.setText(message);
            }

            return dialog;
        }
    }

    /**
     * Checks isShowing first and swallows any exception from dismiss, so a null or hidden dialog,
     * or one whose dismiss throws, ends quietly.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Any exception from show is swallowed, so the caller cannot tell whether the dialog appeared;
     * a null dialog is ignored.
     */
    public static void showSafely(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        try {
            dialog.show();
        } catch (Exception e) {
        }

    }

    public static Dialog showFullDialog(Context context, DialogBuilder builder) {
        if (context != null && builder != null) {
            Dialog dialog = new Dialog(context, R.style.customer_progress_dialog);
            // Stored before the views are filled so a builder listener can fetch the dialog with
            // getDialog and dismiss it when clicked.
            builder.setDialog(dialog);

            dialog.setContentView(R.layout.view_dialog);
            TextView tvTitle = dialog.findViewById(R.id.tv_title);
            TextView tvMessage = dialog.findViewById(R.id.message);
            TextView btnNegative = dialog.findViewById(R.id.btn_negative);
            TextView btnPositive = dialog.findViewById(R.id.btn_positive);

            String tempMsg = builder.getTitle();

            // The title view is made visible only when a title is set; otherwise it keeps the
            // visibility the layout gives it.
            if (!TextUtils.isEmpty(tempMsg)) {
                tvTitle.setText(tempMsg);
                tvTitle.setVisibility(View.VISIBLE);
            }

            // The message is set even when null or empty, unlike the title and button texts, which
            // fall back to the layout's own text.
            tvMessage.setText(builder.getMessage());

            tempMsg = builder.getNegativeText();

            if (!TextUtils.isEmpty(tempMsg)) {
                btnNegative.setText(tempMsg);
            }

            tempMsg = builder.getPositiveText();

            if (!TextUtils.isEmpty(tempMsg)) {
                btnPositive.setText(tempMsg);
            }

            View.OnClickListener listener = builder.getNegativeListener();

            // Without a listener the button just dismisses; a supplied listener replaces that, so
            // it must dismiss the dialog itself through getDialog if the dialog should close.
            if (listener != null) {
                btnNegative.setOnClickListener(listener);
            } else {
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            listener = builder.getPositiveListener();

            if (listener != null) {
                btnPositive.setOnClickListener(listener);
            } else {
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // Applied last, just before showing; the dialog is shown at once and also returned so
            // the caller can dismiss it later.
            dialog.setCancelable(builder.isCancelable());
            showSafely(dialog);

            return dialog;
        } else {
            return null;
        }
    }

    /**
     * The one-button form of showFullDialog: same style and flow, but only the message and
     * negative button are filled, so the builder's title, positive text and positive listener are
     * ignored.
     */
    public static Dialog showSimpleDialog(Context context, DialogBuilder builder) {
        if (context != null && builder != null) {
            Dialog dialog = new Dialog(context, R.style.customer_progress_dialog);
            builder.setDialog(dialog);

            dialog.setContentView(R.layout.view_dialog_simple);
            TextView tvMessage = dialog.findViewById(R.id.message);
            TextView btnNegative = dialog.findViewById(R.id.btn_negative);
            tvMessage.setText(builder.getMessage());

            String tempMsg = builder.getNegativeText();

            if (!TextUtils.isEmpty(tempMsg)) {
                btnNegative.setText(tempMsg);
            }

            View.OnClickListener listener = builder.getNegativeListener();

            if (listener != null) {
                btnNegative.setOnClickListener(listener);
            } else {
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.setCancelable(builder.isCancelable());
            showSafely(dialog);

            return dialog;
        } else {
            return null;
        }
    }

    /**
     * Always uses the two-button layout of showFullDialog.
     */
    public static Dialog showDialog(Context context, DialogBuilder builder) {

        return showFullDialog(context, builder);
    }

    /**
     * A null context returns before the resource is read; the string then goes through
     * showMessage, which skips an empty one.
     */
    public static void showMessageRes(Context context, @StringRes int resId) {
        if (context == null) {
            return;
        }

        showMessage(context, context.getResources().getString(resId));
    }

    public static void showMessage(Context context, String message) {
        // Nothing is shown for an empty message; otherwise it appears with the layout's default
        // button text, a button that dismisses, and cancelable left true.
        if (context != null && !TextUtils.isEmpty(message)) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setMessage(message);
            DialogUtils2.showSimpleDialog(context, builder);
        }
    }
}
