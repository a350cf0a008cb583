/*
 * Runs the owner's execute on the given source and target paths, then posts the outcome to the
 * owner's handler: what 1 on failure, or what 0 carrying owner.result.
 */
package app.util.task;

public class PrefsSaveTask implements Runnable {
    public final String targetPath;
    public final String sourcePath;
    public final SizeUtils owner;

    public PrefsSaveTask(final SizeUtils owner, final String sourcePath,
                  final String targetPath) {
        this.owner = owner;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public void run() {
        owner.execute(owner.target, sourcePath, targetPath);
        // failed and result are read only after execute returns.
        if (owner.failed) {
            owner.handler.obtainMessage(1).sendToTarget();
        } else {
            owner.handler.obtainMessage(0, owner.result).sendToTarget();
        }
    }
}
