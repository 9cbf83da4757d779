package com.telnolin.android.gdm.multiselector;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the selected list positions, and saves them to and restores them from a Bundle.
 */
public class MultiSelector {

    private static final String SELECTED_POSITIONS = "selected_positions";

    private final Set<Integer> selectedPositions = new HashSet<>();

    public MultiSelector() {
    }

    public Bundle saveSelectionStates() {
        int[] positions = new int[selectedPositions.size()];
        int i = 0;
        for (int position : selectedPositions) {
            positions[i++] = position;
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray(SELECTED_POSITIONS, positions);
        return bundle;
    }

    /**
     * A null bundle, or one without saved positions, leaves the selection as it is.
     */
    public void restoreSelectionStates(Bundle savedStates) {
        if (savedStates == null) {
            return;
        }
        int[] positions = savedStates.getIntArray(SELECTED_POSITIONS);
        if (positions == null) {
            return;
        }
        selectedPositions.clear();
        for (int position : positions) {
            selectedPositions.add(position);
        }
    }
}
