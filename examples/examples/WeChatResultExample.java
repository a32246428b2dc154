/*
 * Builds a WeChat response from -Dresult and delivers it to WXEntryActivity through MMessageActV2,
 * from a context that reports WeChat's package. It then prints the activity's finishing flag and
 * every broadcast the activity relayed. sendAsWeChat registers the receiver before sending, lets
 * Robolectric record the started activity, creates the activity from that intent, and idles the
 * main looper so its broadcasts are delivered.
 */
package examples;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.evrivan.gohome.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does WeChat's part for WXEntryActivity: sends it a result intent through the WeChat SDK's own
 * channel, as WeChat does, and prints the broadcast that the activity relays. The result comes
 * from -Dresult: login:CODE, miniprogram:EXTMSG or error:ERRCODE (for example error:-2, user cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatResultExample {

    @Test
    public void run() {
        // The split keeps at most two parts, so login:a:b gives the code a:b. A value without a
        // colon leaves only result[0], and reading result[1] then throws.
        String[] result = System.getProperty("result", "login:example-code").split(":", 2);
        BaseResp resp;
        if ("miniprogram".equals(result[0])) {
            WXLaunchMiniProgram.Resp miniProgram = new WXLaunchMiniProgram.Resp();
            miniProgram.extMsg = result[1];
            resp = miniProgram;
        } else if ("error".equals(result[0])) {
            resp = new SendAuth.Resp();
            resp.errCode = Integer.parseInt(result[1]);
        } else {
            SendAuth.Resp login = new SendAuth.Resp();
            login.code = result[1];
            resp = login;
        }
        List<Intent> received = new ArrayList<>();
        WXEntryActivity activity = sendAsWeChat(resp, received);
        System.out.println("WXEntryActivity finishing=" + activity.isFinishing());
        for (Intent broadcast : received) {
            System.out.println("broadcast action=" + broadcast.getAction() + " package=" + broadcast.getPackage());
            Bundle extras = broadcast.getExtras();
            for (String key : extras.keySet()) {
                System.out.println("  " + key + "=" + extras.get(key));
            }
        }
    }

    /** Sends resp to this app's WXEntryActivity as WeChat does; the broadcasts the app receives go to received. */
    public static WXEntryActivity sendAsWeChat(BaseResp resp, final List<Intent> received) {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before sending, so a broadcast relayed during create is caught. It matches
        // only the action <package>.weixinshare.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".weixinshare"), Context.RECEIVER_NOT_EXPORTED);

        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Targets the class the WeChat SDK expects under the app's package:
        // <package>.wxapi.WXEntryActivity.
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = bundle;
        // The context handed to send reports com.tencent.mm, WeChat's own package, in place of the
        // app's.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(weChat, args);

        // Robolectric records the start instead of launching it. The activity is created from that
        // recorded intent, and idle then runs what create posted to the main looper.
        Intent started = shadowOf(app).getNextStartedActivity();
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, started).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
