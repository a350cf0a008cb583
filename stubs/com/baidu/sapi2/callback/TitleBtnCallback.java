/* Stand-in for the passport library (com.baidu.sapi2, a proprietary AAR no registry serves): only the members the SDK calls. */
package com.baidu.sapi2.callback;

public interface TitleBtnCallback {
    boolean onLeftBtnClick();

    boolean onRightClick();
}
