/*
 * A single process-wide store for guest search history, kept in memory as a list ordered oldest to
 * newest and saved as one object in the "search_history" preferences. init must run before add,
 * clear or get, and each init call reloads the list from storage.
 */
package com.ym.ecpark.xmall.ui.page.search;

import android.content.Context;

import com.ym.ecpark.common.helper.PrefsHelper;

import java.util.LinkedList;
import java.util.List;

public class SearchHistoryManager {

    private static final String SPACE_NAME = "search_history";

    private static final String KEY_SEARCH_HISTORY = "key_search_history";

    private static SearchHistoryManager instance;

    private PrefsHelper prefsHelper;

    private List<String> history = null;

    private SearchHistoryManager() {
    }

    public static SearchHistoryManager getInstance() {
        synchronized (SearchHistoryManager.class) {
            if (instance == null) {
                synchronized (SearchHistoryManager.class) {
                    if (instance == null) {
                        instance = new SearchHistoryManager();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Removing before appending keeps keywords unique and moves a repeat to the newest position:
     * [a, b, c] plus a gives [b, c, a].
     */
    public void addHistory(String history) {
        this.history.remove(history);
        this.history.add(history);
        prefsHelper.putObject(KEY_SEARCH_HISTORY, this.history);
    }

    public void clearHistory() {
        this.history.clear();
        // Clears the whole namespace, not just the history key.
        prefsHelper.clearAll();
    }

    /**
     * Returns the live list, so callers see later changes.
     */
    public List<String> getHistory() {
        return history;
    }

    public void init(Context context) {
        prefsHelper = new PrefsHelper(context, SPACE_NAME, 2);

        history = prefsHelper.getObject(KEY_SEARCH_HISTORY, LinkedList.class);
        if (history == null) {
            history = new LinkedList<>();
        }
    }
}
