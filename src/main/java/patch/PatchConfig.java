package patch;

import java.util.ArrayList;
import java.util.List;

/**
 * The patches applied at launch (native libraries, then assets), and the record of those this
 * process has applied already.
 */
public class PatchConfig {
    public static final PatchConfig soPatch = new PatchConfig("so_patch");
    public static final PatchConfig assetPatch = new PatchConfig("asset_patch");
    /**
     * This is a plain list. Only onPatchesApplied holds the class lock while writing it.
     */
    public static final List<String> applied = new ArrayList<>();

    public final String key;

    public PatchConfig(String key) {
        this.key = key;
    }

    public static synchronized void onPatchesApplied() {
        // The keys are recorded in a fixed order: native libraries first, then assets.
        for (PatchConfig patch : new PatchConfig[]{soPatch, assetPatch}) {
            // Calling again adds nothing, so the list stays [so_patch, asset_patch].
            if (!applied.contains(patch.key)) {
                applied.add(patch.key);
            }
        }
    }
}
