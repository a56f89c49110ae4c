// Stand-in for the MSA identifier SDK (com.bun.miitmdid): no device here carries its identifier
// service, so InitSdk answers "device not supported", through the listener (isSupport false, an
// empty OAID) and through its return code, as the SDK does on such a device.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public final class MdidSdkHelper {
    /** The SDK's ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private static final IdSupplier NO_IDS = () -> "";

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (isLogOn) {
            Log.d("MdidSdkHelper", "identifier service not supported on this device");
        }
        if (listener != null) {
            listener.OnSupport(false, NO_IDS);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
