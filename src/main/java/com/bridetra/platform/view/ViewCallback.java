/*
 * Callbacks a view host receives to open a view, report an error, route a UI command or refresh
 * content.
 */
package com.bridetra.platform.view;

public interface ViewCallback {
  void initView(ProcessState processState, Object data);

  void onError(ProcessType processType, int request, int errCode);

  void onUICommand(ProcessState processState, ProcessType processType, Object data, int extra);

  void updateView(ProcessType processType, Object data, int extra);
}
