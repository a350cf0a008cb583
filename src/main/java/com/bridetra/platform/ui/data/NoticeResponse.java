/*
 * Carries the notices answer as three parsed fields set by the parser. Notice items and product
 * items are kept in separate lists. Only errorNotices has a getter; the H5 URL and the action
 * notices are reachable only as public fields.
 */
package com.bridetra.platform.ui.data;

import com.bridetra.platform.bean.NoticeItem;
import com.bridetra.platform.bean.ProductItem;
import com.bridetra.platform.model.BaseModel;
import java.util.ArrayList;

/**
 * The notices answer (tag 110): the H5 window, the notices and the action notices.
 */
public class NoticeResponse extends BaseModel {
    public String h5WindowUrl;
    public ArrayList<NoticeItem> errorNotices;
    public ArrayList<ProductItem> actionNotices;

    public void setH5WindowUrl(String h5WindowUrl) {
        this.h5WindowUrl = h5WindowUrl;
    }

    public ArrayList<NoticeItem> getErrorNotices() {
        return errorNotices;
    }

    public void setErrorNotices(ArrayList<NoticeItem> errorNotices) {
        this.errorNotices = errorNotices;
    }

    public void setActionNotices(ArrayList<ProductItem> actionNotices) {
        this.actionNotices = actionNotices;
    }

}
