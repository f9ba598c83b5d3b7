/*
 * Click and long-click callbacks that carry the tapped item's position.
 */
package com.tellaRio.iShape.Interfaces;

public interface ISelectFoodRecyclerOnClick {
    void onItemClick(int position);
    void onItemLongClick(int position);
}
