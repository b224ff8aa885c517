/*
 * Toggles key disorder on the top bar's host when the switch control is tapped: any type other
 * than NONE becomes NONE, and NONE becomes ALL. A host set to another disorder type therefore
 * comes back as ALL after two taps, not its original type.
 */
package com.lorvatix.mobile.abc.sipedit;

import android.view.View;

import com.lorvatix.mobile.abc.sipkeyboard.DisorderType;

final class TopBarSwitchClickListener implements View.OnClickListener {
    private SipTopBarView topBar;

    TopBarSwitchClickListener(SipTopBarView sipTopBarView) {
        this.topBar = sipTopBarView;
    }

    public final void onClick(View v) {
        if(this.topBar.sipHost != null) {
            DisorderType type = this.topBar.sipHost.getDisorderType();
            if(type != DisorderType.NONE) {
                this.topBar.sipHost.setDisorderType(DisorderType.NONE);
            } else {
                this.topBar.sipHost.setDisorderType(DisorderType.ALL);
            }

        }
    }
}
