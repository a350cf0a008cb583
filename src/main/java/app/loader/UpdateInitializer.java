/*
 * Empties ServiceLocator's cached instances, then fetches the dex, soft-update and so tasks again
 * and gives each of them the supplied context.
 */
package app.loader;

import android.content.Context;

import app.update.task.DexPatchTask;
import app.update.task.LibSoTask;
import app.update.task.SoftUpdateTask;
import app.update.task.locator.ServiceLocator;

public class UpdateInitializer {

    public void init(Context context) {
        ServiceLocator.instances.clear();
        ServiceLocator.get(DexPatchTask.class).context = context;
        ServiceLocator.get(SoftUpdateTask.class).context = context;
        ServiceLocator.get(LibSoTask.class).context = context;
    }
}
