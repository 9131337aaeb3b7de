/*
 * Wraps the viewer module's EmojiResponse under a root field.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class EmojiResponse implements Serializable {
    public com.live.viewer.model.EmojiResponse root;
}
