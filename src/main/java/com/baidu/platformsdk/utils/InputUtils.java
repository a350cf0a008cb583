package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Set-up of the SDK's text inputs. */
public class InputUtils {

    /** Account names hold no blanks: typed or pasted blanks are dropped. */
    public static void setupAccountInput(EditText input) {
        input.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                // Each blank character is removed, so a pasted "a b" becomes "ab".
                String kept = text.replaceAll("\\s", "");
                // Returning null keeps the source as typed, so only text that held blanks is
                // replaced.
                return kept.equals(text) ? null : kept;
            }
        }});
    }

    /** Keeps the keyboard from covering the screen with its own full-screen editor. */
    public static void configureInput(EditText input, Activity activity) {
        // Stops a landscape keyboard from opening its full-screen editor.
        input.setImeOptions(input.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The window is resized, not panned, when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Empties the input and closes the keyboard. */
    public static void resetInput(EditText input, Activity activity) {
        input.setText("");
        // Focus is dropped before the keyboard is hidden, so focus does not reopen it.
        input.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
