/*
 * Receives results coming back from the WeChat open SDK and passes them on to the rest of the app.
 * onCreate and onNewIntent hand the incoming intent to the IWXAPI, which calls onResp. onResp
 * packs the error code, type and message into an intent, adding the auth code or the mini-program
 * extMsg when the type matches, and sends it as a broadcast with action "<package>.weixinshare"
 * limited to this package. It then logs the outcome and finishes the activity.
 */
package com.evrivan.gohome.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object has to exist before handleIntent can run, and onNewIntent reuses this
        // same instance. The app id is read through Util.getAppId from the application context.
        api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused instead of recreated, setIntent keeps getIntent pointing at
        // the latest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        Intent intent = new Intent();
        intent.putExtra("errCode",resp.errCode);
        intent.putExtra("type",resp.getType());
        intent.putExtra("msg",resp.errStr);

        // Only these two response types add an extra field, and each cast matches the type
        // constant just checked.
        if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
            //登录返回，返回码
            intent.putExtra("code",((SendAuth.Resp) resp).code);
        }else if(resp.getType()==ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM)   {
            intent.putExtra("extMsg",((WXLaunchMiniProgram.Resp) resp).extMsg);
        }

        intent.setAction(getPackageName() + ".weixinshare");
        // Naming the package limits the broadcast to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG,"发送被拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG,"发送取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG,"发送成功");
                break;
            default:
                Log.v(TAG,"发送返回");
                break;
        }

        // The activity finishes after every response, whatever the error code.
        finish();

    }
}
