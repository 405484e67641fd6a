/*
 * Routes app logging through android.util.Log behind one switch. isLogEnabled is a compile-time
 * constant, so setting it to false silences all six methods.
 */
package com.elsadex.xmen.common.util;

/**
 * Wraps android.util.Log and prefixes every tag with LOG_TAG, so tag "ImageUtil" logs as
 * "elsadex/ImageUtil".
 */
public abstract class Log {
    public static final String LOG_TAG = "elsadex/";
    public static final boolean isLogEnabled = true;
	public static void i(String tag, String message){
        if( isLogEnabled) {
        android.util.Log.i(LOG_TAG+tag, message);
        }
    }

    public static void d(String tag, String message){
        if( isLogEnabled) {
        android.util.Log.d(LOG_TAG+tag, message);
        }
    }

    public static void e(String tag, String message){
        if( isLogEnabled) {
        android.util.Log.e(LOG_TAG+tag, message);
        }
    }

    /**
     * Passes the throwable along, so its stack trace is logged with the message.
     */
    public static void e(String tag, String message, Throwable tr){
        if( isLogEnabled) {
        android.util.Log.e(LOG_TAG+tag, message, tr);
        }
    }
    public static void v(String tag, String message) {
        if (isLogEnabled) {
            android.util.Log.v(LOG_TAG + tag, message);
        }
    }
    
    public static void w(String tag, String msg, Exception e) {
        if (isLogEnabled) {
            android.util.Log.w(LOG_TAG + tag, msg, e);
        }
    }

}
