package com.valmezo.itmooc.itmoocandroid.common.util;

import android.hardware.Camera;

/**
 * Runtime checks around device permissions.
 */
public class PermissionTool {

    /**
     * Whether the camera can be opened now: it opens the default camera, reads and writes its
     * parameters and releases it. False when there is no camera, it is busy, or the CAMERA
     * permission has not been granted.
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
