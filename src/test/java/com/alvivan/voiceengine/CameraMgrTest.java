/*
 * Robolectric tests of CameraMgr. Each test registers shadow cameras with a facing, a sensor
 * orientation and preview sizes, starts capture, and checks how a frame reaches the engine. setUp
 * joins a channel through api, asks for 640x480 and installs a frame callback that writes size,
 * format, rotation and mirror into lastFrame. frame() pushes one NV21 buffer through the open
 * camera's preview callback and returns that text. tearDown stops the permission thread and the
 * capture, so no camera stays open for the next test.
 */
package com.alvivan.voiceengine;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraMgrTest {
    private Activity activity;
    /**
     * volatile lets the test thread read what the frame callback writes, in case the callback runs
     * on another thread.
     */
    private volatile String lastFrame;

    @Before
    public void setUp() throws Exception {
        // ShadowCamera keeps its camera list in static state, so cameras from an earlier test are
        // cleared first.
        ShadowCamera.clearCameraInfo();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.init("key", null, 0, "token");
        api.joinChannelSingleModeWithAppKey("me", "room", 0, "key");
        // Polls every 10 ms until the join shows; there is no timeout, so a join that never
        // completes hangs the test.
        while (!api.isInChannel("room")) {
            Thread.sleep(10);
        }
        // The preview size each test expects is chosen against this requested resolution.
        api.setVideoNetResolution(640, 480);
        VideoMgr.setVideoFrameCallback(new VideoMgr.VideoFrameCallback() {
            @Override
            public void onVideoFrameCallback(String user, byte[] data, int length, int width, int height, int format, long timestamp) {
                lastFrame = width + "x" + height + " fmt" + format + " rot" + NativeEngine.lastRotation
                        + " mirror" + NativeEngine.getLastMirror();
            }

            @Override
            public void onVideoFrameMixed(byte[] data, int length, int width, int height, int format, long timestamp) {
            }
        });
    }

    @After
    public void tearDown() {
        CameraMgr.stopRequestPermissionForApi23();
        CameraMgr.stopCapture();
    }

    /** A camera as the device has it: facing, sensor orientation, preview sizes. */
    private static void addCamera(int id, int facing, int orientation, String sizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened only to set its comma-separated preview-size list, then released
        // before CameraMgr opens it.
        Camera camera = Camera.open(id);
        camera.getParameters().set("preview-size-values", sizes);
        camera.release();
    }

    private static Camera openedCamera() {
        // Reads CameraMgr's private "camera" field by reflection; the permission test uses a null
        // result to mean no camera was opened.
        return ReflectionHelpers.getField(CameraMgr.getInstance(), "camera");
    }

    /** The camera delivers one NV21 preview frame; returns what reached the engine. */
    private String frame() {
        // Cleared first, so a frame that never reaches the engine returns null instead of the
        // previous frame's text.
        lastFrame = null;
        Camera camera = openedCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 takes 12 bits per pixel: width*height luma bytes plus half as many chroma bytes, so
        // 1280x720 gives 921600 * 3 / 2 = 1382400 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        return lastFrame;
    }

    private void addTwoCameras() {
        // The back camera has id 0 and sensor 90, the front camera id 1 and sensor 270. Both lists
        // are unsorted, so the size choice can't rely on list order.
        addCamera(0, CAMERA_FACING_BACK, 90, "320x240,640x480,1920x1080,1280x720");
        addCamera(1, CAMERA_FACING_FRONT, 270, "320x240,640x480,1920x1080,1280x720");
    }

    @Test
    public void startCaptureSendsFrontCameraFramesToTheEngine() {
        addTwoCameras();
        CameraMgr.init(activity);
        CameraMgr.startCapture();

        // With both cameras present, the front camera (id 1) is opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // front sensor 270 at screen 0: rotation 270, so 640x480 is asked as 480x640 and
        // 1280x720 is the smallest size that holds it
        assertEquals("1280x720 fmt1 rot270 mirror1", frame());
    }

    @Test
    public void rotatedScreenTurnsFrontAndBackCameraFramesAndSwitchFlipsFacing() {
        addTwoCameras();
        // Turning the display by 90 degrees changes the rotation worked out for each facing.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        CameraMgr.init(activity);

        // front: (270 + 90) % 360 = 0, no swap
        CameraMgr.startCapture();
        assertEquals("640x480 fmt1 rot0 mirror1", frame());

        // back: (90 - 90) % 360 = 0
        CameraMgr.switchCamera();
        // The switch reopens camera 0, the back camera, and its frames carry mirror 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("640x480 fmt1 rot0 mirror0", frame());

        CameraMgr.switchCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("640x480 fmt1 rot0 mirror1", frame());
    }

    @Test
    public void noFrontCameraFallsBackToCameraZero() {
        // Only a back camera exists, so camera 0 is opened. Mirror still reads 1, and the regex
        // leaves the rotation unchecked.
        addCamera(0, CAMERA_FACING_BACK, 90, "1280x720");
        CameraMgr.init(activity);
        CameraMgr.startCapture();

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(frame().matches("1280x720 fmt1 rot\\d+ mirror1"));
    }

    @Test
    public void requestLargerThanEveryPreviewSizeTakesTheLargest() {
        addCamera(0, CAMERA_FACING_FRONT, 270, "320x240,640x480");
        // 1280x720 turned by 270 is asked as 720x1280. Neither 320x240 nor 640x480 holds it, so
        // the largest size, 640x480, is taken.
        api.setVideoNetResolution(1280, 720);
        CameraMgr.init(activity);
        CameraMgr.startCapture();

        assertEquals("640x480 fmt1 rot270 mirror1", frame());
    }

    @Test
    public void permissionThreadResetsCameraOnceGrantedUnlessStopped() throws Exception {
        addTwoCameras();
        CameraMgr.init(activity);

        // While permission is not yet granted, the call returns true and asks for the CAMERA
        // permission.
        assertTrue(CameraMgr.startRequestPermissionForApi23());
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The thread is stopped before the grant, so 1.5 s later no camera has been opened.
        CameraMgr.stopRequestPermissionForApi23();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Thread.sleep(1500);
        assertNull(openedCamera());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Restarted while denied, then granted, this time without a stop.
        assertTrue(CameraMgr.startRequestPermissionForApi23());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Waits up to 500 * 10 ms, about 5 s, for the camera to open and start previewing.
        for (int i = 0; i < 500 && (openedCamera() == null || !shadowOf(openedCamera()).isPreviewing()); i++) {
            Thread.sleep(10);
        }
        // Same default front camera and 640x480 request as the first test, so the frame again
        // comes out as 1280x720.
        assertEquals("1280x720 fmt1 rot270 mirror1", frame());
    }
}
