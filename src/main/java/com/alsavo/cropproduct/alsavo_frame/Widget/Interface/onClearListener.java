/*
 * A single no-argument callback interface whose implementers handle onClick.
 */
package com.alsavo.cropproduct.alsavo_frame.Widget.Interface;

public interface onClearListener {
    /**
     * 点击
     */
     void onClick();
}
