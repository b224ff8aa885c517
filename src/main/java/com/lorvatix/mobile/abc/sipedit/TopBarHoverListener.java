package com.lorvatix.mobile.abc.sipedit;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class TopBarHoverListener implements View.OnHoverListener {
    private SipTopBarView topBar;

    TopBarHoverListener(SipTopBarView sipTopBarView) {
        this.topBar = sipTopBarView;
    }

    /**
     * Hover on the done button. Hover enter announces the collapse label. Hover exit announces
     * that the keyboard is collapsed, then acts exactly like a tap on done.
     * Other actions are ignored, and every hover is consumed by returning true.
     */
    public final boolean onHover(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                // The hover-enter event type is used for both announcements.
                AccessibilityEvent openEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                openEvent.setEnabled(true);
                openEvent.setClassName(this.topBar.getClass().getName());
                openEvent.setPackageName(this.topBar.context.getPackageName());
                openEvent.getText().add("收起键盘");
                this.topBar.accessibilityManager.sendAccessibilityEvent(openEvent);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                AccessibilityEvent closeEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                closeEvent.setEnabled(true);
                closeEvent.setClassName(this.topBar.getClass().getName());
                closeEvent.setPackageName(this.topBar.context.getPackageName());
                closeEvent.getText().add("安全键盘已收起");
                this.topBar.accessibilityManager.sendAccessibilityEvent(closeEvent);
                if(this.topBar.sipHost != null) {
                    this.topBar.sipHost.hideSecurityKeyboard();
                    if(this.topBar.sipHost.getSipDelegator() != null) {
                        this.topBar.sipHost.getSipDelegator().onDefaultTopBarDoneButtonClicked(this.topBar.sipHost);
                    }
                }
        }

        return true;
    }
}
