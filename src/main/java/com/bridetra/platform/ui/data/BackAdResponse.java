/*
 * Carries the exit dialog's answer as parsed fields. DKDialogUtil reads advType as text with
 * Integer.parseInt to choose how the grid shows adList, and hotGameUrl rides alongside. Error code
 * and message come from BaseModel; a nonzero code makes the dialog ignore adList.
 */
package com.bridetra.platform.ui.data;

import com.bridetra.platform.bean.BackADInfo;
import com.bridetra.platform.model.BaseModel;
import java.util.ArrayList;

/**
 * The exit dialog's answer (tag 601): type 1 banners or 2 recommended games, and the hot games page.
 */
public class BackAdResponse extends BaseModel {
    public String advType;
    public String hotGameUrl;
    public ArrayList<BackADInfo> adList;

    public String getAdvType() {
        return advType;
    }

    public void setAdvType(String advType) {
        this.advType = advType;
    }

    public String getHotGameUrl() {
        return hotGameUrl;
    }

    public void setHotGameUrl(String hotGameUrl) {
        this.hotGameUrl = hotGameUrl;
    }

    public ArrayList<BackADInfo> getAdList() {
        return adList;
    }

    public void setAdList(ArrayList<BackADInfo> adList) {
        this.adList = adList;
    }

}
