/*
 * Holds the settings for one fragment transition; by default it adds rather than replaces, and
 * adds to the back stack.
 */
package com.alsavo.cropproduct.alsavo_frame.Base;

public class FragmentParam {
    public TYPE type=TYPE.ADD;
    public BaseFragment from;
    public Class<?> cls;
    public Object data;
    public boolean addToBackStack=true;
    public enum TYPE{
        ADD, REPLACE;
    }
}
