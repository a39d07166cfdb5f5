/*
 * Receives a successful comment request's result string together with a user name.
 */
package com.ralrirel.igihe.callback;

public interface HttpCommentUrlConnectionCallback {

    void onHttpUrlConnectionSucceeded(String userName, String result);

}
