package com.talvabex.cpphotoeditorsuite.ui.interfaces;

/**
 * Marks the fragments that BaseFragmentActivity can show.
 */
public interface FragmentProvider {
}
