/*
 * Kinds of view event: going back to the previous view, or a load failure by cause.
 */
package com.bridetra.platform.view;

public enum ProcessType {
  ET_BackToLastView,
  ET_LoadFailedByNetwork,
  ET_LoadFailedByNeedLogin,
  ET_LoadFailedByTimeOut,
  ET_LoadFailedByOther
}
