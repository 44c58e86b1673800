package com.talvabex.cpphotoeditorsuite.ui.interfaces;

/**
 * Called by the paged adapters when the list is scrolled near its end.
 */
public interface OnLoadMoreListener {

    void onLoadMore(Integer paginationCounter, Boolean startPaging);
}
