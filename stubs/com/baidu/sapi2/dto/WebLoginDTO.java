/* Stand-in for the passport library (com.baidu.sapi2, a proprietary AAR no registry serves): only the members the SDK calls. */
package com.baidu.sapi2.dto;

import java.util.ArrayList;
import java.util.List;

/** What a login page is opened with. */
public class WebLoginDTO {
    public String loginType;
    public Object config;
    public boolean isAcceptBrowseModeAgreement;
    public List<PassNameValuePair> extraParams = new ArrayList<PassNameValuePair>();
    public String statExtra;
}
