/*
 * Callback contract for a comment request: it started, it succeeded with response text, or it
 * failed.
 */
package com.ralrirel.igihe.callback;

public interface CommentConnectionCallback {

    void onCommentConnectionStarted();

    void onCommentConnectionSucceeded(String result);

    void onCommentConnectionFailed();

}
