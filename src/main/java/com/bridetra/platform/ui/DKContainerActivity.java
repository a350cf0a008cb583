package com.bridetra.platform.ui;

import android.os.Bundle;

import com.bridetra.platform.DKPlatformInternal;

/**
 * The platform's container screen, started by name (function 10001/10002 through ViewLauncher,
 * the exit dialog, the pay result, notices): the float container, registered with the view
 * launcher while it lives so later views and updates reach it.
 */
public class DKContainerActivity extends DKContainerFloatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that ViewLauncher sends later views and updates to this screen.
        DKPlatformInternal.getInstance().getViewLauncher().setContainer(this);
    }

    @Override
    public void onDestroy() {
        // A newer container's onCreate can run before this one's onDestroy. Clearing only when
        // still registered keeps the newer one.
        if (DKPlatformInternal.getInstance().getViewLauncher().getContainer() == this) {
            DKPlatformInternal.getInstance().getViewLauncher().clearContainer();
        }
        super.onDestroy();
    }
}
