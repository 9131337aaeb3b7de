package com.im.api.view;

/**
 * A view the host may slide into the chat screen for a contact; the host defines its content.
 */
public interface ChatSlidingView {
}
