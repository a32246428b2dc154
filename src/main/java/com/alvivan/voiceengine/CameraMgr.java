/*
 * Drives the legacy android.hardware.Camera to capture video frames and hand them on to
 * VideoCapturer. The static startCapture, stopCapture and switchCamera calls act on one shared
 * instance. openCamera picks a camera facing the requested way, works out its rotation from the
 * screenOrientation set by init, and chooses a preview size close to the one VideoMgr reports. It
 * then sets NV21 and the first listed fps range, and starts a preview whose frames reach the
 * callback together with that rotation. init should run before capture starts so that the rotation
 * uses the real display angle. On API 23+, a background thread can poll for the camera permission
 * and ask NativeEngine to reset the camera once it is granted.
 */
package com.alvivan.voiceengine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CameraMgr {

	static String tag = "ALVIVAN:"+CameraMgr.class.getSimpleName();	
    
	/**
	 * Shared across calls: startCapture sets it from VideoMgr, switchCamera flips it, and every
	 * forwarded frame carries it.
	 */
	private static boolean isFrontCamera = true;
	
	/**
	 * Rotation in degrees (0–359) computed by openCamera; it goes out with each frame, and
	 * getCloselyPreSize also uses it to decide whether to swap the requested width and height.
	 */
	private static int orientation = 0;
	
	private static int screenOrientation = 0;

	private SurfaceView svCamera = null;

	private TextureView tvCamera = null;

	private SurfaceTexture stCamera = null;

	/**
	 * Eager singleton that all static entry points act on; an object built with the public
	 * constructor is not reached by them.
	 */
	private static CameraMgr instance = new CameraMgr();
	
	private static Context context = null;
	
	private SurfaceTexture mSurfaceTexture = null;

	private Camera camera = null;
	
	/**
	 * Filled by openCamera and read by the preview callback on every frame, so frames report the
	 * values requested here, not ones measured from the frame data.
	 */
	Camera.Parameters camPara = null;
	
	// 静止图片 白平衡
	private String camWhiteBalance;
	
	// 静止图片 对焦模式
	private String camFocusMode;
	
	private long lastTicks = 0;
	
	/**
	 * Sized by openCamera to hold exactly one preview frame.
	 */
	private byte[] mBuffer;
	
	private static PermissionCheckThread mPermissionCheckThread = null;

	
	//Camera preview callback
	Camera.PreviewCallback  alvivanPreviewCallback = new Camera.PreviewCallback() {
		 //当预览帧的画面刷新时，就会调用此函数，传递的数据是图像的原始数据，没有编码
		 //即传即编
        @Override  
        public void onPreviewFrame(byte[] data, Camera camera) { 
        	try {
                // Format, fps and size come from camPara, so a rejected setParameters in
                // openCamera makes these differ from what the camera actually delivers.
                int format = camPara.getPreviewFormat();
                int fps = camPara.getPreviewFrameRate();
                Size size = camPara.getPreviewSize();
				int[] range = new int[2];
				camPara.getPreviewFpsRange(range);
				int width = size.width;
	    		int height = size.height;

	    		VideoCapturer.VideoCaptuered(data, data.length, fps, orientation, isFrontCamera, width, height, format );
	    		
	    		//return preview buffer
	    		if (camera != null) {
	    			// Queues the same buffer again after each frame so the camera can refill it.
	    			camera.addCallbackBuffer(mBuffer);
	    		}
        	}
        	catch(Throwable e)
        	{
        		// Throwable is caught so that a failure in the consumer never leaves the camera
        		// callback.
        		e.printStackTrace();
        	}
        }  
    };  
		
	private CameraMgr(){	
	}

	/**
	 * With a SurfaceView set, openCamera sends the preview to its holder instead of an offscreen
	 * texture.
	 */
	public CameraMgr(SurfaceView sv) {
		
		svCamera = sv;			
	}
	
	public static CameraMgr getInstance() {	
		return instance;
	}

	/**
	 * Stores the context for the permission checks and turns the display rotation constant into
	 * degrees; a context that is not an Activity leaves the screen at 0.
	 */
	public static void init(Context ctx)
    {
    	context = ctx;
		if (context instanceof  Activity) {
			switch (((Activity)context).getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0: screenOrientation = 0; break;
				case Surface.ROTATION_90: screenOrientation = 90; break;
				case Surface.ROTATION_180: screenOrientation = 180; break;
				case Surface.ROTATION_270: screenOrientation = 270; break;
				default:
					break;
			}
		} else {
			screenOrientation = 0;
		}
    }
    
	/**
	 * Returns 0 after the preview starts, -1 if Camera.open throws, and -2 if the parameters
	 * cannot be read or NV21 cannot be set; on the -1 and -2 paths camera is left null.
	 */
	public int openCamera(boolean isFrontCamera) {
		//step 1: close old camera
		if(camera != null){
			closeCamera();
		}
		
		int i = 0;
		int cameraCount = 0;
		
		CameraInfo cameraInfo = new CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); // get cameras number

		// Stops at the first camera with the requested facing; if there is none, the loop ends
		// with i equal to cameraCount and orientation keeps its previous value.
		for ( i = 0; i < cameraCount; i++ ) {
			Camera.getCameraInfo(i, cameraInfo);    // get camerainfo
			if (isFrontCamera) {   // 代表摄像头的方位
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					// These two steps reduce to (cameraInfo.orientation + screenOrientation) %
					// 360. For example, a sensor at 270 on a screen at 0 gives 450 % 360 = 90,
					// then (360 - 90) % 360 = 270.
					orientation = (360 - cameraInfo.orientation + 360 - screenOrientation) % 360;
					orientation = (360 - orientation) % 360;

					Log.d(tag, "i:" + i + "orientation:" + orientation +"screenOrientation:" + screenOrientation);
					break;
				}
			} else {
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					// Back camera example: a sensor at 90 gives 90 on a screen at 0, and (360 + 90
					// - 90) % 360 = 0 on a screen at 90.
					orientation = (360 + cameraInfo.orientation - screenOrientation) % 360;
					Log.d(tag, "ii:" + i + "orientation:" + orientation +"screenOrientation:" + screenOrientation);
					break;
				}
			}
		}
		// no camera faces the requested way: fall back to the first one
		if (i >= cameraCount) {
			i = 0;
		}

		//step2: open a new camera
		try{
			camera = Camera.open(i);		
		}catch(Exception e){
			//如果open失败了,要保证camera是null的
			camera = null;
			e.printStackTrace();
			return -1;
		}
		
		dumpCameraInfo(camera, i);

		//setCameraParameters
		try{
			camPara = camera.getParameters();
		}catch(Exception e){
			e.printStackTrace();
			//如果open失败了,要保证camera是null的
			camera.release();
			camera = null;
			return -2;
		}

		// The request is compared in the rotated frame, because getCloselyPreSize reads
		// orientation, which the loop above has just set.
		Camera.Size closePreSize = getCloselyPreSize(VideoMgr.getWidth(), VideoMgr.getHeight(),
				camPara.getSupportedPreviewSizes(), false);
		camPara.setPreviewSize(closePreSize.width, closePreSize.height);
		Log.d(tag, "width = " + closePreSize.width +", height = " + closePreSize.height 
		+"; w = " + VideoMgr.getWidth() +", h = " + VideoMgr.getHeight()+ ", fps = " + VideoMgr.getFps());
		try{
			camPara.setPreviewFormat(ImageFormat.NV21);
		}catch(Exception e){
			e.printStackTrace();
			//如果open失败了,要保证camera是null的
			camera.release();
			camera = null;
			return -2;
		}
		
        // set camera fps
        List<int[]> fpsList = camPara.getSupportedPreviewFpsRange();
        // Takes the first supported range, whatever VideoMgr.getFps() asks for; that value is only
        // logged below.
        camPara.setPreviewFpsRange(fpsList.get(0)[0], fpsList.get(0)[1]);
        
        camWhiteBalance = camPara.getWhiteBalance();
        camFocusMode = camPara.getFocusMode();
        Log.d(tag, "white balance = " + camWhiteBalance + ", focus mode = " + camFocusMode);
        try{
        	// A failure here is only logged: openCamera goes on and still returns 0.
        	camera.setParameters(camPara);
        }catch(Exception e){
			e.printStackTrace();
		}
        
    	//application need to return the buffer
        mBuffer = new byte[ camPara.getPreviewSize().width * camPara.getPreviewSize().height * ImageFormat.getBitsPerPixel(camPara.getPreviewFormat()) / 8];
        camera.addCallbackBuffer(mBuffer);
        camera.setPreviewCallback(alvivanPreviewCallback); 
        
		// With no SurfaceView on Honeycomb or later, the preview goes to an offscreen
		// SurfaceTexture, so frames arrive without any visible view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && svCamera == null ) {
			// Texture Capture mode
			mSurfaceTexture = new SurfaceTexture(10);
			try {
				camera.setPreviewTexture(mSurfaceTexture);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
			try {
				if (svCamera == null) {
					// Before Honeycomb, with no SurfaceView, the preview display is set to null.
					camera.setPreviewDisplay(null);
				} else {
					camera.setPreviewDisplay(svCamera.getHolder());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		//start preview
		camera.startPreview();
        
		return 0;
	}
	
	/**
	 * The callback is cleared before stopping and releasing so that no frame reaches a released
	 * camera; it is safe to call repeatedly and always returns 0.
	 */
	public int closeCamera() {
		if (camera != null) {//添加判断语句，防止应用程序崩溃 
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		return 0;
	}

	public void setSvCamera(SurfaceView sv) {
		svCamera = sv;
	}
	
	/**
	 * Logs the surface events and nothing more; it does not drive the camera.
	 */
	class YMSurfaceHolderCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.e(tag, "surfaceChanged is called.");
			return;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e(tag, "surfaceCreated is called."); 
			return;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e(tag, "surfaceDestroyed is called.");
			return;
		}
		
	}
	
	/**
	 * Keeps the available texture in stCamera. Returning false from onSurfaceTextureDestroyed
	 * tells TextureView that the app, not the view, releases the texture.
	 */
	class YMTextureListener implements TextureView.SurfaceTextureListener {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			Log.e(tag, "onSurfaceTextureAvailable is called.");
			stCamera = surface;
			return;
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Log.e(tag, "onSurfaceTextureDestroyed is called.");
			return false;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
			Log.e(tag, "onSurfaceTextureSizeChanged is called.");
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			Log.e(tag, "onSurfaceTextureUpdated is called.");
		}
		
	}

	/**
	 * Reads the facing from VideoMgr each time, so an earlier switchCamera toggle does not carry
	 * over to a new start.
	 */
	public static void startCapture() {
		Log.e(tag, "start capture is called");
		isFrontCamera = VideoMgr.isFrontCamera();
		getInstance().openCamera(isFrontCamera);
	}

	public static void stopCapture() {
		Log.e(tag, "stop capture is called.");
		getInstance().closeCamera();
	}
	
	public static void switchCamera()
	{
		Log.e(tag, "switchCamera is called.");
		isFrontCamera = !isFrontCamera;
		getInstance().closeCamera();
		getInstance().openCamera(isFrontCamera);
	}
	
	/**
	 * Returns true whenever it runs on API 23+ with an Activity context and a target SDK of 23 or
	 * more, whether or not the permission was already granted. It returns false otherwise, or if
	 * it throws before that point. The do/while(false) lets break skip the rest.
	 */
	public static boolean startRequestPermissionForApi23()
    {
        boolean rtn = false;
        Context context = CameraMgr.context;
        try {
            do {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != context && (context instanceof Activity)) {
                    // Only check when target API level >= 23
                    if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                        break;
                    }

                    rtn = true;

                    // Request camera permission
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        Log.e(CameraMgr.tag, "Request for camera permission");
                        ActivityCompat.requestPermissions((Activity)context,
                                new String[] {Manifest.permission.CAMERA},
                                1 // Just an id
                        );

                        // Make sure previous thread is ended
                        if (null != mPermissionCheckThread) {
                            // Interrupts the earlier poller and waits up to 2 seconds for it to
                            // end before a new one starts.
                            mPermissionCheckThread.interrupt();
                            mPermissionCheckThread.join(2000);
                        }

                        mPermissionCheckThread = new PermissionCheckThread();
                        if (null != mPermissionCheckThread) {
                            mPermissionCheckThread.start();
                            rtn = true;
                        }
                    } else {
                        Log.i(CameraMgr.tag, "Already got camera permission");
                    }
                }
            } while (false);
        } catch (Throwable e){
            Log.e(CameraMgr.tag, "Exception for startRequirePermiForApi23");
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * Interrupts the poller, waits up to 2 seconds, and drops the reference so that a later
     * request starts a fresh thread.
     */
    public static void stopRequestPermissionForApi23()
    {
        try {
            if (null != mPermissionCheckThread) {
                mPermissionCheckThread.interrupt();
                mPermissionCheckThread.join(2000);
                mPermissionCheckThread = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
 //获取最接近
	protected Camera.Size getCloselyPreSize(int surfaceWidth, int surfaceHeight,  
	        List<Size> preSizeList,boolean compareOrg) {  
	      
	    // Returns the smallest listed size that is at least the requested size in both dimensions,
	    // or the largest listed size if none is. A zero request dimension divides to infinity,
	    // which passes the check.
	    int ReqTmpWidth;  
	    // Example: with orientation 90, a request of 480x640 is compared as 640x480.
	    int ReqTmpHeight;  
	    // 当屏幕为垂直的时候需要把宽高值进行调换，保证宽大于高  
	    switch(orientation)
		{
		case 90:
		case 270:
			ReqTmpWidth = surfaceHeight;
			ReqTmpHeight = surfaceWidth;
			break;
		case 0:
		case 180:
		default:
			ReqTmpWidth = surfaceWidth;
			ReqTmpHeight = surfaceHeight;
			break;
		}
	  
	    // pick the smallest size that is at least as large as the requested one
	    int MinArea = 0;
	    Size retSize = null;  
	    
	    List<Size> listLargerSize = new ArrayList<Size>();
	    for(Size size : preSizeList){    
	    		// Example: for a request of 640x480 and sizes {320x240, 640x480, 1280x720}, only
	    		// the last two pass, and the area loop picks 640x480 (307200 < 921600).
	    		if ( (((float)size.width / ReqTmpWidth) >=1 ) && (((float)size.height / ReqTmpHeight) >= 1) ) {
	    			listLargerSize.add(size); 
	    		}  	         
	    }
	    for(Size size : listLargerSize){ 
	    	// A MinArea of 0 means nothing has been chosen yet, so the first size that passes is
	    	// taken as it is.
	    	if ( 0 == MinArea ) {
	    		MinArea = size.width * size.height;
	    		retSize = size; 
	    	}
	    	else if( (size.width * size.height) < MinArea ){
	    		MinArea = size.width * size.height;
	    		retSize = size; 
	    	};
	    }      
	    // none holds the request: take the largest the device has
	    if (listLargerSize.isEmpty()) {
	    	// Example: for a request of 1920x1080 and sizes {640x480, 1280x720}, none passes, and
	    	// this loop returns 1280x720.
	    	for(Size size : preSizeList){
	    		if (retSize == null || size.width * size.height > retSize.width * retSize.height) {
	    			retSize = size;
	    		}
	    	}
	    }
	     
	    // Null only when preSizeList is empty.
	    return retSize;  
	}  
	
	/**
	 * Only logs: the facing and orientation of every camera, then the formats, fps ranges and
	 * preview sizes of the opened one. A failure to read parameters is only printed.
	 */
	private void dumpCameraInfo(Camera camera, int cameraId) {
        int i = 0;
        Log.d(tag, "============ Camera Info ("+cameraId+")============ ");
        int cameraCount = Camera.getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        
        for ( i = 0; i < cameraCount; i++ ) {
            Camera.getCameraInfo(i, info);
            Log.d(tag, "facing : " + info.facing +"orientation : " + info.orientation);
            Log.d(tag, info.toString());
        }

		try {
			Camera.Parameters param = camera.getParameters();
			Log.d(tag, "============ support format ============ ");
			List<Integer> formats = param.getSupportedPreviewFormats();
			for (Integer format : formats) {
				Log.d(tag, "support format " + format);
			}
			Log.d(tag, "============ support FpsRange ============ ");
			List<int[]> fpsRanges = param.getSupportedPreviewFpsRange();
			for (int[] rangex : fpsRanges) {
				Log.d(tag, "support range " + rangex[0] + " - " + rangex[1]);
			}

			Log.d(tag, "============ Preview Size ============ ");
			List<Size> sizes = param.getSupportedPreviewSizes();
			for (Size size : sizes) {
				Log.d(tag, "support size " + size.width + " x " + size.height);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }


	/**
	 * Checks once a second whether the camera permission has been granted, using the context
	 * captured at start. On a grant it calls NativeEngine.resetCamera; an interrupt ends it
	 * without a reset, either through interrupted() or through InterruptedException thrown from
	 * sleep.
	 */
	private static class PermissionCheckThread extends Thread {

        public void run()
        {
            try {
                Log.i(CameraMgr.tag, "PermissionCheck starts...");
                Context context = CameraMgr.context;
                boolean isInterrupted = false;
                do {
                    if (interrupted()) {
                        isInterrupted = true;
                        break;
                    }

                    // Sleep for 1 second
                    Thread.sleep(1000);
                    Log.i(CameraMgr.tag, "PermissionCheck starts...running");

                    // Camera permission is granted, camera can be opened
                    if (null != context && (context instanceof  Activity) &&
                            ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                } while (true);

                // Reset camera
                if (!isInterrupted) {
                    // Reached only after a grant, never after an interrupt.
                    NativeEngine.resetCamera();
                }
            } catch (InterruptedException e) {
                Log.i(CameraMgr.tag, "PermissionCheck interrupted");
            } catch (Throwable e) {
                Log.e(CameraMgr.tag, "PermissionCheck caught a throwable:" + e.getMessage());
            }

            Log.i(CameraMgr.tag, "PermissionCheck exit");
        }
    }
}
