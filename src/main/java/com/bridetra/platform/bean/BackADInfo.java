package com.bridetra.platform.bean;

/**
 * One entry of the exit dialog: a banner (action URL, image, id) or a recommended game (download
 * URL, icon, id, name, size, package, detail page). The grid reads the game's name as its title and
 * the image as its icon.
 */
public class BackADInfo {
    public String name;
    public String actionUrl;
    public String imageUrl;
    public String id;
    public String downloadSize;
    public String detailUrl;
    public String packageName;
    /**
     * versionName has no setter here, so it stays null unless assigned through the field.
     */
    public String versionName;

    public void setName(String name) {
        this.name = name;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Title and game name both return the name field.
     */
    public String getTitle() {
        return name;
    }

    public String getGameName() {
        return name;
    }

    /** The page an icon opens: a game's detail page, else the banner's action URL. */
    public String getOperateUrl() {
        // An empty detail URL counts as absent, so a banner falls back to its action URL.
        return detailUrl != null && detailUrl.length() > 0 ? detailUrl : actionUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getIconUrl() {
        return imageUrl;
    }

    public String getIcon() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }
}
