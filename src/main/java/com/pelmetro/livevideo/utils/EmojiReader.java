/*
 * Reads the bundled "emoji" asset as UTF-8 text and returns one list entry per line, in file
 * order.
 */
package com.pelmetro.livevideo.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiReader {
    public static List<String> readEmojiList(Context context) {
        try {
            List<String> emoji = new ArrayList<String>();
            // Try-with-resources closes the asset stream, and the reader wrapped around it, on
            // every exit path.
            try (InputStream is = context.getResources().getAssets().open("emoji")) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
            String readLine = ""; 
            
            // Each line, blank lines included, becomes one entry, without its line terminator.
            while ((readLine = br.readLine()) != null) { 
                emoji.add(readLine);
            } 

            
            return emoji;
            }
            
          } catch (IOException e) {
            e.printStackTrace();
            
          }
        // Reached only after an IOException: callers get null here, but an empty list for an empty
        // file.
        return null;
    }

}
