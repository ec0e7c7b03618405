/*
 * Shows a live camera preview in a SurfaceView wrapped by a custom ViewGroup, and lays a control
 * overlay with top and bottom bars and buttons over the hosting activity. A camera is handed in
 * through setCamera or switchCamera, which read its supported preview and picture sizes. onMeasure
 * then picks a preview size whose aspect ratio fits the view and a picture size matching that
 * preview's ratio, and inflates the overlay unless the activity already holds it. The
 * SurfaceHolder callbacks attach the camera to the surface, apply the chosen sizes and start or
 * stop the preview, so surfaceChanged depends on onMeasure having set optimalPreviewSize first.
 * onLayout centers the SurfaceView using the chosen size with width and height swapped, matching
 * the 90 degree display rotation set when the surface is created.
 */
package com.brinodex.camera.preview;

import static com.brinodex.logger.LogUtils.LOGD;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.camera.CameraState;

import java.io.IOException;
import java.util.List;

/**
 * 
 * A basic Camera preview class
 */
public class Preview extends ViewGroup implements SurfaceHolder.Callback {
	
	/**
	 * Holder of mSurfaceView's surface; this view registers itself on it as the callback, and
	 * switchCamera attaches new cameras to it directly.
	 */
	SurfaceHolder mHolder;
    SurfaceView mSurfaceView;
    
    /**
     * Sizes of the camera preview
     */
    List<Size> mSupportedPreviewSizes;
    
    /**
     * Camera object
     */
    public Camera camera;
    
    /**
     * User interface sizes
     */
    private int topLayoutHeight;
    /**
     * Both bar heights stay zero until setupTopAndBottomLayouts runs from onMeasure.
     */
    private int bottomLayoutHeight;
    
    /**
     * activity that hosts this "view"
     */
    private CameraPreviewActivity activity;
    
    /**
     * Camera preview sizes
     */
    Size optimalPreviewSize;
    
    /**
     * Supported sizes for pictures
     */
    Size mPictureSize;
    /**
     * Read from the camera in setCamera; a null camera leaves the lists from the previous camera
     * in place.
     */
    List<Size> mSupportedPictureSizes;
    
    /**
     * The SurfaceView is the only child added, so onLayout treats child 0 as the preview surface.
     */
    Preview(CameraPreviewActivity activity) {
        super(activity);
        
        this.activity = activity;
        this.mSurfaceView = new SurfaceView(activity);
        addView(mSurfaceView);
        
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        this.mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Setup of top and bottom layouts
     * @param previewSize
     */
    public void setupPreviewLayouts(final Size previewSize) {
    	
    	// The overlay is inflated without a parent, added to the activity's content, and only then
    	// given its button listeners.
    	final View previewLayout = getPreviewView();
        
    	setupTopAndBottomLayouts(previewSize, previewLayout);
        
        createButtonListeners(previewLayout);
    }

	private View getPreviewView() {
		// A null root means the XML root's layout params are not applied, so
		// setupTopAndBottomLayouts supplies its own when adding the view.
		return LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.preview_layout, null);
	}
    
    @SuppressWarnings("deprecation")
	private void setupTopAndBottomLayouts(final Size previewSize,
			final View previewLayout) {
		
    	final ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
    	// Adds the overlay on top of the activity's existing content, filling the window, rather
    	// than inside this view.
    	activity.addContentView(previewLayout, layoutParamsControl);
        
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        
        LOGD("BRINODEX_CAMERA_ADV", " Preview::" + "metrics width " + metrics.widthPixels + " height: " + metrics.heightPixels);
        
        // Longest and shortest display sides are used whatever the orientation, so the bars come
        // out the same in portrait and landscape.
        final int height = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        final int width = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        
        LOGD("BRINODEX_CAMERA_ADV", " Preview::" + "width " + width + " height: " + height);
        
        // Top bar is a sixth of the short side; e.g. a 1080 by 1920 display gives 180 pixels.
        topLayoutHeight = width / 6;
        final LinearLayout topLayout = (LinearLayout) previewLayout.findViewById(R.id.previewTop);
        FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topLayoutHeight, Gravity.TOP);
        topLayout.setLayoutParams(topLayoutParams);
        
        // The bottom bar takes what is left after the top bar and a square of the short side: 1920
        // - 180 - 1080 = 660 on the same display. It comes out negative when the long side is
        // under seven sixths of the short side.
        bottomLayoutHeight = height - topLayoutHeight - width;
        
