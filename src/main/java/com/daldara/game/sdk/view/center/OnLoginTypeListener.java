package com.daldara.game.sdk.view.center;

/**
 * Switches LoginHomeDialog's view; the types are LoginHomeDialog.LOGIN_TYPE_*.
 */
public interface OnLoginTypeListener {
    void onLoginClickListener(int type);
}
