/*
 * Lets a view holder expose its activation and selectable state, its adapter position and its item
 * id.
 */
package com.telnolin.android.gdm.multiselector;

public interface SelectableHolder {
    public void setActivated(boolean state);
    public boolean isActivated();
    public int getAdapterPosition();
    public long getItemId();
    boolean isSelectable();
    void setSelectable(boolean selectable);
}