        final LinearLayout bottomLayout = (LinearLayout) previewLayout.findViewById(R.id.previewBottom);
        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomLayoutHeight, Gravity.BOTTOM);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        
        LOGD("BRINODEX_CAMERA_ADV", " toplayout: " + topLayoutHeight + " bottomLayout: " + bottomLayoutHeight);
    }

	private void createButtonListeners(final View previewLayout) {

		final ImageView cameraButton = (ImageView) previewLayout.findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Only the activity's state is changed to PICTURE; the capture itself is left to
		        // onCameraStateChange.
		        Preview.this.activity.onCameraStateChange(CameraState.PICTURE);
			}
		});
        cameraButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the click listener above still
				// fires.
				return false;
			}
		});
        
        final ImageView closeCameraButton = (ImageView) previewLayout.findViewById(R.id.closeCameraButton);
        closeCameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Preview.this.activity.onCameraStateChange(CameraState.CLOSE_PREVIEW);
			}
		});
        closeCameraButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
        
        ImageView albumButton = (ImageView) previewLayout.findViewById(R.id.album_button2);
        albumButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a picker for any image type; the result returns to the activity's
				// onActivityResult under Properties.REQUEST_CODE_LIBRARY.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				Preview.this.activity.startActivityForResult(intent, Properties.REQUEST_CODE_LIBRARY);
				
			}
		});
	}

	/**
	 * requestLayout triggers a new measure pass, but onMeasure recomputes sizes only when the
	 * view's resolved size changes, which is why switchCamera recomputes them itself.
	 */
	public void setCamera(Camera camera) {
		
		LOGD("BRINODEX_CAMERA", "setCamera before ");
    	
		this.camera = camera;
        if (this.camera != null) {
        	mSupportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
        
        	mSupportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();
        	
    	    requestLayout();
        }
        
		LOGD("BRINODEX_CAMERA", "setCamera after ");
    }
    
    public void switchCamera(Camera camera) {
       setCamera(camera);
       // Uses the size cached by the last full onMeasure; the preview size must be chosen first
       // because getCorrespondingPictureSize reads optimalPreviewSize.
       optimalPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, resolvedWidth, resolvedHeight);
       mPictureSize = getCorrespondingPictureSize(mSupportedPictureSizes, resolvedWidth, resolvedHeight);
       try {
           // camera must not be null here; the new camera is attached to the existing surface
           // directly, since surfaceCreated does not run again for it.
           camera.setPreviewDisplay(mHolder);
       } catch (IOException exception) {
           Log.e("BRINODEX_CAMERA", "IOException caused by setPreviewDisplay()", exception);
       }
       // Only the preview size is set here; mPictureSize is applied by surfaceChanged.
       Camera.Parameters parameters = camera.getParameters();
       parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
       requestLayout();

       camera.setParameters(parameters);
    }

    /**
     * Specs seen by the fast path of onMeasure; they are assigned only inside that path, so they
     * keep their initial zeros unless the incoming specs already matched.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    
    /**
     * View height and width from the last full measure, kept under swapped names: resolvedWidth
     * holds the height and resolvedHeight the width.
     */
    private int resolvedWidth;
    private int resolvedHeight;
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We purposely disregard child measurements because act as a
        // wrapper to a SurfaceView that centers the camera preview instead
        // of stretching it.
    	
    	if (this.widthMeasureSpec == widthMeasureSpec && this.heightMeasureSpec == heightMeasureSpec) {
    		// onMeasure must always call setMeasuredDimension, so the fast path reports the cached
    		// sizes in view order.
    		setMeasuredDimension(resolvedHeight, resolvedWidth);
    		this.widthMeasureSpec = widthMeasureSpec;
            this.heightMeasureSpec = heightMeasureSpec;
    		
    		return;
    	}
    	
        // Sizes are named in the camera's landscape orientation: the view's width is kept as resolvedHeight.
        final int resolvedHeight = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int resolvedWidth = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(resolvedHeight, resolvedWidth);
        
        // An unchanged size skips the size search and overlay setup.
        if(this.resolvedHeight == resolvedHeight && this.resolvedWidth == resolvedWidth) {
        	return;
        }
        
        this.resolvedHeight = resolvedHeight;
        this.resolvedWidth = resolvedWidth;
		
		LOGD("BRINODEX_CAMERA", "\n\n\n ************************* START *************************" + getClass() + " onMeasure");
        
        if (mSupportedPreviewSizes != null) {
        	// The target ratio is view height over view width, matching the landscape camera
        	// sizes; a missing size throws here instead of leaving surfaceChanged without one.
        	optimalPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, this.resolvedWidth, this.resolvedHeight);
        	
        	if (optimalPreviewSize == null) {
        		throw new RuntimeException("Could not get the optimal preview sizes!"); 
        	}
        	
        	// The overlay is added only while no view with the previewLayout id is found in the
        	// activity, so later measures do not stack copies.
        	if (activity.findViewById(R.id.previewLayout) == null) {
        		setupPreviewLayouts(optimalPreviewSize);
        	}
        }
        
        if (mSupportedPictureSizes != null) {
        	for (Size size : mSupportedPictureSizes) {
        		LOGD("BRINODEX_CAMERA", "width: " + size.width + " height: " + size.height + " ratio: " + Postview.toTwoDecimals( size.width / (double)size.height));
        	}
        }

        
        if (mSupportedPictureSizes != null) {
    		final int width = this.resolvedWidth;
    		final int height = this.resolvedHeight;
        	
        	// Runs after optimalPreviewSize is set, which getCorrespondingPictureSize needs; it
        	// ignores width and height.
        	mPictureSize = getCorrespondingPictureSize(mSupportedPictureSizes, width, height);
        }
        
		LOGD("BRINODEX_CAMERA", "\n\n\n ************************* END *************************" + getClass() + " onMeasure");
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);
        	
            final int width = r - l;
            final int height = b - t;

            int previewWidth = width;
            int previewHeight = height;
            if (optimalPreviewSize != null) {
            	// The chosen size is landscape while the display is rotated 90 degrees, so its
            	// height becomes the on-screen width.
            	previewWidth = optimalPreviewSize.height;
            	previewHeight = optimalPreviewSize.width;
            	
            	LOGD("BRINODEX_CAMERA", "onLayout" + " previewWidth: " + optimalPreviewSize.width + " previewHeight: " + optimalPreviewSize.height);
            }
            
            // Center the child SurfaceView within the parent.
            if (width * previewHeight < height * previewWidth) {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
            }
        }
    }
    
    public void surfaceCreated(SurfaceHolder holder) {
        try {
        	if (camera != null) {
	            camera.setPreviewDisplay(holder);
	            // Rotates the preview 90 degrees for portrait, which is why sizes are swapped in
	            // onMeasure and onLayout.
	            camera.setDisplayOrientation(90);
        	}
        } catch (IOException exception) {
            // A failed attach is only logged; surfaceChanged still goes on to start the preview.
            Log.e("BRINODEX_CAMERA", "IOException caused by setPreviewDisplay()", exception);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        if (camera != null) {
            // The camera is only stopped, not released, so it can preview again on a new surface.
            camera.stopPreview();
        }
    }
    
    /**
     * optimalPreviewSize must be set, since its ratio is read before sizes is checked for null; w
     * and h are unused.
     */
    private Size getCorrespondingPictureSize(List<Size> sizes, int w, int h) {
    	LOGD("BRINODEX_CAMERA", "\n\n\n ************************* START *************************" + getClass() + " getCorrespondingPictureSize");
    	
        final double ratioMargin = 0.1;
        final double previewRatio = Postview.toTwoDecimals(optimalPreviewSize.width / (double)optimalPreviewSize.height);
        
        if (sizes == null) return null;

        Size optimalSize = null;
        
        // First pass returns the first size whose two-decimal ratio equals the preview's, e.g. a
        // 720 by 480 preview (1.5) picks 3000 by 2000 before any size of another ratio, whatever
        // its resolution.
        for (Size size : sizes) {
        	double ratio = Postview.toTwoDecimals(size.width / (double)size.height);
        	
        	LOGD("BRINODEX_CAMERA", " width: " + size.width + " height: " + size.height + " ratio: " + ratio + "\n");
        	
        	if (previewRatio != ratio) {
        		continue;
        	}
        	
        	LOGD("BRINODEX_CAMERA", "Matching Picture resolution, previewRatio: " + ratio + " width: " + size.width + " height: " + size.height + " ratio: " + ratio );
        	
        	return size;
        }
        
        // Second pass accepts ratios within 0.1 either side, bounds included; a 1.5 preview
        // accepts 1.4 through 1.6.
        final double lowerRatio = Postview.toTwoDecimals(previewRatio - ratioMargin);
        
        final double higherRatio = Postview.toTwoDecimals(previewRatio + ratioMargin);
        
        for (Size size : sizes) {
        	double ratio = Postview.toTwoDecimals(size.width / (double)size.height);
        	
        	LOGD("BRINODEX_CAMERA", " width: " + size.width + " height: " + size.height + " ratio: " + ratio + "\n");
        	LOGD("BRINODEX_CAMERA", ratio + " > " + lowerRatio + " " + ratio + " < " + higherRatio);
        	
        	if (!(ratio >= lowerRatio && ratio <= higherRatio)) {
        		continue;
        	}
        	
        	LOGD("BRINODEX_CAMERA", "Matching Picture resolution, previewRatio: " + ratio + " width: " + size.width + " height: " + size.height + " ratio: " + ratio );
        	
        	// A later match replaces the pick only if larger in both dimensions, so of two sizes
        	// trading width for height the earlier stays. With no match the result is null and
        	// surfaceChanged leaves the camera's picture size unchanged.
        	if(optimalSize != null) {
        		if( size.width > optimalSize.width && size.height > optimalSize.height) {
        			optimalSize = size;
        		}
        		
        		continue;
        	}
        	
        	optimalSize = size;
        }
        
    	LOGD("BRINODEX_CAMERA", "\n\n\n ************************* END *************************" + getClass() + " getCorrespondingPictureSize");
        return optimalSize;
    }
    
    /**
     * w over h is the target ratio and h the target height; callers pass view height and view
     * width, so a 1080 by 1920 portrait view targets 1920 over 1080 with height 1080.
     */
    private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
    	LOGD("BRINODEX_CAMERA", "\n\n\n ************************* START *************************" + getClass() + " getOptimalPreviewSize");
        final double targetRatio = Postview.toTwoDecimals(w / (double)h);
        
        if (sizes == null) return null;

        Size optimalSize = null;

        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        
        LOGD("BRINODEX_CAMERA", "match aspect ratio, targetRatio: " + targetRatio);

        for (Size size : sizes) {
        	double ratio = Postview.toTwoDecimals(size.width / (double)size.height);
        	LOGD("BRINODEX_CAMERA", "ratio: " + ratio + " width: " + size.width + " height: " + size.height);
        	
            // Sizes more than 0.1 from the target ratio are skipped; of the rest, the height
            // nearest the target wins and the strict comparison keeps the earliest on ties. With
            // 1920 by 1080, 1280 by 720 and 640 by 480, the target above picks 1920 by 1080 with a
            // difference of 0.
            if (Math.abs(ratio - targetRatio) > 0.1) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // With no size near the ratio, the nearest height alone decides; any non-empty list yields
        // a size here.
        if (optimalSize == null) {
        	LOGD("BRINODEX_CAMERA", "ignore matching aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                	
                    optimalSize = size;
                    
                    minDiff = Math.abs(size.height - targetHeight);
                    
                    LOGD("BRINODEX_CAMERA", "optimalSize " + optimalSize);
                }
            }
        }
        
        double ratio = Postview.toTwoDecimals(optimalSize.width / (double)optimalSize.height);
        
        LOGD("BRINODEX_CAMERA", "\n\n\n Optimal size width: " + optimalSize.width + " height:" + optimalSize.height + " ratio: " + ratio);
        
    	LOGD("BRINODEX_CAMERA", "\n\n\n ************************* END *************************" + getClass() + " getOptimalPreviewSize");
        return optimalSize;
    }

    /**
     * w and h are ignored; the sizes chosen in onMeasure are applied, so camera and
     * optimalPreviewSize must both be set before the surface reports its size.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // Now that the size is known, set up the camera parameters and begin the preview.
        Camera.Parameters parameters = camera.getParameters();

        parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        if (mPictureSize != null) {
            parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
        }
        
        requestLayout();

        // Parameters go in before startPreview so the preview starts at the chosen size.
        camera.setParameters(parameters);
        camera.startPreview();
    }
    
    /**
     * Longer and shorter side of the chosen landscape size, i.e. its height and width on the
     * portrait screen; both getters need optimalPreviewSize to be set.
     */
    public int getOptimalPreviewHeight() {
        return optimalPreviewSize.width > optimalPreviewSize.height ? optimalPreviewSize.width : optimalPreviewSize.height;
    }
    
    public int getOptimalPreviewWidth() {
        return optimalPreviewSize.width < optimalPreviewSize.height ? optimalPreviewSize.width : optimalPreviewSize.height;
    }
    
    public int getTopLayoutHeight() {
    	return topLayoutHeight;
    }

	public int getBottomLayoutHeight() {
		return bottomLayoutHeight;
	}
}
