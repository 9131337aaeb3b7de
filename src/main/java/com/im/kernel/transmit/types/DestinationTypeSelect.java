/*
 * Builds the select-mode tab titles at construction: four fixed titles, followed by the host's
 * extra contact-list titles in their configured order. Lookups map a title back to its tab index.
 */
package com.im.kernel.transmit.types;

import com.im.api.external.SelectContactsExternalType;
import com.im.kernel.comment.manage.ChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs while choosing where to forward: recent chats, recent contacts, contacts, groups, then the
 * host's extra contact lists.
 */
public class DestinationTypeSelect implements IDestinationsType {
    private final List<String> types = new ArrayList<>();

    public DestinationTypeSelect() {
        types.add("最近聊天");
        types.add("最近联系人");
        types.add("通讯录");
        types.add("群组");
        // Taken from the configuration only once. A null list leaves just the four fixed tabs.
        ArrayList<SelectContactsExternalType> extra = ChatManager.getInstance().getImuiConfigs().getSelectContactsExternalTypes();
        if (extra != null) {
            for (SelectContactsExternalType t : extra) {
                types.add(t.title);
            }
        }
    }

    @Override
    public List<String> getTypes() {
        return types;
    }

    @Override
    public int getTypePosition(String type) {
        // An unknown title falls back to 0 instead of -1. When titles repeat, the earliest
        // position wins.
        return Math.max(0, types.indexOf(type));
    }
}
