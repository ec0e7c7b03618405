/*
 * Single-method callback that receives one untyped result, which the receiver casts.
 */
package com.brinodex.server;

public interface CommCallback {
    void onFinish(Object result);
}
