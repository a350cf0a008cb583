package testsupport;

import static org.junit.Assert.assertTrue;

import android.view.View;

/** Clicks as a person would: only a view that is shown (performClick alone ignores visibility). */
public final class Clicks {

    private Clicks() {
    }

    public static void click(View v) {
        // isShown is false when the view or any ancestor is not visible, or when the view is
        // detached.
        assertTrue("clicked a view that isn't shown: " + v, v.isShown());
        v.performClick();
    }
}
