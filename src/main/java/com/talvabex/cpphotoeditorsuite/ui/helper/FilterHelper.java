package com.talvabex.cpphotoeditorsuite.ui.helper;

import android.content.Context;
import android.util.SparseArray;

import org.insta.InstaFilter;

/**
 * Makes the filters of FilterActivity's list; an index is a position in that list.
 */
public class FilterHelper {

    private static final String[] FILTER_NAMES = {"normal", "amaro", "rise", "hudson", "xproii", "sierra",
            "lomo", "earlybird", "sutro", "toaster", "brannan", "inkwell", "walden", "hefe", "valencia",
            "nashville", "1977", "lordkelvin"};

    /**
     * Filters made so far, by index, kept until destroyFilters.
     */
    private static final SparseArray<InstaFilter> filters = new SparseArray<>();

    /**
     * @return the filter for the list index, or null when there is none
     */
    public static synchronized InstaFilter getFilter(Context context, int index) {
        if (index < 0 || index >= FILTER_NAMES.length) {
            return null;
        }
        InstaFilter filter = filters.get(index);
        if (filter == null) {
            filter = new InstaFilter(context, FILTER_NAMES[index]);
            filters.put(index, filter);
        }
        return filter;
    }

    /**
     * Destroys and forgets every filter made by getFilter.
     */
    public static synchronized void destroyFilters() {
        for (int i = 0; i < filters.size(); i++) {
            filters.valueAt(i).destroy();
        }
        filters.clear();
    }
}
