// Stand-in for the Braze SDK's deep-link handler registry: keeps the handler the app sets.
package com.braze.ui;

import com.braze.IBrazeDeeplinkHandler;

public class BrazeDeeplinkHandler {
    private static IBrazeDeeplinkHandler handler;

    public static void setBrazeDeeplinkHandler(IBrazeDeeplinkHandler brazeDeeplinkHandler) {
        handler = brazeDeeplinkHandler;
    }
}
