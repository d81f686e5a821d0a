/*
 * Declares three fragment callbacks; onBack and onComeIn receive an untyped data object.
 */
package com.alsavo.cropproduct.alsavo_frame.Base;

public interface IBaseFragement {
    void onBack(Object data);

    void onLeave();

    void onComeIn(Object data);

}
