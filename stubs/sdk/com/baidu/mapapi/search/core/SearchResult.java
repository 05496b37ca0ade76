// Stand-in for the Baidu search SDK's SearchResult: the base of every search answer, carrying its error code.
package com.baidu.mapapi.search.core;

public abstract class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        NETWORK_ERROR
    }

    public ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
