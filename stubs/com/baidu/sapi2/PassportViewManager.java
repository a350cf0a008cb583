/* Stand-in for the passport library (com.baidu.sapi2, a proprietary AAR no registry serves): only the members the SDK calls. */
package com.baidu.sapi2;

import com.baidu.sapi2.callback.TitleBtnCallback;

/** The look of the passport pages: their title bar and its buttons. */
public class PassportViewManager {

    private static final PassportViewManager INSTANCE = new PassportViewManager();

    public static class TitleViewModule {
        public String titleText;
    }

    private TitleViewModule title;
    private TitleBtnCallback titleBtnCallback;

    public static PassportViewManager getInstance() {
        return INSTANCE;
    }

    public void configTitle(TitleViewModule module) {
        this.title = module;
    }

    public void setTitleBtnCallback(TitleBtnCallback callback) {
        this.titleBtnCallback = callback;
    }
}
