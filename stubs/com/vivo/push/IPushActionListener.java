// Stands in for com.vivo.push.IPushActionListener (vivo push SDK, not served here): state 0 = success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
