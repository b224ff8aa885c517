/*
 * Callback for a search, giving either a result list or an error string.
 */
package com.obvalin.teatalkavsdk;

import com.obvalin.teatalk.model.SearchResultInfo;

import java.util.List;

public interface ISearchCallback
{
    void getSearchResult(List<SearchResultInfo> searchResultInfo);

    void searchResultError(String error);
}
