/*
 * Holds the texts, click listeners and cancelable flag for a dialog that DialogUtils2 builds from
 * it. The setters return the builder so calls can be chained, and showing the dialog writes the
 * created Dialog back through setDialog. The Context given to the constructor is not stored.
 */
package com.ym.ecpark.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class DialogBuilder {

    private String message;

    private String title;

    private String positiveText;

    private String negativeText;

    /**
     * Empty until a DialogUtils2 show method creates the dialog and stores it here, so a button
     * listener can reach it through getDialog and dismiss it.
     */
    private Dialog dialog;

    /**
     * Defaults to true and is passed to Dialog.setCancelable when the dialog is shown, so closing
     * with the back key is allowed unless turned off.
     */
    private boolean cancelable = true;

    private View.OnClickListener positiveListener;

    private View.OnClickListener negativeListener;


    public DialogBuilder(Context context) {

    }

    public String getPositiveText() {
        return positiveText;
    }

    public View.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public View.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    public String getMessage() {
        return message;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public DialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogBuilder setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogBuilder setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Unlike the other setters this one returns nothing and cannot be chained; the show methods
     * call it with the dialog they create.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
}
