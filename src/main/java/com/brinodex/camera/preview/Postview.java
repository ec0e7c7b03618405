/*
 * Shows a just-captured bitmap on a square postview screen, lets the user turn it in quarter
 * steps, and writes the turned image as a JPEG into a subfolder of the public Pictures directory.
 * The constructor stores the activity, bitmap and preview sizes. setPostviewLayout must run before
 * openPostview, because openPostview and saveImage look up their views through postviewLayout. The
 * rotation field is shared: the rotate button only turns the on-screen view, and saveImage applies
 * the same angle to the real pixels. Cancel returns the activity to PREVIEW state and Done saves
 * and moves it to DONE; static helpers decode sampled bitmaps and round decimals.
 */
package com.brinodex.camera.preview;

import static com.brinodex.logger.LogUtils.LOGD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinodex.R;
import com.brinodex.camera.CameraState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Postview
{
	/**
	 * Root of the postview views. It stays null until setPostviewLayout is called, and every later
	 * view lookup goes through it.
	 */
	private View		postviewLayout;
	/**
	 * The full-size captured bitmap. The screen shows a scaled copy, but saveImage rotates and
	 * writes this original.
	 */
	private Bitmap		image;
	/**
	 * Set only by saveImage, so getImageFilePath returns null until a save has happened.
	 */
	private String		filePath;
	private String		filePathTakenPicture;
	/**
	 * Angle in degrees, always one of 0, 90, 180 or 270.
	 */
	private int			rotation	= 0;
	private PreviewSizes previewSizes;
	private CameraPreviewActivity activity;

	public Postview(CameraPreviewActivity activity, Bitmap bitmap, PreviewSizes previewSizes)
	{
		this.activity = activity;
		this.image = bitmap;
		this.previewSizes = previewSizes;
	}
	/*
	 * Set the inflated postview layout
	 */
	public void setPostviewLayout(LinearLayout postviewLayout)
	{
		// Besides storing the layout, this swaps the visible screen from preview to postview.
		this.postviewLayout = postviewLayout;

		activity.findViewById(R.id.previewLayout).setVisibility(View.GONE);
		activity.findViewById(R.id.postviewLayout).setVisibility(View.VISIBLE);
	}

	public String getImageFilePath()
	{
		return filePath;
	}

	public File getApplicationSDCardDirectory()
	{
		File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File myPublicDirectory = new File(sdDir, "SkateSpots");
		// mkdir leaves an existing folder as it is, so calling this on every save is harmless.
		myPublicDirectory.mkdir();
		return myPublicDirectory;
	}

	public void openPostview()
	{
		LOGD("BRINODEX_CAMERA", "\n\n\n ************************* START *************************" + this.getClass() + " openPostview()");
		ImageView imageView = (ImageView) postviewLayout.findViewById(R.id.postviewImage);

		int topLayoutHeight = previewSizes.getTopLayoutHeight();
		int width = previewSizes.getWidth();
		int height = previewSizes.getHeight();
		int bottomLayoutHeight = previewSizes.getBottomLayoutHeight();

		DisplayMetrics metrics = getDisplayMetrics();
		// Both sides are set to the screen width, so the view is square. This matches the bitmap
		// scaled on the line below and the width/2 pivot used by the rotate button.
		imageView.getLayoutParams().height = metrics.widthPixels;
		imageView.getLayoutParams().width = metrics.widthPixels;

		LOGD("BRINODEX_CAMERA", " headerHeight: " + topLayoutHeight + " width: " + width);
		// The top and bottom bars take their heights from the preview sizes, so the postview lines
		// up with the camera preview's chrome.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topLayoutHeight, Gravity.TOP);
		postviewLayout.findViewById(R.id.postviewTop).setLayoutParams(params);

		LOGD("BRINODEX_CAMERA", " bottom: " + bottomLayoutHeight + " height: " + height + " width: " + width);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomLayoutHeight, Gravity.BOTTOM);
		postviewLayout.findViewById(R.id.postviewBottom).setLayoutParams(params);

		LOGD("BRINODEX_CAMERA", "Postview::openPostview - \n   imageHeight: " + image.getHeight() + " \n   imageWidth: " + image.getWidth());
		
		// Filtering is off and the aspect ratio is not kept. On a 1080-pixel-wide screen any photo
		// is drawn as 1080x1080.
		imageView.setImageBitmap(Bitmap.createScaledBitmap(this.image, metrics.widthPixels, metrics.widthPixels, false));
		imageView.setTag(filePathTakenPicture);
		delayPostView(imageView);

		activity.findViewById(R.id.cancelEditImageBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.findViewById(R.id.previewLayout).setVisibility(View.VISIBLE);
				activity.preview.setVisibility(View.VISIBLE);
				postviewLayout.findViewById(R.id.postviewLayout).setVisibility(View.GONE);
				activity.onCameraStateChange(CameraState.PREVIEW);
			}
		});

		activity.findViewById(R.id.postviewRotateBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Steps 0→90→180→270→0, so the value never leaves the four quarter turns.
				if (rotation == 270)
					rotation = 0;
				else
					rotation += 90;

				int imageWidth;
				switch (rotation)
				{
					case 90:
						imageWidth = image.getWidth();
						break;
						
					case 180:
						imageWidth = image.getWidth();
						imageWidth = image.getWidth() + 120;
						break;
					
					case 270:
						imageWidth = image.getWidth() + 120;
						break;

					default:
						break;
				}
				
				LOGD("BRINODEX_CAMERA", " onclick rotation: " + rotation);
				
				DisplayMetrics metrics = getDisplayMetrics();
				int width = metrics.widthPixels;
				
				// This matrix changes only the display. The stored bitmap stays untouched until
				// saveImage.
				Matrix matrix = new Matrix();
				ImageView imageView = (ImageView) postviewLayout.findViewById(R.id.postviewImage);
				matrix.postScale(1, 1);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);   //required
			    
				LOGD("BRINODEX_CAMERA", " image.getWidth: " + width);

			    // rotate around the centre of the square image view
			    matrix.postRotate(rotation, width/2, width/2);
				// The pivot is the centre of the square view. On a 1080 screen that is (540,540),
				// so each quarter turn stays inside the square.
				imageView.setImageMatrix(matrix);
			}
		});


		activity.findViewById(R.id.postviewDoneBtn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveImage();
			}
		});
	}
	
	private void delayPostView(final ImageView imageView)
	{
		// new Handler() binds to the calling thread's Looper, and the Runnable runs on that thread
		// after 300 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				imageView.setVisibility(View.VISIBLE);
			}
		}, 300);
	}
	

	private void saveImage()
	{
		try
		{
			ImageView imageView = (ImageView) postviewLayout.findViewById(R.id.postviewImage);
			Matrix mat = new Matrix();
			mat.postRotate(rotation);
			// Rotates the original bitmap with filtering on. At 90 or 270 degrees the width and
			// height swap, so 4000x3000 becomes 3000x4000.
			Bitmap rotatedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);

			// The name has one-second resolution. Two saves in the same second get the same path,
			// and the second overwrites the first.
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String date = dateFormat.format(new Date());

			filePath = getApplicationSDCardDirectory() + "/IMG_" + date + ".jpg";
			LOGD("BRINODEX_CAMERA", " NEW FILENAME: " + filePath);

			// false = overwrite, true = append
			FileOutputStream fileOutStr = new FileOutputStream(filePath, false);
			try
			{
				// The bitmap is compressed at quality 100 into memory, then written in one call.
				// The finally block closes the file even if the write throws.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				rotatedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] imageBytes = baos.toByteArray();
				fileOutStr.write(imageBytes);
			} finally
			{
				fileOutStr.close();
			}
		
			imageView.setImageBitmap(null);
	
			// Registers the new file with the media scanner so it shows up in galleries. The
			// callback only logs.
			MediaScannerConnection.scanFile(activity, new String[] { filePath }, null, new MediaScannerConnection.OnScanCompletedListener()
			{
				@Override
				public void onScanCompleted(String path, Uri uri)
				{
					LOGD("BRINODEX_CAMERA", "CameraPreview::onScanCompleted path: " + path + " uri: " + uri);
				}
			});
	
			LOGD("BRINODEX_CAMERA", " filepath efter done: " + filePath);
	
			// Removing these listeners stops a second Done tap from saving another copy.
			postviewLayout.findViewById(R.id.postviewRotateBtn).setOnClickListener(null);
			postviewLayout.findViewById(R.id.postviewDoneBtn).setOnClickListener(null);

			LOGD("BRINODEX_CAMERA", "CameraHandler::rotatePreviewDone -  File saved OK,s filnamn: " + filePath);
			activity.onCameraStateChange(CameraState.DONE);
		} catch (FileNotFoundException e)
		{
			// Checked I/O failures are rethrown unchecked, carrying only the message text, so the
			// caller sees a RuntimeException.
			LOGD("BRINODEX_CAMERA", "CameraHandler::rotatePreviewDone - exception: " + e.toString());
			throw new RuntimeException(e.toString());
		} catch (IOException e)
		{
			LOGD("BRINODEX_CAMERA", "CameraHandler::rotatePreviewDone -  exception: " + e.toString());
			throw new RuntimeException(e.toString());
		}

	}

	/*
	 * Decode the image file, sampled down towards the required dimensions.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filePathTakenPicture, int reqWidth, int reqHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the outWidth and outHeight bounds and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePathTakenPicture, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels, shrunk by the computed power-of-two factor.
		return BitmapFactory.decodeFile(filePathTakenPicture, options);
	}

	/**
	 * Calculate the sample size for loading the image in a smaller size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within both limits keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth)
		{

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2
			// and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
			{
				// For 4000x3000 with a request of 1000x750, the halves are 2000x1500. 1500>750 and
				// 2000>1000 give 2, then 750>750 fails, so the result is 2 and the image decodes
				// to 2000x1500.
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private void resetFromLastPreview()
	{
		DisplayMetrics metrics = getDisplayMetrics();
		int width = metrics.widthPixels;
		Matrix matrix = new Matrix();
		ImageView imageView = (ImageView) postviewLayout.findViewById(R.id.postviewImage);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);   //required
		// A zero-degree rotation leaves the matrix as identity, so the view shows the bitmap
		// unturned.
		matrix.postRotate(0.0f, width, width);
		imageView.setImageMatrix(matrix);
	}

	private DisplayMetrics getDisplayMetrics()
	{
		// Pixel sizes come from the activity's resources, so they follow the current screen
		// configuration.
		return activity.getResources().getDisplayMetrics();
	}
	
	/*
	 * Round the value up to at most two decimals, using '.' as separator
	 */
	static public double toTwoDecimals(double rawValue)
	{
		DecimalFormat df = new DecimalFormat("#.##");
		// CEILING rounds toward positive infinity, so 1.231 becomes 1.24 and -1.239 becomes -1.23.
		df.setRoundingMode(RoundingMode.CEILING);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// Forcing '.' as the separator lets Double.valueOf parse the text in any locale.
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);

		return Double.valueOf(df.format(rawValue));
	}

}
