/*
 * A plain holder with five public string fields. Each setter only stores its value, so callers can
 * use either the field or the setter. It extends BaseModel so it can be passed as that model type.
 */
package com.bridetra.platform.bean;

import com.bridetra.platform.model.BaseModel;

/**
 * The ad answer (tag 44).
 */
public class AdResponse extends BaseModel {
    public String adid;
    public String adtype;
    public String imgurl;
    /**
     * Nothing checks this link for null or emptiness when it is set.
     */
    public String actionurl;
    public String description;

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setActionurl(String actionurl) {
        this.actionurl = actionurl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
