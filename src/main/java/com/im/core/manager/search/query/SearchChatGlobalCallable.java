/*
 * Searches the stored chat records of one conversation and turns each hit into a result indexed
 * only on its message text. The base call() runs three steps in order. The chat database returns
 * records that match both the keywords and the userkey. trim wraps each record in a
 * SearchChatGlobalResult with one CNIndex at slot 0. filter passes the list and limit to
 * CNSpellIndexFactorys.indexList.
 */
package com.im.core.manager.search.query;

import android.util.SparseArray;

import com.im.core.entity.IMChat;
import com.im.core.manager.IMManager;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.manager.search.filter.CNSpellIndexFactorys;
import com.im.core.manager.search.result.SearchChatGlobalResult;
import com.im.core.manager.search.result.SearchGlobalResult;

import java.util.ArrayList;
import java.util.List;

public class SearchChatGlobalCallable extends SearchGlobalCallable<IMChat> {

    /**
     * Conversation key passed to the database query together with the keywords; it is set once in
     * the constructor.
     */
    String userkey;

    public SearchChatGlobalCallable(String userkey, int limit, String keywords) {
        super(limit, keywords);
        this.userkey = userkey;
    }

    @Override
    public List<IMChat> search(String keywords) {
        return IMManager.getInstance().getChatDbManager().searchLocalChatRecordWithUserkey(keywords, userkey);
    }

    @Override
    public List<SearchGlobalResult<IMChat>> trim(List<IMChat> searchLocalChatRecord) {
        // An empty or null query result becomes null, and filter then receives that null.
        if (searchLocalChatRecord != null && searchLocalChatRecord.size() > 0) {
            List<SearchGlobalResult<IMChat>> searchGlobalResults = new ArrayList<>();
            for (IMChat imChat : searchLocalChatRecord) {
                SparseArray<CNIndex> indexes = new SparseArray<>();
                // Only the message body is indexed, at slot 0, so no name or spelling form can
                // match.
                indexes.put(0, new CNIndex(imChat.message, false));
                SearchGlobalResult<IMChat> searchGlobalResult = new SearchChatGlobalResult(imChat, indexes, keywords, 4);
                searchGlobalResults.add(searchGlobalResult);
            }

            return searchGlobalResults;
        }
        return null;
    }

    @Override
    public List<SearchGlobalResult> filter(List<SearchGlobalResult<IMChat>> filterresutls, int limit, String keywords) {
        // createChatCallable builds this class with limit -1.
        return CNSpellIndexFactorys.indexList(filterresutls, keywords, limit);
    }

}
