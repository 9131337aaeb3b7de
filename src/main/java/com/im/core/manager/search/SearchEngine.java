/*
 * Runs a keyword search on a background thread. It picks a set of query tasks from
 * SearchGlobalFactory by the current search type, runs them all at once in one fixed-size pool,
 * and flattens their results into one list of header rows, result rows and footer rows. The search
 * type, searched chat, external contact types and transmit flag live on the shared singleton and
 * are read when the search runs, so they must be set before search is called. Each search records
 * its keyword in curKeyword, and a callback fires only while its keyword still matches, so
 * superseded searches stay silent.
 */
package com.im.core.manager.search;

import android.graphics.Color;
import android.text.SpannableString;

import com.im.core.common.IMConstants;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsRecent;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.manager.search.entities.CombinedChat;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.core.manager.search.filter.CNSpellIndexFactorys;
import com.im.core.manager.search.query.SearchGlobalFactory;
import com.im.core.manager.search.result.SearchGlobalResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SearchEngine implements IMConstants {

    private SearchEngine() {
        // The highlight colour is a static field of CNSpellIndexFactorys, so building the
        // singleton sets this default; setSpannableColor overrides it for later searches.
        CNSpellIndexFactorys.spanColor = Color.parseColor("#FF3295F6");
    }

    /**
     * Pool of the running search; it is replaced by each doSearch and cleared by stop, search or
     * the finally block of the search that owns it.
     */
    private ExecutorService executorService;
    /**
     * Selects the task set doSearch builds: 0 to 7 map to fixed factory methods and any other
     * value goes to the external contact types; 0 and 6 also trim four-row sections to three rows.
     */
    private int searchType = 0;
    /**
     * Volatile because the caller writes it and each background search thread reads it to decide
     * whether its result is still wanted.
     */
    private volatile String curKeyword;
    /**
     * Read by search type 4 for the chat's user key and by the chat-record header for its name and
     * avatar.
     */
    private CombinedChat searchChat;
    /**
     * Only switches the label of the built-in contacts section header.
     */
    private boolean isSearchForTransmit = false;
    /**
     * External types passed to the all and transmit-all factories; Contacts results whose search
     * type is not 1 are matched here by searchType to get their title.
     */
    private ArrayList<SearchContactsExternalType> list;

    /**
     * Both methods are called on the background search thread, not on the thread that called
     * search.
     */
    public interface Callback {
        void onSucceed(List<SearchGlobalResult> list);

        void onFailed(Exception e);
    }

    private static volatile SearchEngine instance;

    public void setSearchContactsExternalTypeList(ArrayList<SearchContactsExternalType> list) {
        this.list = list;
    }


    /**
     * The method is synchronized and also double-checks inside a class lock, so at most one engine
     * is created.
     */
    public static synchronized SearchEngine getInstance() {
        if (instance == null) {
            synchronized (SearchEngine.class) {
                if (instance == null) {
                    instance = new SearchEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Accepts any form Color.parseColor takes, such as #FF3295F6; an unparsable string throws
     * IllegalArgumentException and keeps the old colour.
     */
    public void setSpannableColor(String color) {
        CNSpellIndexFactorys.spanColor = Color.parseColor(color);
    }

    public void setSearchForTransmit(boolean isForTransmit) {
        this.isSearchForTransmit = isForTransmit;
    }

    /**
     * maxCount is the page argument of search; it is only forwarded to the external-contacts
     * factory, and when it is 0 external sections also get a header row.
     */
    private void doSearch(String keyword, int maxCount, Callback callback) {

        // Interrupts tasks of an earlier pool still running before this search builds its own.
        if (null != executorService && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }

        List<Callable<List<SearchGlobalResult>>> callables;
        switch (searchType) {
            case 0:
                callables = SearchGlobalFactory.createAllCallable(keyword, list);
                break;
            case 1:
                callables = SearchGlobalFactory.createContactCallable(keyword);
                break;

            case 2:
                callables = SearchGlobalFactory.createGroupCallable(keyword);
                break;

            case 3:
                callables = SearchGlobalFactory.createCombinedChatCallable(keyword);
                break;

            case 4:
                // Requires setSearchChat to have been called first, since the chat's user key is
                // read here.
                callables = SearchGlobalFactory.createChatCallable(keyword, searchChat.chat.user_key);
                break;
            case 5:
                callables = SearchGlobalFactory.createRecentContactCallable(keyword);
                break;
            case 6:
                callables = SearchGlobalFactory.createTransmitAllCallable(keyword, list);
                break;
            case 7:
                callables = SearchGlobalFactory.createGroupForGroLiCallable(keyword);
                break;
            default:
                callables = SearchGlobalFactory.createExtraContactsCallable(keyword, searchType, maxCount, list);
                break;
        }
        // One thread per task so every query runs in parallel; publishing the pool lets a later
        // search or stop shut it down.
        final ExecutorService pool = Executors.newFixedThreadPool(callables.size());
        executorService = pool;
        // Shadows the external-types field, which is why that field is written as this.list below.
        List<SearchGlobalResult> list = new ArrayList<>();

        try {
            // Blocks until every task ends; futures come back in callable order, so sections
            // appear in the order the factory built them.
            List<Future<List<SearchGlobalResult>>> submits = pool.invokeAll(callables);
            for (Future<List<SearchGlobalResult>> future : submits) {
                if (future.isDone()) {
                    // get rethrows a task's failure or cancellation, which abandons the whole
                    // result and goes to onFailed.
                    List<SearchGlobalResult> res = future.get();
                    if (res != null && res.size() > 0) {
                        // A section's kind is taken from the data class of its first item, so each
                        // task must return items of one kind.
                        if (res.get(0).getData() instanceof IMChat) {
                            // Header type 2 carries the chat's name and avatar; chat records get
                            // no footer.
                            dealResult(list, res, creatResult(2, "“" + searchChat.name + "”的聊天记录", searchChat
                                    .avatar, 4), null);
                        } else if (res.get(0).getData() instanceof ContactsRecent) {
                            dealResult(list, res, creatResult(0, "最近联系人", 1), new
                                    SearchGlobalResult(3, keyword, 1) {
                                        @Override
                                        public SpannableString name() {
                                            return new SpannableString("查看更多");
                                        }

                                        @Override
                                        public String avatarUrl() {
                                            return null;
                                        }
                                    });
                        } else if (res.get(0).getData() instanceof Contacts) {
                            // Search type 1 marks the built-in contacts; any other value belongs
                            // to a registered external type.
                            if (res.get(0).getSearchType() == 1) {
                                dealResult(list, res, creatResult(0, isSearchForTransmit ? "通讯录" : "联系人",
                                        1), new SearchGlobalResult(3, keyword, 1) {
                                    @Override
                                    public SpannableString name() {
                                        return new SpannableString("查看更多");
                                    }

                                    @Override
                                    public String avatarUrl() {
                                        return null;
                                    }
                                });
                            } else {
                                if (this.list != null && this.list.size() > 0) {
                                    for (SearchContactsExternalType type : this.list) {
                                        if (type.searchType == res.get(0).getSearchType()) {
                                            // Only a request with maxCount 0 gets a header, so
                                            // paged follow-up requests return rows only; the first
                                            // type with a matching searchType wins.
                                            dealResult(list, res, maxCount == 0 ? creatResult(0, type.title, type
                                                    .searchType) : null, new SearchGlobalResult(3, keyword, type
                                                    .searchType) {
                                                @Override
                                                public SpannableString name() {
                                                    return new SpannableString("查看更多");
                                                }

                                                @Override
                                                public String avatarUrl() {
                                                    return null;
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (res.get(0).getData() instanceof GroupInfo) {
                            dealResult(list, res, creatResult(0, "群聊", 2), new SearchGlobalResult(3,
                                    keyword, 2) {
                                @Override
                                public SpannableString name() {
                                    return new SpannableString("查看更多");
                                }

                                @Override
                                public String avatarUrl() {
                                    return null;
                                }
                            });
                        } else if (res.get(0).getData() instanceof CombinedChat) {
                            dealResult(list, res, creatResult(0, "聊天记录", 3), new
                                    SearchGlobalResult(3, keyword, 3) {
                                        @Override
                                        public SpannableString name() {
                                            return new SpannableString("查看更多");
                                        }

                                        @Override
                                        public String avatarUrl() {
                                            return null;
                                        }
                                    });
                        }
                    }
                }
            }
            // Dropped if a newer search replaced curKeyword, e.g. typing a then ab discards the
            // results for a.
            if (keyword.equals(curKeyword)) {
                callback.onSucceed(list);
            }
        } catch (Exception e) {
            if (keyword.equals(curKeyword)) {
                callback.onFailed(e);
            }
        } finally {
            // Clears executorService only if no newer search has already stored its own pool
            // there.
            pool.shutdown();
            if (executorService == pool) {
                executorService = null;
            }
        }

    }

    public void setSearchType(int type) {
        this.searchType = type;
    }

    public void setSearchChat(CombinedChat searchChat) {
        this.searchChat = searchChat;
    }

    /**
     * Stops new tasks but does not interrupt running ones or change curKeyword, so a search
     * already running can still deliver its callback.
     */
    public void stop() {
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    /**
     * 开启异步查询
     */
    public void search(final String keyword, final int page, final Callback callback) {
        // Set before the thread starts so an older search still running sees the new keyword and
        // skips its callback.
        curKeyword = keyword;

        if (null != executorService) {
            executorService.shutdown();
            executorService = null;
        }

        // doSearch blocks inside invokeAll, so each call gets its own thread and the caller is
        // never held up.
        new Thread() {
            @Override
            public void run() {
                super.run();
                doSearch(keyword, page, callback);
            }
        }.start();
    }

    /**
     * Appends one section: an optional header, then the rows. In types 0 and 6 a section of
     * exactly four rows means more exist: four contacts become header, three contacts and footer,
     * while three contacts give header and three rows with no footer. The current list is modified
     * in place.
     */
    private void dealResult(List<SearchGlobalResult> target, List<SearchGlobalResult> current, SearchGlobalResult
            head, SearchGlobalResult footer) {
        if (head != null) {
            target.add(head);
        }
        if ((searchType == 0 || searchType == 6) && current.size() == 4) {
            current.remove(3);
            target.addAll(current);
            if (footer != null) {
                target.add(footer);
            }
        } else {
            target.addAll(current);
        }
    }

    /**
     * Header row without an avatar.
     */
    public SearchGlobalResult creatResult(final int type, final String title, int searchType) {
        return creatResult(type, title, null, searchType);
    }

    /**
     * The row carries no data; name shows the label and avatarUrl returns the avatar, which may be
     * null.
     */
    public SearchGlobalResult creatResult(final int type, final String label, final String avatar, int searchType) {
        return new SearchGlobalResult(type, null, searchType) {
            @Override
            public SpannableString name() {
                return new SpannableString(label);
            }

            @Override
            public String avatarUrl() {
                return avatar;
            }
        };
    }
}
