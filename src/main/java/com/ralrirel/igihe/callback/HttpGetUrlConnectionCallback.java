/*
 * Extends the HTTP start, success and failure callbacks with a request for a permission needed for
 * a file name.
 */
package com.ralrirel.igihe.callback;

public interface HttpGetUrlConnectionCallback extends HttpUrlConnectionCallback {

    void onPermissionRequired(String permission, String fileName);

}
