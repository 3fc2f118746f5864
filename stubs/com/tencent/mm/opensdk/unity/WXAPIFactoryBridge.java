// Replacement for the game's Unity WeChat plug-in, which can't be had: it creates the game's API
// object through the WeChat SDK and keeps it for WXEntryActivity.
package com.tencent.mm.opensdk.unity;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXAPIFactoryBridge {

    private static IWXAPI leakedIWXAPI;

    public static IWXAPI createWXAPI(Context context, String appId) {
        leakedIWXAPI = WXAPIFactory.createWXAPI(context, appId);
        return leakedIWXAPI;
    }

    public static IWXAPI getLeakedIWXAPI() {
        return leakedIWXAPI;
    }
}
