/*
 * Groups card digits in fours as the user types. beforeTextChanged records when a backspace
 * removed only a space. afterTextChanged strips every space and counts the non-space characters
 * before the cursor. It then rebuilds the text with a space before every fifth, ninth and later
 * character, and puts the cursor back after the same character. mFormatting marks the watcher's
 * own replace, so the callbacks that replace triggers do nothing.
 */
package com.dradeto.v1.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号输入监听：输入时每四位数字之间加一个空格，如 "6222 0212 3456 7890"。
 * 光标保持在原来那一位数字之后.
 */
public class BankCardTextWatcher implements TextWatcher {
    private final EditText mEditText;
    /** 自己改写文本时再次回调，跳过 */
    private boolean mFormatting;
    /** 退格只删掉了一个空格时，记下空格的位置，连同它前面的数字一起删 */
    private int mDeletedSpaceAt = -1;

    public BankCardTextWatcher(EditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!mFormatting && count == 1 && after == 0 && s.charAt(start) == ' ') {
            mDeletedSpaceAt = start;
        } else {
            mDeletedSpaceAt = -1;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        String text = s.toString();
        int cursor = mEditText.getSelectionEnd();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        // Example: a backspace just after the space in "6222 0212" sets mDeletedSpaceAt to 4. This
        // branch drops the '2' before it, giving "6220212" with cursor 3, which the loops below
        // re-group as "6220 212" with the cursor still at 3.
        if (mDeletedSpaceAt > 0 && mDeletedSpaceAt <= text.length()) {
            text = text.substring(0, mDeletedSpaceAt - 1) + text.substring(mDeletedSpaceAt);
            cursor = mDeletedSpaceAt - 1;
        }
        mDeletedSpaceAt = -1;
        // 光标前有几位数字
        int digitsBeforeCursor = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ') {
                digits.append(c);
                if (i < cursor) {
                    digitsBeforeCursor++;
                }
            }
        }

        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
            if (i + 1 == digitsBeforeCursor) {
                newCursor = formatted.length();
            }
        }

        // Returns early when the text is already grouped, so the replace below runs only when
        // something actually changes.
        if (formatted.toString().equals(s.toString())) {
            return;
        }
        mFormatting = true;
        s.replace(0, s.length(), formatted);
        mFormatting = false;
        mEditText.setSelection(Math.min(newCursor, mEditText.getText().length()));
    }
}
