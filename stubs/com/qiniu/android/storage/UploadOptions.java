// Stand-in for the Qiniu cloud-storage SDK's com.qiniu.android.storage.UploadOptions. The app passes null; nothing here reads it.
package com.qiniu.android.storage;

public class UploadOptions {
}
