/*
 * Single callback asking the implementer to refresh its fragment.
 */
package com.tellaRio.iShape.Interfaces;

public interface OnProfileFragmentDialogEnd {
    void updateFragment();
}
