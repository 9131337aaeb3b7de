/*
 * Serializable result of a user search: the query metadata in searchinfo plus the list of matching
 * users in hits, with toString methods that print both for logging.
 */
package com.im.kernel.comment.bean;

import java.io.Serializable;
import java.util.List;

public class ChatSearchInfo implements Serializable {
    public IM_SearchInfo searchinfo;
    private List<ChatSearchInfoUser> hits;
    public List<ChatSearchInfoUser> getHits() {
        return hits;
    }
    public void setHits(List<ChatSearchInfoUser> hits) {
        this.hits = hits;
    }
    public IM_SearchInfo getSearchinfo() {
        return searchinfo;
    }
    public void setSearchinfo(IM_SearchInfo searchinfo) {
        this.searchinfo = searchinfo;
    }

    /**
     * One matched user. This is a non-static inner class, so each instance holds a reference to
     * the ChatSearchInfo that created it. Its toString leaves out realname.
     */
    public class ChatSearchInfoUser implements Serializable{
        public String imusername;//im用户名
        public String username;
        public String nickname;//im昵称
        public String realname;
        public String usertype;
        public String logourl; //im头像url
        @Override
        public String toString() {
            return "ChatSearchInfoUser [imusername=" + imusername
                    + ", username=" + username + ", nickname=" + nickname
                    + ", usertype=" + usertype + ", logourl=" + logourl + "]";
        }
    }
    /**
     * Metadata describing how the search was run and what it returned. Like ChatSearchInfoUser, it
     * is an inner class tied to an enclosing ChatSearchInfo instance.
     */
    public class IM_SearchInfo implements Serializable{
        private static final long serialVersionUID = 1L;
        /**查询内容*/
        public String query;
        /**排序*/
        public String sort;
        /**筛选器*/
        public String filter;
        /**显示个数*/
        public int count;
        /**用时*/
        public int timeUsed;
        @Override
        public String toString() {
            return "IM_SearchInfo [query=" + query + ", sort=" + sort
                    + ", filter=" + filter + ", count=" + count + ", timeUsed="
                    + timeUsed + "]";
        }
    }

    @Override
    public String toString() {
        // The output nests the toString of searchinfo and of each entry in hits. A null value
        // prints as "null".
        return "ChatSearchInfo [searchinfo=" + searchinfo + ", hits=" + hits
                + "]";
    }
}
