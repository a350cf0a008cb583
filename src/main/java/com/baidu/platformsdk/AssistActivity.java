package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through go-between: it opens the invoker's Activity with the extras it was started with,
 * and hands that Activity's result (code, "result_desc" extra, the data Intent) to the invoker's
 * callback. The invoker is set with setInvoker just before the start.
 */
public class AssistActivity extends Activity {

    public static final int REQUEST_INVOKE = 1;
    /**
     * Holds the invoker from setInvoker until the next onCreate takes it; a second setInvoker
     * before then replaces the first.
     */
    private static ActivityInvoker pending;
    private ActivityInvoker invoker;

    public static synchronized void setInvoker(ActivityInvoker invoker) {
        pending = invoker;
    }

    private static synchronized ActivityInvoker takeInvoker() {
        ActivityInvoker invoker = pending;
        pending = null;
        return invoker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking clears pending, so each invoker serves one start only; a recreated AssistActivity
        // finds none and finishes.
        invoker = takeInvoker();
        if (invoker == null || invoker.target == null) {
            finish();
            return;
        }
        Intent intent = new Intent(this, invoker.target);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivityForResult(intent, REQUEST_INVOKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INVOKE && invoker != null && invoker.callback != null) {
            // With no data Intent the description is null; the code still goes out.
            String desc = data == null ? null : data.getStringExtra("result_desc");
            invoker.callback.onCallback(resultCode, desc, data);
        }
        // Finishes for any request code, so the go-between never stays open.
        finish();
    }
}
