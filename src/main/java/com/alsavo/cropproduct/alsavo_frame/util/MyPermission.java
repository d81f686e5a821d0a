package com.alsavo.cropproduct.alsavo_frame.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MyPermission {
    private static MyPermission mp;
    public static MyPermission getIinstance(){
        if(mp==null){
            mp= new MyPermission();
        }
        return mp;
    }
    /**
     * Returns true when permission is already granted or below API 23. Otherwise it starts a
     * request tagged with requestCode and returns false, so the caller must wait for the permission
     * result.
     */
    public boolean check(Activity act,int requestCode,String permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, new String[]{permission}, requestCode);
                return false;
            } else {
               return true;
            }
        }else{
           return true;
        }
    }
}
