// Stand-in for com.vivo.push.info.c_2, the vivo push SDK's pass-through message (SDK not served by
// any registry): the message id and its content.
package com.vivo.push.info;

public class c_2 {
    private final long msgId;
    private final String content;

    public c_2(long msgId, String content) {
        this.msgId = msgId;
        this.content = content;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getContent() {
        return content;
    }
}
