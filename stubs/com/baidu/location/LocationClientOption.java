// Stand-in for the Baidu Location SDK's LocationClientOption: the coordinate type of the fix and
// whether the address (city) is wanted. Without the address the fix carries no city.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    boolean isNeedAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
