// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry): the notification
// style the receiver may adjust; f sets the small icon.
package com.meizu.cloud.pushsdk.notification;

public class a {
    private int smallIcon;

    public void f(int iconRes) {
        smallIcon = iconRes;
    }

    public int getSmallIcon() {
        return smallIcon;
    }
}
