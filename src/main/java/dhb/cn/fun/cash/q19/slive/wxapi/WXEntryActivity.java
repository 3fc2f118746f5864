/*
 * Receives the callback intent the WeChat OpenSDK sends to the app and passes it to the IWXAPI
 * instance from WXAPIFactoryBridge for dispatch. The activity closes itself when a response
 * arrives.
 */
package dhb.cn.fun.cash.q19.slive.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.unity.WXAPIFactoryBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Without an API instance the intent cannot be dispatched, so the activity finishes
        // immediately.
        IWXAPI api = WXAPIFactoryBridge.getLeakedIWXAPI();
        if(api != null){
            // Delivers the callback to onReq or onResp on this activity.
            api.handleIntent(getIntent(), this);
        }else{
            finish();
        }
    }
    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {

    }
    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // The response is not inspected here; receiving it only closes the activity.
        finish();
    }
}
