/*
 * Adapts a CombinedChat to a search-result row and passes no index array to the base class. Name
 * and avatar come straight from the combined entry's fields, and content copies the index
 * spannable set later through the setter.
 */
package com.im.core.manager.search.result;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.im.core.common.IMConstants;
import com.im.core.manager.search.entities.CombinedChat;
import com.im.core.utils.IMCoreUtils;

public class SearchCombinedChatGlobalResult extends SearchGlobalResult<CombinedChat> implements IMConstants {
    public SearchCombinedChatGlobalResult(CombinedChat data, String keyword, int searchType) {
        super(data, null, keyword, searchType);
    }

    @Override
    public SpannableString name() {
        return new SpannableString(getData().name);
    }

    @Override
    public String avatarUrl() {
        return getData().avatar;
    }

    @Override
    public String time() {
        // A time is shown only when the combined entry holds a single chat; any other count yields
        // null.
        return getData().count == 1 ? IMCoreUtils.getDate(getData().chat.messagetime) : null;
    }

    @Override
    public SpannableStringBuilder content() {
        return new SpannableStringBuilder(getIndexSpannable());
    }
}
