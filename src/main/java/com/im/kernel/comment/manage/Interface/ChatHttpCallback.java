/*
 * Callback receiving a start notice, a result content object, or a failure exception.
 */
package com.im.kernel.comment.manage.Interface;

public interface ChatHttpCallback {
    public void onStart();

    public void onSuccess(Object content);

    public void onFailure(Exception e);
}
