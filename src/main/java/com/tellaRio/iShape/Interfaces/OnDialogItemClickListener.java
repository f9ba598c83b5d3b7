/*
 * Callback that reports the position of a clicked dialog item.
 */
package com.tellaRio.iShape.Interfaces;

public interface OnDialogItemClickListener {
    void onItemClick(int position);
}
