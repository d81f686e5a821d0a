/*
 * Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.event.OnClick (the real library is
 * not served here). Marks a method taking one View that ViewUtils.inject wires as the click
 * listener of each listed view id.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
