/*
 * A callback interface with one method that receives the BGABadgeable being dismissed.
 */
package com.alsavo.cropproduct.alsavo_frame.Widget.BGABadgeView;

public interface BGADragDismissDelegate {
    void onDismiss(BGABadgeable badgeable);
}
