/*
 * Keeps one shared set of media-picker selection state: the full item list, the selected and
 * recent lists, and mode flags. getInstance lazily builds the single instance, so every caller
 * reads and changes the same lists. The clearing methods reset each item's isChecked flag before
 * emptying selectedItems, and unselectItem matches items by path rather than by reference.
 */
package com.zalnelia.app.base.util;

import android.net.Uri;
import android.provider.MediaStore;

import com.zalnelia.app.base.model.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaSelector {

    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String videoColumns[] = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};

    private long lastScanTime = 0l;
    private long lastLoadTime = 0l;

    private static MediaSelector instance;
    private ArrayList<MediaItem> allItems = new ArrayList<MediaItem>();
    public ArrayList<MediaItem> selectedItems = new ArrayList<MediaItem>();
    public ArrayList<MediaItem> recentItems = new ArrayList<MediaItem>();
    public ArrayList<Object> extraItems = new ArrayList<Object>();
    public boolean allSelected = false;
    public HashMap<String, Integer> positionMap = new HashMap<String, Integer>();
    public boolean isMultiMode = false;//是否多选模式

    private MediaSelector() {}

    public static MediaSelector getInstance() {
        if (instance == null) {
            instance = new MediaSelector();
        }
        return instance;
    }

    /**
     * Clears selectedItems through clearSelectedItems first, then walks allItems so that items
     * outside that list are unchecked too. Videos whose isLoaded is false also get their mask
     * hidden. With allItems empty, only the first step runs.
     */
    public void clearAllSelection() {
        clearSelectedItems();
        if(allItems != null && allItems.size() > 0) {
            for (MediaItem ii : allItems) {
                if(ii.isChecked)
                    ii.isChecked = false;
                if(ii.isVideo && ii.isLoaded == false)
                    ii.isMaskShow = false;
            }

            selectedItems.clear();
        }
    }

    /**
     * 清除所有被选中的item
     * 但不会清除recentItems
     */
    public void clearSelectedItems() {
        // Nothing happens when nothing is selected.
        if(selectedItems.size() > 0) {
            for (MediaItem ii : selectedItems) {
                if(ii.isChecked)
                    ii.isChecked = false;
            }

            selectedItems.clear();
        }
    }

    /**
     * Matches by path, so a different MediaItem object with the same path counts, while items with
     * a null or empty path never match. Nothing happens when allItems is empty, and selectedItems
     * is left untouched.
     */
    public void unselectItem(MediaItem item) {
        if(allItems != null && allItems.size() > 0){
            for (MediaItem ii : recentItems) {
                if(!StringUtils2.isNullOrEmpty(ii.path) && ii.path.equals(item.path)){
                    // Only the first recent match is removed; the break ends the loop before the
                    // iterator moves on over the changed list.
                    recentItems.remove(ii);
                    break;
                }
            }

            for (MediaItem ii : allItems) {
                if(!StringUtils2.isNullOrEmpty(ii.path) && ii.path.equals(item.path)){
                    ii.isChecked = false;
                    ii.isLoaded = false;
                    break;
                }
            }

        }
    }

}
