// Stands in for com.xiaomi.mipush.sdk.MiPushMessage (Xiaomi MiPush SDK, not served here): a message's
// content and whether it was shown as a notification; no target (topic, alias or account) here.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String content;
    private final boolean notified;

    public MiPushMessage(String content, boolean notified) {
        this.content = content;
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    public boolean isNotified() {
        return notified;
    }

    public String getTopic() {
        return null;
    }

    public String getAlias() {
        return null;
    }

    public String getUserAccount() {
        return null;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", notified=" + notified + "}";
    }
}
