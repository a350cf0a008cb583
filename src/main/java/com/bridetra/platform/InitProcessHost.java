package com.bridetra.platform;

/**
 * The side that waits for the platform's initialisation; told its result code once it is done.
 */
public interface InitProcessHost {
    /**
     * Receives the result code once initialisation has finished.
     */
    void finishInitProcess(int result);
}
