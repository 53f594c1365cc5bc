/*
 * Single-method callback that hands one result of type T to its receiver.
 */
package com.obbenex.sdk.listener;

public interface DkmCallBack<T> {
    void onCallback(T result);
}
