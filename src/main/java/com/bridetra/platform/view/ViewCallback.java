package com.bridetra.platform.view;

/**
 * Receives view setup, updates, UI commands and errors keyed by ProcessState and ProcessType.
 */
public interface ViewCallback {
  void initView(ProcessState processState, Object obj);

  void onError(ProcessType processType, int i, int i2);

  void onUICommand(ProcessState processState, ProcessType processType, Object obj, int i);

  void updateView(ProcessType processType, Object obj, int i);
}
