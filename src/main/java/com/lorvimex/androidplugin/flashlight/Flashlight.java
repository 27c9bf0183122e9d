/*
 * Drives the camera flash as a torch through the legacy Camera API. One camera handle and its
 * parameters are opened lazily and shared by the toggle, on, off and release methods, with
 * isFlashlightOn carrying the torch state between calls. Turning on sets torch mode and starts a
 * preview on an offscreen texture, turning off clears the flash mode and stops the preview, and
 * stopCamera releases the handle so the next use reopens it.
 */
package com.lorvimex.androidplugin.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import com.lorvimex.androidplugin.utils.Utils;

import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class Flashlight {

	private Camera camera;
	private Activity activity;
	private boolean isFlashlightOn = false;
	private Parameters params;
	private SurfaceTexture previewTexture;
	private Utils utils;
	
	public Flashlight(Activity activity) {
		this.activity = activity;
		utils = new Utils(activity);
		getCamera();
	}
	
	 /*
     * Getting the camera
     */
    private void getCamera() {
        // Opens only once; a failed open is just logged and leaves camera null, which the on and
        // off methods check before touching it.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }
    }
	
    /*
     * Toggling flash on or off
     */
    public void onOffFlashLight() {
    	
        // The flash hardware check runs on every toggle; without a flash a native popup is shown
        // and the camera state is left untouched.
        boolean isCameraFlash = activity.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        
        if (isCameraFlash) {
        	getCamera();
        	if (isFlashlightOn) {
        		setFlashlightOff();
        	} else {
        		setFlashlightOn();
        	}
        } else {
        	utils.showNativePopup("Error:", "Flash light is not available in this android device");
        }
    }
    
    /*
     * Turning On flash
     */
    @SuppressWarnings("deprecation")
	public void setFlashlightOn() {
    	if ((camera == null) || (params == null)){
    		getCamera();
    	}
    	
		// Does nothing while the camera could not be opened.
		if (!isFlashlightOn && camera != null) {
			// Parameters are read again so torch mode is applied over the camera's current
			// settings rather than an older copy.
			params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			List<Size> previewSizes = params.getSupportedPreviewSizes();
			// The first entry of the supported preview size list is taken, so the list must hold
			// at least one size.
			Size prevSize = previewSizes.get(0);
			params.setPreviewSize( prevSize.width, prevSize.height );
			camera.setParameters(params);
			try {
				// Some devices light the torch only while a preview runs, and a preview needs a
				// surface, so a throwaway texture is supplied, made once and reused.
				if (previewTexture == null) previewTexture = new SurfaceTexture(0);
				camera.setPreviewTexture(previewTexture);
				camera.startPreview();
				// The state flips only after the preview starts, so an IOException from setting
				// the texture leaves it marked off and a later call tries again.
				isFlashlightOn= true;
				System.out.println( "turn on flashlight!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
    
    /*
     * Turning Off flash
     */
    public void setFlashlightOff() {
    	// Does nothing unless the torch is on and both handles exist; the camera itself stays open
    	// for the next toggle.
    	if ((camera != null) && (params != null)){
	    	if (isFlashlightOn) {
	    		params.setFlashMode(Parameters.FLASH_MODE_OFF);
	    		camera.setParameters(params);
	    		camera.stopPreview();
	    		isFlashlightOn = false;
	    		System.out.println("turn off flashlight!");
	    	}
	    	
    	}
    }
    
    public void stopCamera() {
        if (camera != null) {
            // Releasing frees the camera for other apps, and nulling the field makes getCamera
            // reopen it on the next use.
            camera.release();
            camera = null;
            isFlashlightOn = false;
        }
    }

}
