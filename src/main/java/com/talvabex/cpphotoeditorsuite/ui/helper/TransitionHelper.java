package com.talvabex.cpphotoeditorsuite.ui.helper;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the shared-element pairs of a scene transition, so the system bars take part in it.
 */
public class TransitionHelper {

    /**
     * @param includeStatusBar adds the status and navigation bar views when they exist
     * @return the bars (if asked for) and the given pairs, leaving out pairs without a view or name
     */
    @SuppressWarnings("unchecked")
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity, boolean includeStatusBar,
                                                                       Pair... otherParticipants) {
        List<Pair> participants = new ArrayList<>();
        if (includeStatusBar) {
            View decor = activity.getWindow().getDecorView();
            addSafe(participants, decor.findViewById(android.R.id.statusBarBackground));
            addSafe(participants, decor.findViewById(android.R.id.navigationBarBackground));
        }
        if (otherParticipants != null) {
            for (Pair pair : otherParticipants) {
                if (pair != null && pair.first != null && pair.second != null) {
                    participants.add(pair);
                }
            }
        }
        return participants.toArray(new Pair[participants.size()]);
    }

    private static void addSafe(List<Pair> participants, View view) {
        if (view != null && ViewCompat.getTransitionName(view) != null) {
            participants.add(new Pair<>(view, ViewCompat.getTransitionName(view)));
        }
    }
}
