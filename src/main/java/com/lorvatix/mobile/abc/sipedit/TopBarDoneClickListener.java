/*
 * Handles taps on the top bar's done button. It hides the host's secure keyboard, then calls the
 * host's delegator, if there is one, with the host as argument. With no host it does nothing.
 */
package com.lorvatix.mobile.abc.sipedit;

import android.view.View;

final class TopBarDoneClickListener implements View.OnClickListener {
    private SipTopBarView topBar;

    TopBarDoneClickListener(SipTopBarView topBar) {
        this.topBar = topBar;
    }

    public final void onClick(View v) {
        if(this.topBar.sipHost != null) {
            this.topBar.sipHost.hideSecurityKeyboard();
            if(this.topBar.sipHost.getSipDelegator() != null) {
                this.topBar.sipHost.getSipDelegator().onDefaultTopBarDoneButtonClicked(this.topBar.sipHost);
            }

        }
    }
}
