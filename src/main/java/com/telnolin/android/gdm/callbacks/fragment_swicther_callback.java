/*
 * Callback contract that passes a single integer status to its implementer.
 */
package com.telnolin.android.gdm.callbacks;

public interface fragment_swicther_callback {
    void fragment_callback(int status);
}
