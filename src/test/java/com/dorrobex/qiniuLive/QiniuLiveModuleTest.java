/*
 * Drives QiniuLiveModule through QiniuLiveHostExample.call, collecting every callback result of
 * each call in a list. settle runs the activity's queued work, and settleUntil repeats it until a
 * result arrives from another thread. setUp clears the StreamingManager and MediaPlayerManager
 * singletons, builds an EntranceActivity page, creates the module on a UZWebView and requires
 * initStreamingEnv to succeed. tearDown destroys the stream. Private fields and page views are
 * reached by reflection and child index, so renaming those fields or reordering views breaks the
 * helpers.
 */
package com.dorrobex.qiniuLive;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alvivan.voiceengine.MemberChange;
import com.alvivan.voiceengine.api;
import com.dorrobex.qiniuLive.player.MediaPlayerManager;
import com.dorrobex.qiniuLive.streaming.StreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.conference.ConferenceEngine;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import examples.QiniuLiveHostExample;
import standin.RoomAuthStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in's jobs (1 to 7) through QiniuLiveModule as the host calls it, on a 2.0 density screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class QiniuLiveModuleTest {

    private Activity activity;
    private QiniuLiveModule module;

    @Before
    public void setUp() throws Exception {
        // Both singletons are static fields; nulling them before each test keeps an earlier test's
        // stream or player from being reused.
        for (Field instance : List.of(StreamingManager.class.getDeclaredField("streamManager"),
                MediaPlayerManager.class.getDeclaredField("instance"))) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        module = new QiniuLiveModule(new UZWebView(activity));
        // The environment must come up before any stream or player call below.
        assertEquals("[{\"status\":true}]", call("initStreamingEnv", "{}").toString());
    }

    @After
    public void tearDown() throws Exception {
        call("destroyStream", "{}");
    }

    /**
     * The list keeps filling after call returns, because listener methods report later events into
     * it. CopyOnWriteArrayList allows those adds from other threads while the test reads the list.
     */
    private List<JSONObject> call(String method, String params) throws Exception {
        List<JSONObject> results = new CopyOnWriteArrayList<>();
        QiniuLiveHostExample.call(module, method, new JSONObject(params), results::add);
        return results;
    }

    private void settle() throws InterruptedException {
        QiniuLiveHostExample.settle(activity);
    }

    /** Settles until the result that another thread brings back is there, or about 15 s pass. */
    private void settleUntil(BooleanSupplier done) throws InterruptedException {
        // 15 s in nanoseconds, measured with the monotonic clock. The do-while settles at least
        // once even when done is already true.
        long end = System.nanoTime() + 15_000_000_000L;
        do {
            settle();
        } while (!done.getAsBoolean() && System.nanoTime() < end);
    }

    /**
     * optInt gives 0 for a missing key, so a result without the key shows up as 0 in the list.
     */
    private static List<Integer> codes(List<JSONObject> results, String key) {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject result : results) {
            codes.add(result.optInt(key));
        }
        return codes;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private ConferenceEngine engine() throws Exception {
        // Reaches the conference engine two private fields deep, through mRTCStreamingManager and
        // then rtcEngine, so tests can call its callbacks directly.
        return (ConferenceEngine) field(field(StreamingManager.obtain(), "mRTCStreamingManager"), "rtcEngine");
    }

    private ViewGroup page() {
        // The host page is the first child of the content view; the stream and player views are
        // added to it after its first child.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private View playerView() {
        // The player view is taken as the page's second child, or null when only the first child
        // is there.
        return page().getChildCount() > 1 ? page().getChildAt(1) : null;
    }

    private List<View> windows() {
        // The float window is read back from the shadow window manager's view list.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    @Test
    public void streamJsonFromServerIsPushed() throws Exception {
        // Port 0 lets the system pick a free port. The server is stopped in finally, so a failed
        // call doesn't leave it bound.
        HttpServer server = QiniuLiveHostExample.serve("rtmp://127.0.0.1/live/s1".getBytes(), 0);
        List<JSONObject> fetched;
        try {
            fetched = call("requestStreamJson", "{requestUrl: 'http://127.0.0.1:" + server.getAddress().getPort() + "/push'}");
        } finally {
            server.stop(0);
        }
        assertEquals("rtmp://127.0.0.1/live/s1", fetched.get(0).getString("streamJson"));
        assertEquals("[{\"status\":true}]", call("setStreamingProfile", "{}").toString());
        List<JSONObject> status = call("addEventListener", "{name: 'streamStatus'}");
        // Settling here lets the listener's first event (17) arrive before startStream.
        settle();
        assertEquals("[{\"status\":true}]", call("startStream", "{}").toString());
        call("toggleCamera", "{}");
        call("setVideoEncodeOrientation", "{orientation: 'land'}");
        call("stopStream", "{}");
        // ready, preparing, connecting, connected, streaming, camera switched, shutdown
        assertEquals(List.of(17, 9, 1, 2, 8, 11, 7), codes(status, "streamStatus"));
        assertEquals("[{\"status\":true}]", call("destroyStream", "{}").toString());
        // After destroyStream only the host page's original child remains; the stream view has
        // been removed.
        assertEquals(1, page().getChildCount());
    }

    @Test
    public void streamJsonIsReadToItsEndAndAFailedRequestIsReported() throws Exception {
        // A body of more than 20,000 characters checks that the whole response is read, not only a
        // first chunk.
        String body = "rtmp://127.0.0.1/live/" + "s".repeat(20000);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // no Content-Length: the body comes in chunks
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes());
            }
        });
        server.start();
        String url = "{requestUrl: 'http://127.0.0.1:" + server.getAddress().getPort() + "/push'}";
        try {
            assertEquals(body, call("requestStreamJson", url).get(0).getString("streamJson"));
        } finally {
            server.stop(0);
        }
        // The server is stopped now, so the same request fails and reports status false.
        assertEquals("[{\"status\":false}]", call("requestStreamJson", url).toString());
    }

    @Test
    public void malformedPushUrlReportsInvalidUrlOnStart() throws Exception {
        // The space in the host makes the push URL malformed.
        call("setStreamingProfile", "{pushUrl: 'rtmp://bad host/live'}");
        List<JSONObject> status = call("addEventListener", "{name: 'streamStatus'}");
        settle();
        call("startStream", "{}");
        // After the ready event only 14 follows, with none of the preparing or connecting steps.
        assertEquals(List.of(17, 14), codes(status, "streamStatus"));
    }

    @Test
    public void streamSetUpAgainAfterDestroyTakesTheNewUrlAndCamera() throws Exception {
        // The first stream is set up with a bad URL and the back camera, then destroyed before its
        // queued capture start runs.
        call("setStreamingProfile", "{pushUrl: 'rtmp://bad host/live', videoCapture: {cameraPosition: 'back'}}");
        call("destroyStream", "{}");
        // the capture start posted for the destroyed stream finds nothing to start
        settle();
        call("setStreamingProfile", "{pushUrl: 'rtmp://127.0.0.1/live/s', videoCapture: {cameraPosition: 'back'}}");
        List<JSONObject> status = call("addEventListener", "{name: 'streamStatus'}");
        settle();
        // The stream built after the destroy keeps the back camera it was given.
        assertEquals("back", StreamingManager.obtain().getCurCamera());
        // The new, valid URL is the one used: the full connect sequence runs and no 14 appears.
        call("startStream", "{}");
        // ready, preparing, connecting, connected, streaming
        assertEquals(List.of(17, 9, 1, 2, 8), codes(status, "streamStatus"));
    }

    @Test
    public void streamViewTakesCssSizesOnce() throws Exception {
        // a missing w fills the parent
        List<JSONObject> first = call("setStreamingProfile", "{pushUrl: 'rtmp://127.0.0.1/live/s', rect: {x: 5, y: 6, h: '320px'}}");
        // A second setStreamingProfile reports nothing at all and adds no view; only the first one
        // builds the stream view.
        List<JSONObject> second = call("setStreamingProfile", "{pushUrl: 'rtmp://127.0.0.1/live/s'}");
        assertEquals(1, first.size());
        assertTrue(second.isEmpty());
        assertEquals(2, page().getChildCount());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) page().getChildAt(1).getLayoutParams();
        // On this 2.0 density screen, x 5 and y 6 become margins 5 and 6, and '320px' stays 320
        // pixels.
        assertEquals(List.of(ViewGroup.LayoutParams.MATCH_PARENT, 320, 5, 6),
                List.of(params.width, params.height, params.leftMargin, params.topMargin));
    }

    @Test
    public void conferenceStartsThroughRoomAuthAndShowsRemoteUsers() throws Exception {
        // RoomAuthStandIn serves room1 for token1, so the startConference call below passes the
        // room check.
        RoomAuthStandIn.serve();
        RoomAuthStandIn.openRoom("room1", "token1");
        // Two remote rects, plus the one addRemoteView adds, give the three view slots that
        // getRtcViewUserIds reports later.
        call("setStreamingProfile", "{pushUrl: 'rtmp://127.0.0.1/live/s', remoteWindowRect: [{}, {x: 130}]}");
        assertEquals("[{\"status\":true}]", call("addRemoteView", "{rect: {x: 260, w: 60}}").toString());
        assertEquals("[{\"status\":true}]", call("configConference", "{videoEncodingSize: 480}").toString());
        List<JSONObject> state = call("addRtcStateDidChangeListener", "{}");
        List<JSONObject> room = call("addRoomOIListener", "{}");
        call("addRtcDidFailListener", "{}");
        assertEquals("[{\"status\":true}]", call("startConference", "{userId: 'host', roomName: 'room1', roomToken: 'token1'}").toString());
        // The started state arrives from another thread, so the test settles until it is in the
        // list.
        settleUntil(() -> !state.isEmpty());
        assertEquals("[{\"state\":\"started\"}]", state.toString());
        // the engine reports a second user joining with video
        engine().onMemberChange("room1", new MemberChange[]{new MemberChange("guest", true)}, true);
        engine().onEvent(200, 0, "room1", "guest");
        // Waits for both the didJoin and the didAttach events.
        settleUntil(() -> room.size() >= 2);
        assertEquals("[{\"eventType\":\"didJoin\",\"userID\":\"guest\"}, {\"eventType\":\"didAttach\",\"userID\":\"guest\"}]", room.toString());
        // guest takes the first of the three view slots; the other two hold empty strings.
        assertEquals("[{\"userIds\":[\"guest\",\"\",\"\"]}]", call("getRtcViewUserIds", "{}").toString());
        call("mute", "{isMute: true}");
        // mute is checked through the voice engine's speaker-mute flag.
        assertTrue(api.getSpeakerMute());
        call("mute", "{isMute: false}");
        assertFalse(api.getSpeakerMute());
        call("stopConference", "{}");
        // "stopped" is in the list as soon as stopConference returns, with no settle.
        assertEquals("[{\"state\":\"started\"}, {\"state\":\"stopped\"}]", state.toString());
    }

    @Test
    public void remoteViewNeedsStreamView() throws Exception {
        // Without setStreamingProfile there is no stream view, so addRemoteView reports false.
        assertEquals("[{\"status\":false}]", call("addRemoteView", "{}").toString());
    }

    @Test
    public void startConferenceNeedsUserRoomAndToken() throws Exception {
        call("setStreamingProfile", "{pushUrl: 'rtmp://127.0.0.1/live/s'}");
        // roomToken is missing, so the start reports false.
        assertEquals("[{\"status\":false}]", call("startConference", "{userId: 'host', roomName: 'room1'}").toString());
    }

    @Test
    public void configConferenceMapsSizeAndBitrateAndSkipsSurplusRects() throws Exception {
        call("setStreamingProfile", "{pushUrl: 'rtmp://127.0.0.1/live/s', remoteWindowRect: [{}]}");
        // Size 544 with ratio16_9 gives 960x544, bitrate 100000 to 300000 and 20 fps.
        call("configConference", "{videoEncodingSize: 544, videoEncodingSizeRatio: 'ratio16_9'}");
        RTCConferenceOptions options = (RTCConferenceOptions) field(engine(), "conferenceOptions");
        assertEquals(List.of(960, 544, 100000, 300000, 20), List.of(options.getVideoEncodingWidth(),
                options.getVideoEncodingHeight(), options.getMinVideoBitrate(), options.getMaxVideoBitrate(), options.getVideoEncodingFps()));
        // Size 600 comes out as 320x240. A range with only "from" gives min 200000 and max 0, and
        // fps 15 is taken as given.
        call("configConference", "{videoEncodingSize: 600, videoBitrateRange: {from: 200000}, fps: 15}");
        options = (RTCConferenceOptions) field(engine(), "conferenceOptions");
        assertEquals(List.of(320, 240, 200000, 0, 15), List.of(options.getVideoEncodingWidth(),
                options.getVideoEncodingHeight(), options.getMinVideoBitrate(), options.getMaxVideoBitrate(), options.getVideoEncodingFps()));
        // Two overlay rects against one remote rect: the surplus one is skipped, the call still
        // reports true and the size 720 is applied.
        List<JSONObject> surplus = call("configConference", "{videoEncodingSize: 720, mixOverlayRectArray: [{}, {}]}");
        assertEquals("[{\"status\":true}]", surplus.toString());
        options = (RTCConferenceOptions) field(engine(), "conferenceOptions");
        assertEquals(720, options.getVideoEncodingHeight());
    }

    @Test
    public void playerPlaysPausesResumesAndReleases() throws Exception {
        call("initPMediaPlayer", "{dataUrl: 'rtmp://127.0.0.1/live/a'}");
        List<JSONObject> status = call("addEventListener", "{name: 'status'}");
        settle();
        settle();
        List<JSONObject> started = call("start", "{}");
        // The start result comes back from another thread, so the test settles until it is there.
        settleUntil(() -> !started.isEmpty());
        assertEquals("[{\"status\":true}]", started.toString());
        call("pause", "{}");
        call("stop", "{}");
        call("resume", "{}");
        // ready, playing, paused, playing; stop reports nothing
        assertEquals(List.of(2, 4, 5, 4), codes(status, "status"));
        // the view leaves the page and comes back: its new surface gets a fresh player, the old
        // one is released
        Object player = field(MediaPlayerManager.obtain(), "mMediaPlayer");
        call("removePlayView", "{}");
        settle();
        call("insertPlayView", "{}");
        settle();
        // The player captured before the view left the page has been released.
        assertEquals("RELEASED", field(player, "state").toString());
        call("release", "{}");
        // release also takes the player view off the page.
        assertNull(playerView());
    }

    @Test
    public void malformedUrlReportsInvalidUrl() throws Exception {
        // The listener is added before init here, so every event of the init is seen.
        List<JSONObject> status = call("addEventListener", "{name: 'status'}");
        call("initPMediaPlayer", "{dataUrl: 'no url at all'}");
        settle();
        settle();
        // For the player, the only code reported is 17; no ready (2) follows.
        assertEquals(List.of(17), codes(status, "status"));
    }

    @Test
    public void resetPlayerRectConvertsDipAndKeepsLayoutConstants() throws Exception {
        // '150px' stays 150 pixels, and 'auto' becomes MATCH_PARENT.
        call("initPMediaPlayer", "{dataUrl: 'rtmp://127.0.0.1/live/a', rect: {x: 1, y: 2, w: '150px', h: 'auto'}}");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView().getLayoutParams();
        assertEquals(150, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        // Plain numbers are dip and are doubled on this 2.0 density screen: '100' becomes 200, x 5
        // becomes 10 and y 6 becomes 12.
        call("resetPlayerRect", "{rect: {x: 5, y: 6, w: 'auto', h: '100'}}");
        params = (ViewGroup.MarginLayoutParams) playerView().getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(200, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(12, params.topMargin);
    }

    @Test
    public void floatWindowShowsAndReportsClickAndClose() throws Exception {
        call("initPMediaPlayer", "{dataUrl: 'rtmp://127.0.0.1/live/a'}");
        settle();
        // With no w or h given, the window comes out 180 by 240 pixels, and x 10, y 20 become 20
        // and 40.
        List<JSONObject> events = call("addFloatWindow", "{rect: {x: 10, y: 20}}");
        settle();
        settle();
        List<View> windows = windows();
        // The float window is the last view added to the window manager.
        FrameLayout floating = (FrameLayout) windows.get(windows.size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floating.getLayoutParams();
        assertEquals(List.of(20, 40, 180, 240), List.of(params.x, params.y, params.width, params.height));
        floating.performClick();
        // the close icon comes once the float window's player is ready
        floating.getChildAt(1).performClick();
        assertEquals("[{\"eventType\":\"show\"}, {\"eventType\":\"click\"}, {\"eventType\":\"close\"}]", events.toString());
        // Closing removes the float window from the window manager.
        assertFalse(windows().contains(floating));
    }

    @Test
    public void startMainAppOpensTheHostsMainActivity() throws Exception {
        call("startMainApp", "{}");
        // startMainApp launches EntranceActivity, the activity the host page runs in.
        assertEquals(EntranceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
