/*
 * Holds the UpdateChecker that LoaderHandler reaches by casting its callback to this type.
 */
package app.loader;

import app.update.api.UpdateCallback;

public class LoaderCallback implements UpdateCallback {
    public final UpdateChecker loader;

    public LoaderCallback(UpdateChecker updateChecker) {
        this.loader = updateChecker;
    }
}
