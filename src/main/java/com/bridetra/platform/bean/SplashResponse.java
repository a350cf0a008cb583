/*
 * The logo list is set whole through its setter and stays null until then.
 */
package com.bridetra.platform.bean;

import com.bridetra.platform.model.BaseModel;
import java.util.ArrayList;

/**
 * The splash answer (tag 43): its logos.
 */
public class SplashResponse extends BaseModel {
    public ArrayList<LogoInfo> logoList;

    public void setLogoList(ArrayList<LogoInfo> logoList) {
        this.logoList = logoList;
    }

}
