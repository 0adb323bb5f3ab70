/*
 * Callback that receives a single integer result code.
 */
package com.talvatro.esafetoken;

public interface ResultCallback {
    public abstract void onResult(int resultCode);
}
