/*
 * Holds the parsed fields of the update check's answer as public ints and strings, filled through
 * setters by the parser. Only the update URL and the update flag have getters.
 */
package com.bridetra.platform.model;

/**
 * The update check's answer (tag 112): whether an update is there, where, and how it installs.
 */
public class UpdateResponse extends BaseModel {
    public int open;
    /**
     * Read back through getUpdateStatus, which returns it unchanged; the other int fields here are
     * only stored.
     */
    public int update;
    public String updateUrl;
    public String updateDesc;
    public int isDiff;
    public String diffUrl;
    public String pluginVersion;
    public int force;
    public int installPlace;

    public void setOpen(int open) {
        this.open = open;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setIsDiff(int isDiff) {
        this.isDiff = isDiff;
    }

    public void setDiffUrl(String diffUrl) {
        this.diffUrl = diffUrl;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setInstallPlace(int installPlace) {
        this.installPlace = installPlace;
    }

    /** 1 when the server has an update for this package. */
    public int getUpdateStatus() {
        return update;
    }
}
