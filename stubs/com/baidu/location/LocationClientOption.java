// Stand-in for the Baidu Location SDK's LocationClientOption: whether the address (city) is wanted.
// Without the address the fix carries no city. Fixes are always bd09ll, whatever coordinate type
// is asked for.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
