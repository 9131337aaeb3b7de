/*
 * Base for every search task: call() runs search, trim and then filter with the stored keywords
 * and limit. Each step receives the previous step's output, including null. Subclasses supply the
 * three steps.
 */
package com.im.core.manager.search.query;

import com.im.core.manager.search.result.SearchGlobalResult;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class SearchGlobalCallable<T> implements Callable<List<SearchGlobalResult>> {

    int limit;
    String keywords;

    SearchGlobalCallable(int limit, String keywords) {
        this.limit = limit;
        this.keywords = keywords;
    }

    public abstract List<T> search(String keywords);

    public abstract List<SearchGlobalResult<T>> trim(List<T> searchData);

    public abstract List<SearchGlobalResult> filter(List<SearchGlobalResult<T>> filterData, int limit, String keywords);

    @Override
    public List<SearchGlobalResult> call() {
        return filter(trim(search(keywords)), limit, keywords);
    }
}
