/*
 * Searches one external contact source, chosen by a SearchContactsExternalType, then prepares each
 * returned contact for the name indexing used for local friends. search asks the type for one
 * page, sized by limit. It then fills in the nickname spelling, nickname acronym and prefixless
 * name that trim reads. trim builds SearchContactExternalResult entries tagged with the type, and
 * filter delegates to CNSpellIndexFactorys.indexList.
 */
package com.im.core.manager.search.query;

import android.util.SparseArray;

import com.im.core.entity.Contacts;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.manager.search.filter.CNSpellIndexFactorys;
import com.im.core.manager.search.result.SearchContactExternalResult;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchExtraContactsCallable extends SearchGlobalCallable<Contacts> {

    /**
     * The external source to query; it is also attached to every result that trim builds.
     */
    SearchContactsExternalType externalType;
    /**
     * Page number passed to the external search; the combined searches use 0, and the single-type
     * search forwards the caller's page.
     */
    int page;

    SearchExtraContactsCallable(int limit, String keywords, SearchContactsExternalType externalType, int page) {
        super(limit, keywords);
        this.externalType = externalType;
        this.page = page;
    }


    @Override
    public List<Contacts> search(String keywords) {
        // The same limit sizes this query and is later passed to filter.
        ArrayList<Contacts> result = externalType.search(keywords, limit, page);
        if (result != null) {
            for (Contacts contact : result) {
                // Contacts without a nickname keep whatever nickspell and nickacronym the source
                // returned.
                if (!IMStringUtils.isNullOrEmpty(contact.nickname)) {
                    // Element 0 of the returned array is stored as the full spelling and element 1
                    // as the acronym.
                    String[] nickspell = IMStringUtils.synchInfoSepellAndAcronym(contact.nickname);
                    contact.nickspell = nickspell[0];
                    contact.nickacronym = nickspell[1];
                }
                // prefixlessname is recomputed from imusername for every returned contact,
                // replacing any value the source set.
                contact.prefixlessname = IMStringUtils.deleteMH(contact.imusername);
            }
        }
        return result;
    }

    @Override
    public List<SearchGlobalResult<Contacts>> trim(List<Contacts> filterData) {
        if (filterData != null && filterData.size() > 0) {
            List<SearchGlobalResult<Contacts>> searchGlobalResults = new ArrayList<>();
            for (Contacts contacts : filterData) {
                SparseArray<CNIndex> indexes = new SparseArray<>();
                // The remark fields are used as the source returned them; search fills only the
                // fields used in slots 1 and 2.
                indexes.put(0, new CNIndex(contacts.remarkname, contacts.remarkacronym, contacts.remarkspell));
                indexes.put(1, new CNIndex(contacts.nickname, contacts.nickacronym, contacts.nickspell));
                indexes.put(2, new CNIndex(contacts.prefixlessname, false));
                SearchGlobalResult<Contacts> contactsSearchGlobalResult = new SearchContactExternalResult(contacts,
                        indexes, keywords, externalType);
                searchGlobalResults.add(contactsSearchGlobalResult);
            }
            return searchGlobalResults;
        }
        return null;
    }
    @Override
    public List<SearchGlobalResult> filter(List<SearchGlobalResult<Contacts>> filterresutls, int limit, String keywords) {
        return CNSpellIndexFactorys.indexList(filterresutls, keywords, limit);
    }
}
