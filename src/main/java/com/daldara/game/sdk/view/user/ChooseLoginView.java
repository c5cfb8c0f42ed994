package com.daldara.game.sdk.view.user;

/**
 * The choice between the login views.
 */
public class ChooseLoginView {

    /**
     * Asks to show another login view; 4 is the user-name registration.
     */
    public interface OnLoginClickListener {
        void onLoginClickListener(int type);
    }
}
