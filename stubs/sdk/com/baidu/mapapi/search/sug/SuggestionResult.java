// Stand-in for the Baidu search SDK's SuggestionResult: the places suggested for a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        public String key;
        /** BD-09, or null when the place has no coordinates. */
        public LatLng pt;
    }

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(ERRORNO error, List<SuggestionInfo> suggestions) {
        super(error);
        this.suggestions = suggestions;
    }

    /** The suggestions, or null when there are none. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
