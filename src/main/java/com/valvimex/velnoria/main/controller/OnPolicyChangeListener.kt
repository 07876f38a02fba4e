/*
 * Declares one callback, onPolicyChanged, carrying a single Boolean flag named statusChanged.
 */
package com.valvimex.velnoria.main.controller

/**
 * policy change callback
 */
public interface OnPolicyChangeListener  {
      fun onPolicyChanged(statusChanged: Boolean)
}
