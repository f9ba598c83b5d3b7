/*
 * Callbacks for date changes, fragment switches and the first banner-ad load with its height.
 */
package com.tellaRio.iShape.Interfaces;

public interface IFragmentNeedsUpdate {
    void onDateChanged();
    void onFragmentSwitch();
    void onBannerAdFirstLoadFinished(int adHeight);
}
