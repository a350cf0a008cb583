package com.bridetra.platform.j;

/**
 * The host's hook for update results, kept in UpdateChecker.updateCallback.
 */
public interface UpdateCallback {
}
