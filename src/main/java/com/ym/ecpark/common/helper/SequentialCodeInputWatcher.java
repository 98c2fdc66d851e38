/*
 * Ties a row of single-character EditTexts into one code entry; one watcher listens to the text,
 * key and focus events of every box added. index points at the box being edited and is kept
 * current from focus changes and by matching the changed Editable. Typing a character marks the
 * box with the filled underline, moves focus on and reports the joined code; once every box has
 * text it also hides the keyboard. The delete key clears the current box or, if that box is
 * already empty, steps back and clears the previous one.
 */
package com.ym.ecpark.common.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import com.ym.ecpark.xmall.R;

/**
 * 依次输入的验证码辅助工具
 */
public class SequentialCodeInputWatcher implements TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {

    private List<InputEntry> entries = new ArrayList<>();
    /**
     * Position in entries of the box being edited. It never drops below 0 and stops at the last
     * box once that box is reached.
     */
    private int index = 0;
    private OnCodeChangeListener listener = null;

    private class InputEntry {
        public EditText view;
        public Editable text;
    }

    public void addInput(EditText input) {
        InputEntry entry = new InputEntry();
        entry.view = input;
        // The Editable is kept so that updateIndexFor can find the box by comparing references
        // with the object afterTextChanged receives.
        entry.text = input.getText();
        entries.add(entry);
        input.addTextChangedListener(this);
        input.setOnKeyListener(this);
        // Select-all on focus lets a new character replace the one already in a refocused box.
        input.setSelectAllOnFocus(true);
        input.setOnFocusChangeListener(this);
    }

    public String getCode() {
        StringBuilder code = new StringBuilder();
        for (InputEntry entry : entries) {
            code.append(entry.view.getText().toString());
        }
        return code.toString();
    }

    public void setListener(OnCodeChangeListener listener) {
        this.listener = listener;
    }

    private void focusInput(EditText input) {
        // Makes the box focusable first so that requestFocus can succeed.
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
    }

    private void hideKeyboard(EditText input) {
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.setCursorVisible(false);
    }

    private void focusPrevious() {
        // All index updates lock on the class object, so every instance of this watcher shares one
        // lock.
        synchronized (SequentialCodeInputWatcher.class) {
            if (index > 0) {
                --index;
                InputEntry prevEntry = entries.get(index);
                // Clearing the text runs afterTextChanged for that box, which sets its index and
                // puts back the normal underline.
                prevEntry.view.setText("");
                focusInput(prevEntry.view);
            }
        }
    }

    private void focusNext() {
        InputEntry currentEntry;
        synchronized (SequentialCodeInputWatcher.class) {
            // The box just filled is read before index moves, so the filled underline goes on it
            // and not on the next box.
            currentEntry = entries.get(index);
            if (index < entries.size() - 1) {
                ++index;
                focusInput(entries.get(index).view);
            }

            // 已输入的框显示已填写的下划线
            Drawable drawableRight = currentEntry.view.getResources().getDrawable(R.drawable.code_input_line_filled);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            currentEntry.view.setCompoundDrawables(null, null, null, drawableRight);
        }
    }

    private void updateIndexFor(Editable text) {
        synchronized (SequentialCodeInputWatcher.class) {
            for (int i = 0; i < entries.size(); ++i) {
                if (entries.get(i).text == text) {
                    index = i;
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateIndexFor(s);

        // Example with four boxes: typing 5 into the first moves focus to the second and reports
        // (false, "5"). Filling the fourth while the others hold text reports (true, the four
        // characters joined) and hides the keyboard.
        if (s.length() > 0) {
            focusNext();
            if (listener != null) {
                boolean allFilled = true;
                for (InputEntry entry : entries) {
                    if (entry.view.length() == 0) {
                        allFilled = false;
                        break;
                    }
                }
                if (allFilled) {
                    hideKeyboard(entries.get(index).view);
                }
                listener.onCodeChanged(allFilled, getCode());
            }
        } else {
            InputEntry current = entries.get(index);
            Drawable drawableRight = current.view.getResources().getDrawable(R.drawable.code_input_line_normal);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            current.view.setCompoundDrawables(null, null, null, drawableRight);
        }
    }

    public interface OnCodeChangeListener {
        void onCodeChanged(boolean completed, String code);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            synchronized (SequentialCodeInputWatcher.class) {
                for (int i = 0; i < entries.size(); ++i) {
                    if (entries.get(i).view == v) {
                        index = i;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every delete event is consumed, key-down included, but the work runs only on key-up, so
        // once per press. After it, the listener is told the code is incomplete and receives null.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                InputEntry entry = entries.get(index);
                if (entry.view.length() == 0) {
                    focusPrevious();
                } else {
                    entry.view.setText("");
                }
                if (listener != null) {
                    listener.onCodeChanged(false, null);
                }
            }
            return true; // we've handled it
        }
        return false;
    }
}
