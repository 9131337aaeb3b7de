/*
 * Builds one list of destination providers and hands out the one that fits a tab title and search
 * text, attaching the shared DestDataCallback before returning it. The constructor fills the list
 * in a fixed order: eight built-in providers, then one DestinationsExtra per configured select
 * type, then one DestinationsSearchExtra per configured transmit search type. getProvider scans in
 * that order and returns the first match, so order decides which provider wins when several match.
 */
package com.im.kernel.transmit.provider;

import com.im.api.external.SelectContactsExternalType;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.transmit.DestDataCallback;

import java.util.ArrayList;

public class DestFactory {

    ArrayList<DestinationsDataProvider> providers = new ArrayList<>();

    DestDataCallback callback;

    public DestFactory(DestDataCallback callback) {
        this.callback = callback;
        providers.add(new DestinationsRecentChat());
        providers.add(new DestinationsContacts());
        providers.add(new DestinationsGroup());
        providers.add(new DestinationsSearchAll());
        providers.add(new DestinationsSearchRecentContacts());
        providers.add(new DestinationsRecentContacts());
        providers.add(new DestinationsSearchContacts());
        providers.add(new DestinationsSearchGroup());
        ArrayList<SelectContactsExternalType> externalTypes = ChatManager.getInstance().getImuiConfigs().getSelectContactsExternalTypes();
        if (externalTypes != null && externalTypes.size() > 0) {
            for (SelectContactsExternalType type : externalTypes) {
                providers.add(new DestinationsExtra(type));
            }
        }
        ArrayList<SearchContactsExternalType> externalTypeArrayList = ChatManager.getInstance().getImuiConfigs().getTransmitSearchContactsExternalTypes();
        if (externalTypeArrayList!= null && externalTypeArrayList.size() > 0) {
            for (SearchContactsExternalType type : externalTypeArrayList) {
                providers.add(new DestinationsSearchExtra(type));
            }
        }
    }

    public DestinationsDataProvider getProvider(String title, String search, boolean isSearch) {
        if (!isSearch) {
            // Outside search, title and text are ignored and the first entry,
            // DestinationsRecentChat, is returned.
            DestinationsDataProvider provider = providers.get(0);
            // refreshData calls this callback, so a provider has to pass through getProvider
            // before it is refreshed.
            provider.setCallback(callback);
            return provider;
        }
        // Example: title "通讯录" with empty text matches DestinationsContacts; with text it falls
        // through to DestinationsSearchContacts. "全部" matches DestinationsSearchAll for any text.
        // Returns null when nothing matches.
        for (DestinationsDataProvider provider : providers) {
            if (provider.isProvider(title, search)) {
                provider.setCallback(callback);
                return provider;
            }
        }
        return null;
    }
}
