package com.bridetra.platform.j;

/**
 * Told whether the update check got an answer.
 */
public interface UpdateCheckListener {
    /**
     * Says only whether an answer came back, not whether it offers an update.
     */
    void onCheckFinished(boolean answered);
}
