/*
 * Holds static input helpers for EditText; setPricePoint attaches a watcher that rewrites the
 * typed text in place.
 */
package cn.zenbebex.android.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input rules for edit texts.
 */
public class EditTextUtil {

    private EditTextUtil() {
    }

    /**
     * Keeps a money amount well formed while it is typed: at most two decimals, a leading "."
     * becomes "0." and no leading zeros such as "00" or "05".
     */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                String fixed = text;
                int point = fixed.indexOf('.');
                // Trims to two digits after the first point, e.g. "12.345" has its point at 2 and
                // becomes "12.34".
                if (point >= 0 && fixed.length() - point - 1 > 2) {
                    fixed = fixed.substring(0, point + 3);
                }
                if (fixed.startsWith(".")) {
                    fixed = "0" + fixed;
                }
                // Drops one leading zero per change, e.g. "05" becomes "5"; "0.5" stays as it is
                // because its second character is the point.
                if (fixed.length() > 1 && fixed.startsWith("0") && fixed.charAt(1) != '.') {
                    fixed = fixed.substring(1);
                }
                // setText runs this watcher again, so writing only when something changed ends the
                // loop; the cursor is moved to the end because setText resets it.
                if (!fixed.equals(text)) {
                    editText.setText(fixed);
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
