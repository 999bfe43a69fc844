package app.util;

import app.net.DeviceUtils;
import base.AppContextHolder;

/**
 * What the current connection allows the video player: larger buffers and starting by itself
 * only on Wi-Fi, so that mobile data is not spent unasked.
 */
public class NetworkState {

    public static boolean isFastNetwork() {
        return DeviceUtils.isWifiAvailable(AppContextHolder.getContext());
    }

    public static boolean canAutoPlay() {
        return isFastNetwork();
    }
}
