/*
 * Builds the search-mode tab titles once, at construction: four fixed titles, then the title of
 * each extra type the host configured, in that order. getTypePosition maps a title back to its
 * index.
 */
package com.im.kernel.transmit.types;

import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.kernel.comment.manage.ChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs while searching where to forward: all, recent contacts, contacts, groups, then the host's
 * extra searchable lists.
 */
public class DestinationTypeSearch implements IDestinationsType {
    private final List<String> types = new ArrayList<>();

    public DestinationTypeSearch() {
        types.add("全部");
        types.add("最近联系人");
        types.add("通讯录");
        types.add("群组");
        // Read only here, so configuration changes after construction are not reflected. A null
        // list adds no tabs.
        ArrayList<SearchContactsExternalType> extra = ChatManager.getInstance().getImuiConfigs().getTransmitSearchContactsExternalTypes();
        if (extra != null) {
            for (SearchContactsExternalType t : extra) {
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
        // indexOf gives -1 for an unknown title, which becomes 0, the first tab. A duplicate title
        // resolves to its first index.
        return Math.max(0, types.indexOf(type));
    }
}
