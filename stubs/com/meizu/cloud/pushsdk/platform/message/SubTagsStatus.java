// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry): the result of
// a tag subscription. The app never makes that request and no push service answers one here, so the type is
// only named in the receiver's callback (MzPushMessageReceiver); it carries nothing.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
