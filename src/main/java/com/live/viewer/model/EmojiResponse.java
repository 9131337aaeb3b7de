/*
 * Serializable wrapper whose only content is the face list of EmojiInfo entries.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EmojiResponse implements Serializable {
    public ArrayList<EmojiInfo> face;
}
