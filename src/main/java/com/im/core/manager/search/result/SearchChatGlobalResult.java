/*
 * Adapts a chat message to a search-result row. When the message's form field matches the
 * logged-in imusername, the name and avatar come from the current user's own profile; otherwise
 * they come from the chat entry. time() formats messagetime, and content() copies the index
 * spannable set on the base class.
 */
package com.im.core.manager.search.result;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.manager.search.filter.CNIndex;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;

public class SearchChatGlobalResult extends SearchGlobalResult<IMChat> {
    public SearchChatGlobalResult(IMChat data, SparseArray<CNIndex> indexSparseArray, String keyword, int searchType) {
        super(data, indexSparseArray, keyword, searchType);
    }

    @Override
    public SpannableString name() {
        // The comparison is made on the logged-in imusername, so a null form falls to the else
        // branch.
        if (ChatInit.getImusername().equals(getData().form)) {
            String showName = IMStringUtils.isNullOrEmpty(ChatInit.getNickname()) ? ChatInit.getImusername() : ChatInit.getNickname();
            return new SpannableString(IMStringUtils.deleteMH(showName));
        } else {
            return new SpannableString(NickNameUtil.getNickName(getData()));
        }
    }

    @Override
    public String avatarUrl() {
        return ChatInit.getImusername().equals(getData().form) ? ChatInit.getPhoto() : getData().dbAvatar;
    }

    @Override
    public String time() {
        return IMCoreUtils.getDate(getData().messagetime);
    }

    @Override
    public SpannableStringBuilder content() {
        return new SpannableStringBuilder(getIndexSpannable());
    }
}
