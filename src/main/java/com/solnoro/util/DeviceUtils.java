package com.solnoro.util;

import android.content.Context;
import android.os.Build;

import com.samsung.sdraw.SDrawLibrary;

/**
 * Utility methods for hardware.
 */
public class DeviceUtils {

	/**
	 * Checks if the current device model is supported by S Pen SDK.
	 * @param context The context.
	 * @return True if the model is supported.
	 */
	public static boolean isSupportedDevice(Context context) {
		boolean isSupported = false;
		
		String deviceModel = Build.MODEL;

        // Library detection is tried first. The list below counts further models as supported,
        // compared ignoring case.
        if (SDrawLibrary.isSupportedModel()) {
        	Logger.debug("Hardware", "auto detect device model - " + deviceModel);
            SDrawLibrary.printReleaseInfo();
            isSupported = true;
        } else if (deviceModel.equalsIgnoreCase("OP080") ||
        		deviceModel.matches("GT-N8") ||
        		deviceModel.matches("GT-N5") ||
        		deviceModel.matches("GT-N7") ||
        		deviceModel.equalsIgnoreCase("GT-I9220") ||
        		deviceModel.equalsIgnoreCase("SGH-i717") ||
        		deviceModel.equalsIgnoreCase("GT-N8000") ||
        		deviceModel.equalsIgnoreCase("GT-N8013") ||
        		deviceModel.equalsIgnoreCase("GT-N8020") ||
        		deviceModel.equalsIgnoreCase("GT-N8010") ||
        		deviceModel.equalsIgnoreCase("GT-N5100")) {
        	isSupported = true;
        	Logger.debug("Hardware", "Detected device code - " + deviceModel);
        }
        return isSupported;
	}

}
