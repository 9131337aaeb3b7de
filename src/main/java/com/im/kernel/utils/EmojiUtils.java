/*
 * Declares an empty utility class with no fields or methods.
 */
package com.im.kernel.utils;

public class EmojiUtils {
}
