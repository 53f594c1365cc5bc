// Stands in for com.huawei.android.pushagent.api.PushEventReceiver (Huawei push agent SDK, not served here):
// the receiver base the app extends; all its work is in PushReceiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
