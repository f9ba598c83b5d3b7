package com.tellaRio.iShape.Interfaces;

/**
 * Interface used to help in determining the button clicked
 */
public interface MultipleOptionListener {
    void onButtonClickListener(int id);
}
