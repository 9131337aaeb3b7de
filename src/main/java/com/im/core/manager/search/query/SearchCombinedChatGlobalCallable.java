/*
 * Merges every chat record that matches the keywords into one entry per chat partner or group. It
 * then builds display results whose highlight is either a count of matching records or the single
 * matching message with each keyword hit coloured. search walks the records once, keyed by partner
 * username or group id. The first hit for a key sets the entry's chat, name and avatar, and each
 * later hit raises its count. trim wraps entries without an index table, and filter applies the
 * limit and picks the count line or matcherChinese.
 */
package com.im.core.manager.search.query;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.manager.IMManager;
import com.im.core.manager.search.entities.CombinedChat;
import com.im.core.manager.search.filter.CNSpellIndexFactorys;
import com.im.core.manager.search.result.SearchCombinedChatGlobalResult;
import com.im.core.manager.search.result.SearchGlobalResult;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCombinedChatGlobalCallable extends SearchGlobalCallable<CombinedChat> {
    SearchCombinedChatGlobalCallable(int limit, String keywords) {
        super(limit, keywords);
    }

    @Override
    public List<CombinedChat> search(String keywords) {
        // The loop below iterates this list directly rather than checking it for null first.
        ArrayList<IMChat> searchLocalChatRecord = IMManager.getInstance().getChatDbManager()
                .searchLocalChatRecord(keywords);

        // Combine records per chat partner or per group
        Map<String, CombinedChat> combinedChatMap = new HashMap<>();
        // Records whose command is neither "chat" nor "group_chat" are skipped and never counted.
        for (IMChat imChat : searchLocalChatRecord) {
            if ("chat".equals(imChat.command)) {
                // Picks the other party: the recipient if it is not the current user, else the
                // sender if that is not the current user, else sendto when both ends are the
                // current user.
                String username = null;
                if (!imChat.tousername.equals(ChatInit.getImusername())) {
                    username = imChat.tousername;
                } else {
                    if (!imChat.form.equals(ChatInit.getImusername())) {
                        username = imChat.form;
                    } else {
                        username = imChat.sendto;
                    }
                }
                // queryUserInfo runs for every record, even when the username is already in the
                // map, but its avatar and name are read only for the first record of each partner.
                Contacts queryUserInfo = IMManager.getInstance().getContactsDbManager()
                        .queryUserInfo(username);
                // The first record seen for a partner becomes the entry's representative chat;
                // later ones only raise count.
                if (combinedChatMap.get(username) == null) {
                    CombinedChat combinedChat = new CombinedChat();
                    combinedChat.chat = imChat;
                    combinedChat.avatar = queryUserInfo.avatar;
                    combinedChat.name = NickNameUtil.getNickName(queryUserInfo);
                    combinedChat.isGroup = false;
                    combinedChat.count = 1;
                    combinedChatMap.put(username, combinedChat);
                } else {
                    combinedChatMap.get(username).count++;
                }
            } else if ("group_chat".equals(imChat.command)) {
                // Group records without a group id are dropped before any map lookup.
                if (IMStringUtils.isNullOrEmpty(imChat.groupid)) {
                    continue;
                }
                if (combinedChatMap.get(imChat.groupid) == null) {
                    CombinedChat combinedChat = new CombinedChat();
                    combinedChat.chat = imChat;
                    GroupInfo groupInfo = IMManager.getInstance().getContactsDbManager()
                            .queryGroupInfo(imChat.groupid);
                    // With stored group info, the name is the group name or, if that is empty, the
                    // group id, and the avatar comes from the group picture. Without it, the name
                    // is the record's group title or the group id, and no avatar is set.
                    if (groupInfo != null) {
                        if (!IMStringUtils.isNullOrEmpty(groupInfo.groupname)) {
                            combinedChat.name = groupInfo.groupname;
                        } else {
                            combinedChat.name = imChat.groupid;
                        }
                        combinedChat.avatar = groupInfo.pic;
                    } else {
                        if (!IMStringUtils.isNullOrEmpty(imChat.grouptitle)) {
                            combinedChat.name = imChat.grouptitle;
                        } else {
                            combinedChat.name = imChat.groupid;
                        }
                    }
                    combinedChat.isGroup = true;
                    combinedChat.count = 1;
                    combinedChatMap.put(imChat.groupid, combinedChat);
                } else {
                    combinedChatMap.get(imChat.groupid).count++;
                }
            }
        }
        // Entries come out in HashMap iteration order, not in the order the database returned the
        // records.
        List<CombinedChat> combinedChatList = new ArrayList<>();
        for (String key : combinedChatMap.keySet()) {
            combinedChatList.add(combinedChatMap.get(key));
        }
        return combinedChatList;
    }

    @Override
    public List<SearchGlobalResult<CombinedChat>> trim(List<CombinedChat> filterData) {
        // Unlike the other callables, an empty input gives an empty list here, not null.
        if (filterData != null) {
            List<SearchGlobalResult<CombinedChat>> searchGlobalResults = new ArrayList<>();
            for (CombinedChat chat : filterData) {
                // No CNIndex table is built, so highlighting is done by this class's own filter
                // rather than by CNSpellIndexFactorys.indexList.
                searchGlobalResults
                        .add(new SearchCombinedChatGlobalResult(chat, keywords, 3));
            }
            return searchGlobalResults;
        }
        return null;
    }

    @Override
    public List<SearchGlobalResult> filter(List<SearchGlobalResult<CombinedChat>> data, int limit, String keywords) {
        if (data != null) {
            List<SearchGlobalResult> pinyinCombinedChats = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                // A limit of zero or below (the factory passes -1) keeps every entry. Otherwise
                // only the first limit entries in map order are kept: limit 4 with 6 entries stops
                // at i = 4 and returns 4.
                if (limit > 0 && i >= limit) {
                    break;
                }
                // An entry backed by several records shows a count line, so count 3 gives
                // "3条相关聊天记录". A single record shows its own message with the keywords highlighted;
                // both branches set label 0.
                if (data.get(i).getData().count > 1) {
                    data.get(i).setLable(0);
                    data.get(i).setIndexSpannable(new SpannableString(data.get(i).getData().count + "条相关聊天记录"));
                } else {
                    matcherChinese(data.get(i), keywords);
                }
                pinyinCombinedChats.add(data.get(i));

            }
            return pinyinCombinedChats;
        }
        return null;
    }

    static void matcherChinese(SearchGlobalResult<CombinedChat> result, String keywords) {
        // If the keywords are longer than the message, no label or spannable is set and the result
        // keeps what its constructor gave it.
        if (keywords.length() > result.getData().chat.message.length()) {
            return;
        }
        // Pattern.quote makes the keywords match literally, so '.' or '*' are not regex operators,
        // and the match ignores case.
        Matcher matcher = Pattern.compile(Pattern.quote(keywords), Pattern.CASE_INSENSITIVE)
                .matcher(result.getData().chat.message);

        SpannableString ss = new SpannableString(result.getData().chat.message);
        // Each non-overlapping occurrence gets its own colour span. For keywords "ab" in "abcAB",
        // spans cover 0–2 and 3–5.
        while (matcher.find()) {
            int t = matcher.start();
            int k = matcher.end();
            ForegroundColorSpan span = new ForegroundColorSpan(CNSpellIndexFactorys.spanColor);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from widening if text is later inserted at
            // its edges.
            ss.setSpan(span, t, k, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        result.setLable(0);
        result.setIndexSpannable(ss);
    }

}
