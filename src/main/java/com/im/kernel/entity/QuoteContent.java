/*
 * Wraps the quoted chat message carried in the content of a quote message.
 */
package com.im.kernel.entity;

import com.im.core.entity.IMChat;

/**引用content实体
 *
 */
public class QuoteContent {
    public IMChat quote;
}
