/*
 * Callback contract with one no-argument method for a fragment becoming visible.
 */
package com.telnolin.android.gdm.callbacks;

public interface FragmentState {
     void fragmentVisible();
}
