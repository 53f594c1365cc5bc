// Stands in for com.xiaomi.mipush.sdk.MiPushMessage (Xiaomi MiPush SDK, not served here): a message's
// content, whether it was shown as a notification, and the target (topic, alias or account).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String content;
    private final boolean notified;
    private String topic, alias, userAccount;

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
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", notified=" + notified + "}";
    }
}
