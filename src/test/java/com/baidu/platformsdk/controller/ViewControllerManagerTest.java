/*
 * Exercises ViewControllerManager on a bare Activity, using Screen controllers that log their
 * create, resume and destroy calls into events. The manager's result callback appends "code:desc"
 * to results, so each test can check both the order of lifecycle calls and what the Activity
 * finished with. One test pushes a screen and goes back; the other replaces a screen without
 * keeping it on the stack and lets the top screen consume back presses.
 */
package com.baidu.platformsdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The stack of screens on one Activity: push, back to the screen below, finish with a result. */
@RunWith(RobolectricTestRunner.class)
public class ViewControllerManagerTest {

    private final List<String> events = new ArrayList<String>();
    private final List<String> results = new ArrayList<String>();
    private Activity activity;
    private ViewControllerManager vcm;

    /**
     * An inner class, so it can reach vcm and events; vcm must already be set in setUp when a
     * Screen is constructed, because the super call takes it.
     */
    private class Screen extends ViewController {
        final String name;
        boolean handlesBack;

        Screen(String name) {
            super(vcm);
            this.name = name;
        }

        @Override
        public View onCreateView(Activity activity) {
            events.add(name + ".create");
            return new View(activity);
        }

        @Override
        public void onResume(boolean isReload, Bundle bundle) {
            events.add(name + ".resume(" + isReload + ")");
        }

        @Override
        public void onDestory() {
            events.add(name + ".destroy");
        }

        @Override
        public boolean onBackPressed() {
            // Returning true tells the manager this screen handled back itself, so the Activity
            // does not finish.
            return handlesBack;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        vcm = new ViewControllerManager(activity, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                results.add(resultCode + ":" + resultDesc);
            }
        });
    }

    @Test
    public void backReturnsToTheScreenBelowThenFinishes() {
        Screen login = new Screen("login");
        Screen register = new Screen("register");
        vcm.showNext(login, null);
        login.showNextFromController(register, null);
        assertTrue(vcm.canGoBack());

        vcm.onBackPressed();
        assertSame(login.getView(), ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The first show of each screen resumes it with isReload true. Going back destroys the top
        // screen and resumes the one below with false.
        assertEquals("[login.create, login.resume(true), register.create, register.resume(true), "
                + "register.destroy, login.resume(false)]", events.toString());

        // The result set here is what the callback receives when back on the last screen finishes
        // the Activity.
        login.setActivityCallbackResult(0, "ok", null);
        vcm.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("[0:ok]", results.toString());
    }

    @Test
    public void aReplacedScreenIsGoneAndAScreenMayKeepBack() {
        Screen first = new Screen("first");
        Screen second = new Screen("second");
        vcm.showNext(first, null);
        first.showNextWithoutStackFromController(second, null);
        // Replacing destroys the first screen at once and leaves nothing beneath it, so back has
        // no screen to return to.
        assertTrue(events.contains("first.destroy"));
        assertFalse(vcm.canGoBack());

        second.handlesBack = true;
        // The first back press is consumed by the screen; the second, once handlesBack is false,
        // finishes the Activity.
        vcm.onBackPressed();
        assertFalse(activity.isFinishing());

        second.handlesBack = false;
        vcm.onBackPressed();
        assertTrue(activity.isFinishing());
        // No result was ever set, so finishing reports -1 with a null description.
        assertEquals("[-1:null]", results.toString());
    }
}
