/*
 * Builds the lists of search tasks a caller runs for each kind of search. Each method returns a
 * new list of SearchGlobalCallable subclasses set up with the keywords and a per-task limit.
 * Single-category searches use limit -1, the combined and forwarding searches cap each category at
 * 4, and the single external-type search uses 20 with a caller-given page. Every list is an
 * anonymous ArrayList subclass filled in its instance initializer, which captures the final
 * parameters.
 */
package com.im.core.manager.search.query;

import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.manager.search.result.SearchGlobalResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchGlobalFactory {
    /**
     * 全局搜索 联系人
     *
     * @param keywords keywords
     * @return ArrayList<Callable<List<SearchGlobalResult>>>
     */
    public static ArrayList<Callable<List<SearchGlobalResult>>> createContactCallable(final String keywords) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            // SearchCombinedChatGlobalCallable.filter treats any limit at or below zero as no cap;
            // here -1 is passed through to indexList.
            add(new SearchContactGlobalCallable(-1, keywords));
        }};
    }

    /**
     * 全局搜索 群组
     *
     * @param keywords keywords
     * @return ArrayList<Callable<List<SearchGlobalResult>>>
     */
    public static ArrayList<Callable<List<SearchGlobalResult>>> createGroupCallable(final String keywords) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            add(new SearchGroupGlobalCallable(-1, keywords));
        }};
    }

    /**
     * 全局搜索 聊天记录
     *
     * @param keywords keywords
     * @return List<Callable<List<SearchGlobalResult>>>
     */
    public static List<Callable<List<SearchGlobalResult>>> createCombinedChatCallable(final String keywords) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            // With -1, every merged partner or group entry is returned.
            add(new SearchCombinedChatGlobalCallable(-1, keywords));
        }};
    }

    /**
     * 群聊/单聊 搜索聊天记录
     *
     * @param keywords keywords
     * @param userkey  userkey
     * @return ArrayList<Callable<List<SearchGlobalResult>>>
     */
    public static ArrayList<Callable<List<SearchGlobalResult>>> createChatCallable(final String keywords, final String userkey) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            // The userkey confines the chat-record query to one conversation.
            add(new SearchChatGlobalCallable(userkey, -1, keywords));
        }};
    }


    /**
     * 全局搜索 外部联系人，只取第一个匹配 searchType 的类型
     *
     * @param keywords keywords
     */
    public static ArrayList<Callable<List<SearchGlobalResult>>> createExtraContactsCallable(final String keywords, final int searchType, final int page, final ArrayList<SearchContactsExternalType> externalTypeList) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            // A null or empty type list, or no type with a matching searchType, gives an empty
            // task list.
            if (externalTypeList != null && externalTypeList.size() > 0) {
                for (SearchContactsExternalType type : externalTypeList) {
                    // Only the first type whose searchType equals the requested one is used; break
                    // skips any later type with the same value.
                    if (type.searchType == searchType) {
                        // 20 is both the page size for the external query and the limit passed to
                        // filter.
                        add(new SearchExtraContactsCallable(20, keywords, type, page));
                        break;
                    }
                }
            }
        }};
    }


    /**
     * 全局搜索
     *
     * @param keywords keywords
     */
    public static ArrayList<Callable<List<SearchGlobalResult>>> createAllCallable(final String keywords, final ArrayList<SearchContactsExternalType> externalTypeList) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            // Tasks are listed as contacts, groups and merged chat records, then one external task
            // per type in list order, each at page 0.
            add(new SearchContactGlobalCallable(4, keywords));
            add(new SearchGroupGlobalCallable(4, keywords));
            add(new SearchCombinedChatGlobalCallable(4, keywords));
            if (externalTypeList != null && externalTypeList.size() > 0) {
                for (SearchContactsExternalType type : externalTypeList) {
                    add(new SearchExtraContactsCallable(4, keywords, type, 0));
                }
            }

        }};
    }


    public static ArrayList<Callable<List<SearchGlobalResult>>> createTransmitAllCallable(final String keywords, final ArrayList<SearchContactsExternalType> externalTypeList) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            // The forwarding search puts recent contacts first and does not search chat records.
            add(new SearchContactRecentCallable(4, keywords));
            add(new SearchContactGlobalCallable(4, keywords));
            add(new SearchGroupGlobalCallable(4, keywords));

            if (externalTypeList != null && externalTypeList.size() > 0) {
                for (SearchContactsExternalType type : externalTypeList) {
                    add(new SearchExtraContactsCallable(4, keywords, type, 0));
                }
            }
        }};
    }

    /**
     * 获取最近联系人
     */
    public static ArrayList<Callable<List<SearchGlobalResult>>> createRecentContactCallable(final String keywords) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            add(new SearchContactRecentCallable(-1, keywords));
        }};
    }

    /**
     * 全局搜索 群组
     *
     * @param keywords keywords
     * @return ArrayList<Callable<List<SearchGlobalResult>>>
     */
    public static ArrayList<Callable<List<SearchGlobalResult>>> createGroupForGroLiCallable(final String keywords) {
        return new ArrayList<Callable<List<SearchGlobalResult>>>() {{
            // The subclass differs from the plain group search only in the result class its trim
            // creates.
            add(new SearchGroupForGroActCallable(-1, keywords));
        }};
    }
}
