/*
 * Callback that each popup entry returns from getListener. onClicked takes no arguments, so each
 * entry's action must rely on state captured in that entry.
 */
package com.im.chatz.command.popupitem;

public interface PopupClickListener {
    void onClicked();
}
