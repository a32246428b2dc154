package rtc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCFrameMixedCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.RoomAuthStandIn;

/**
 * The RTC SDK's start: an app's part under Robolectric. It inits, prepares with a camera setting
 * and a profile with an rtmp url, starts capture and streaming, configures and joins a room
 * through the room-auth stand-in, feeds preview and microphone frames as the camera would, and
 * prints the streaming and conference states and the mixed frames that reach the encoder.
 * Input (-D): rtc.room, rtc.user, rtc.roomToken (the token the app joins with), rtc.serverToken
 * (the token the room-auth server holds for the room), rtc.url, rtc.frames.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcStreamingExample {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    @Test
    public void run() throws Exception {
        String room = System.getProperty("rtc.room", "room1");
        String user = System.getProperty("rtc.user", "alice");
        String roomToken = System.getProperty("rtc.roomToken", "room-secret");
        int frames = Integer.getInteger("rtc.frames", 3);
        RoomAuthStandIn.serve();
        RoomAuthStandIn.openRoom(room, System.getProperty("rtc.serverToken", "room-secret"));

        Context context = RuntimeEnvironment.getApplication();
        System.out.println("init: " + RTCMediaStreamingManager.init(context, 0));
        RTCMediaStreamingManager manager = new RTCMediaStreamingManager(context, new GLSurfaceView(context));
        manager.setStreamingStateListener((state, extra) -> System.out.println("streaming state: " + state));
        manager.setConferenceStateListener((state, extra) -> System.out.println("conference state: " + state));
        manager.setStreamStatusCallback(status -> System.out.println("  encoder took: video frames "
                + status.videoFrames + " (last " + status.lastVideoWidth + "x" + status.lastVideoHeight
                + "), audio frames " + status.audioFrames + ", " + status.totalBytes + " bytes"));
        manager.setMixedFrameCallback(new RTCFrameMixedCallback() {
            @Override
            public void onVideoFrameMixed(byte[] data, int width, int height, int format, long timestamp) {
                long sum = 0;
                for (int i = 0; i < width * height; i++) {
                    sum += data[i] & 0xff;
                }
                System.out.println("mixed video frame " + width + "x" + height + " "
                        + (format == PLFourCC.FOURCC_I420 ? "I420" : "NV21") + ", mean luma "
                        + sum / (width * height) + ", pts " + timestamp / 1000000 + " ms");
            }

            @Override
            public void onAudioFrameMixed(byte[] data, long timestamp) {
                System.out.println("mixed audio frame " + data.length + " bytes, first sample byte " + data[0]);
            }
        });

        StreamingProfile profile = new StreamingProfile().setEncodingSizeLevel(StreamingProfile.ENCODING_SIZE_480);
        profile.setPublishUrl(System.getProperty("rtc.url", "rtmp://publish.example/live/" + room));
        profile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
        CameraStreamingSetting camera = new CameraStreamingSetting()
                .setCameraFacingId(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3);
        System.out.println("prepare: " + manager.prepare(camera, null, profile));
        System.out.println("startCapture: " + manager.startCapture());
        System.out.println("startStreaming: " + manager.startStreaming());

        manager.setConferenceOptions(new RTCConferenceOptions());
        CompletableFuture<String> joined = new CompletableFuture<>();
        manager.startConference(room, user, roomToken, new RTCStartConferenceCallback() {
            @Override
            public void onStartConferenceSuccess() {
                joined.complete("started");
            }

            @Override
            public void onStartConferenceFailed(int errorCode) {
                joined.complete("failed, error code " + errorCode);
            }
        });
        System.out.println("conference " + room + " as " + user + ": " + joined.get(15, TimeUnit.SECONDS));
        manager.setMixedFrameCallbackEnabled(true);

        for (int i = 0; i < frames; i++) {
            byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
            for (int p = 0; p < WIDTH * HEIGHT; p++) {
                nv21[p] = (byte) (40 + 60 * i + (p % WIDTH) * 40 / WIDTH);
            }
            java.util.Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
            long pts = i * 66_000_000L;
            System.out.println("feed preview frame " + i + ": " + WIDTH + "x" + HEIGHT + " NV21, luma "
                    + (40 + 60 * i) + ".." + (40 + 60 * i + 39));
            manager.onPreviewFrame(nv21, WIDTH, HEIGHT, 0, PLFourCC.FOURCC_NV21, pts);
            byte[] pcm = new byte[2048];
            java.util.Arrays.fill(pcm, (byte) (i + 1));
            System.out.println("feed microphone frame " + i + ": " + pcm.length + " bytes");
            manager.onAudioSourceAvailable(ByteBuffer.wrap(pcm), pcm.length, pts, false);
            // the camera's next frame comes 66 ms later (15 fps)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(66));
        }

        manager.stopConference();
        manager.stopStreaming();
        manager.destroy();
        RTCMediaStreamingManager.deinit();
    }
}
