/*
 * Callbacks InputBoxActivity uses to report Ok or Cancel with its tag and text.
 */
package com.jaltalin.fw;

public interface InputBoxListener {
  public boolean InputBoxOnOk(String tag, String value);

  public void InputBoxOnCancel(String tag, String value);
}
