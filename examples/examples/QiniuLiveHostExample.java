package examples;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;


import com.dorrobex.qiniuLive.QiniuLiveModule;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.RoomAuthStandIn;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the hybrid-app host's part for the qiniuLive plug-in: an Activity with a UZWebView and a
 * QiniuLiveModule, then each call of the JSON file -Dcalls
 * ([{"method": "setStreamingProfile", "params": {...}}, ...]) goes to jsmethod_<method> as the
 * host sends it, the main looper runs what the module posted, and every JSON the module hands
 * back through success is printed as "method <- json". With -Dserve=FILE, FILE's content answers
 * POSTs to http://127.0.0.1:8765/ (-Dserve.port), as the app's stream server would. The rooms
 * that startConference calls name are opened on the room-auth stand-in with their room tokens,
 * as the app's server that handed the script those tokens would have done.
 */
@RunWith(RobolectricTestRunner.class)
public class QiniuLiveHostExample {

    /**
     * The SurfaceViews per activity that have had surfaceCreated and not yet surfaceDestroyed.
     * Weak keys let a dropped activity's entry go.
     */
    private static final Map<Activity, Set<SurfaceView>> created = new WeakHashMap<>();

    @Test
    public void run() throws Exception {
        String serve = System.getProperty("serve");
        // Only with -Dserve; the port defaults to 8765.
        HttpServer server = serve == null ? null
                : serve(Files.readAllBytes(Path.of(serve)), Integer.getInteger("serve.port", 8765));
        Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        QiniuLiveModule module = new QiniuLiveModule(new UZWebView(activity));
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Path.of(System.getProperty("calls")))));
        // All rooms are opened before the first call, so a startConference anywhere in the script
        // finds its room open. A missing roomName or roomToken is opened as "".
        RoomAuthStandIn.serve();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject params = calls.getJSONObject(i).optJSONObject("params");
            if ("startConference".equals(calls.getJSONObject(i).getString("method")) && params != null) {
                RoomAuthStandIn.openRoom(params.optString("roomName"), params.optString("roomToken"));
            }
        }
        for (int i = 0; i < calls.length(); i++) {
            final String method = calls.getJSONObject(i).getString("method");
            JSONObject params = calls.getJSONObject(i).optJSONObject("params");
            System.out.println("> " + method + " " + (params == null ? "{}" : params));
            // Each call is followed by a settle, so what it posted runs before the next call goes
            // in.
            call(module, method, params, ret -> System.out.println(method + " <- " + ret));
            settle(activity);
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Calls jsmethod_<method> as the host does, handing what the module sends back to script. */
    public static void call(QiniuLiveModule module, String method, JSONObject params,
                            java.util.function.Consumer<JSONObject> script) throws Exception {
        // Only a public jsmethod_ taking a UZModuleContext is found; an unknown method name throws
        // and ends the run.
        Method jsMethod = QiniuLiveModule.class.getMethod("jsmethod_" + method, UZModuleContext.class);
        // A call without params gets an empty object, as from the host.
        jsMethod.invoke(module, new UZModuleContext(params == null ? new JSONObject() : params, script));
    }

    /**
     * Lets two seconds of main-looper time run what the module posted, giving background work
     * real time meanwhile; then does the window system's part: SurfaceViews now on screen get
     * their surface, and those gone lose it. What the surface callbacks post runs in the next
     * settle, so a script's next call (such as addEventListener) comes first, as on a device.
     */
    public static void settle(Activity activity) throws InterruptedException {
        // 20 steps of 100 ms give 2 s of looper time; the 20 ms sleeps give background threads 400
        // ms of real time in all.
        for (int step = 0; step < 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Set<SurfaceView> created = QiniuLiveHostExample.created.computeIfAbsent(activity, a -> new HashSet<>());
        Set<SurfaceView> onScreen = new HashSet<>();
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            findSurfaceViews(root, onScreen);
        }
        // Iterates a copy because gone views are removed from created. Surfaces are destroyed
        // before new ones are created.
        for (SurfaceView view : new ArrayList<>(created)) {
            if (!onScreen.contains(view)) {
                created.remove(view);
                for (SurfaceHolder.Callback callback : callbacks(view)) {
                    callback.surfaceDestroyed(view.getHolder());
                }
            }
        }
        for (SurfaceView view : onScreen) {
            // add is true only for a view not already created, so each view gets surfaceCreated
            // once per stay on screen.
            if (created.add(view)) {
                for (SurfaceHolder.Callback callback : callbacks(view)) {
                    callback.surfaceCreated(view.getHolder());
                    // surfaceChanged follows at once with the view's current laid-out size.
                    callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
    }

    /** A GLSurfaceView's own callback drives its GL thread, which no renderer started here: left out. */
    private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
        ShadowSurfaceView shadow = shadowOf(view);
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(shadow.getFakeSurfaceHolder().getCallbacks());
        // A GLSurfaceView registers itself on its own holder; its callback is dropped here.
        callbacks.removeIf(callback -> callback instanceof GLSurfaceView);
        return callbacks;
    }

    private static void findSurfaceViews(View view, Set<SurfaceView> into) {
        // Detached SurfaceViews have no surface, so they count as gone.
        if (view instanceof SurfaceView && view.isAttachedToWindow()) {
            into.add((SurfaceView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSurfaceViews(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** A local HTTP server answering every request with body. */
    public static HttpServer serve(byte[] body, int port) throws Exception {
        // Bound to the loopback address only; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // An empty FILE gives length 0, which HttpServer takes as a chunked reply that then
            // ends with no bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
