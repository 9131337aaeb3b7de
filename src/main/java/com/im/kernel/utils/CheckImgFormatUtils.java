package com.im.kernel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an image file's real format from its first bytes.
 */
public class CheckImgFormatUtils {

    /** True when the file's content is of the given format (".gif", ".png", ".jpg"/".jpeg"). */
    public static boolean is(String suffix, File file) {
        byte[] head = new byte[8];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = in.read(head);
        } catch (IOException e) {
            return false;
        }
        if (n < 4) {
            return false;
        }
        String s = suffix == null ? "" : suffix.toLowerCase();
        if (s.endsWith("gif")) {
            return head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
        } else if (s.endsWith("png")) {
            return (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        } else if (s.endsWith("jpg") || s.endsWith("jpeg")) {
            return (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8;
        }
        return false;
    }
}
