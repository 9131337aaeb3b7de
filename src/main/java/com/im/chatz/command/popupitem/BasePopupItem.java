/*
 * Common base for popup menu entries. It holds the title and the visibility flag fixed at
 * construction, and each subclass supplies its click action through getListener.
 */
package com.im.chatz.command.popupitem;

public abstract class BasePopupItem {
    String title;
    boolean visable;

    /**
     * The one-argument form always makes the entry visible.
     */
    public BasePopupItem(String title) {
        this(title, true);
    }

    public BasePopupItem(String title, boolean visable) {
        this.title = title;
        this.visable = visable;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisable() {
        return visable;
    }

    public abstract PopupClickListener getListener();
}
