/*
 * Two-way callback: onCallback delivers any result object, onError an error message.
 */
package com.elsadex.xmen.common.util;

public interface CallbackListener {
    void onCallback(Object args);
    void onError(String error);
}
