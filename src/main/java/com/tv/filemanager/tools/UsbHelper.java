/*
 * Lists the paths of mounted, readable storage volumes through reflection on
 * StorageManager.getVolumes and the hidden VolumeInfo class, keeping only volumes whose getType
 * returns 0.
 */
package com.tv.filemanager.tools;

import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/***
 * 使用用反射获取外部存储路径
 *
 */
public class UsbHelper {
	public static List<String> getUsbDrivePath(Context context){
		List<String> usbPathList = new ArrayList<String>();
        Method getVolumesMethod;
        StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class storeVolumeClass = Class.forName("android.os.storage.VolumeInfo");
            storeVolumeClass.getDeclaredMethods();
            getVolumesMethod = StorageManager.class.getMethod("getVolumes");
            Method getVolumeStateMethod = storeVolumeClass.getMethod("isMountedReadable");
            Method getVolumeTypeMethod = storeVolumeClass.getMethod("getType");
            Method getVolumePathMethod = storeVolumeClass.getMethod("getPath");

            List<Object> volumes = (List<Object>)getVolumesMethod.invoke(sm);
            // An empty volume list makes the method return null instead of an empty list, so
            // callers must check for both.
            if(volumes.size() == 0){
            	usbPathList = null;
            }else{
            for (Object volume : volumes) {
                if (volume != null) {
                    Boolean isMountedRead = (Boolean) getVolumeStateMethod.invoke(volume);
                    if (isMountedRead && (int) getVolumeTypeMethod.invoke(volume) == 0) {
                        // Each kept volume contributes the path of its location File as a string.
                        File itemLocation = (File) getVolumePathMethod.invoke(volume);
                        usbPathList.add(itemLocation.getPath()); // USB OTG路径
                    }
                }
            } }
        } catch (Exception e) {
            // Any reflection failure is printed and the paths collected so far are returned; that
            // list is empty if the failure came before the loop.
            e.printStackTrace();
        }
        return usbPathList;
    }
}
