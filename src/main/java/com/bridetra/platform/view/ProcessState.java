/*
 * Views the platform can show, each with a distinct number. The launcher puts that number in
 * intents and tests it against the ranges 101–199 and 301–399 to route UI commands.
 */
package com.bridetra.platform.view;

public enum ProcessState {
  VT_FloatView(308),
  VT_FloatReservedView(121),
  VT_BDUserLoginView(101),
  VT_BDUserRegisterView(111),
  VT_BDForgetPswView(112),
  VT_BDFixPswView(113),
  VT_BDBindPhoneView(114),
  VT_BDUpgradeView(118),
  VT_BDBindLoginView(119),
  VT_BD91ForgetPsw(115),
  VT_BDTYEPLAYERVIEW(116),
  VT_BD91FIXPSW(117),
  VT_BDExtendView(120);
  
  public final int value;

  private ProcessState(int v) {
    this.value = v;
  }

  public int getValue() {
    return this.value;
  }
}
