/*
 * Static helpers that decode image files into Android bitmaps, transform them, and write them back
 * as JPEG or PNG. The storeImage variants build a picture in layers on a Canvas: an optional
 * background, then the main photo, then a preview layer, then text overlays. The main photo can be
 * chroma-keyed by createTransparent, which clears pixels whose hue is near the hue that
 * computeBackgroundHue samples from the top corners. In the two zoomable storeImage variants,
 * portrait inputs are turned 270 degrees so they are drawn in landscape, and the finished canvas
 * is turned back 90 degrees before overlays and encoding. Several methods read a file and then
 * overwrite the same path. A file that fails to decode leads to a NullPointerException, which the
 * storeImage variants catch and log and some other methods let through.
 */
package com.ralrotia.activator.client.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.util.Log;

import com.ralrotia.activator.client.android.DataOverlay;
import com.ralrotia.activator.client.android.DataOverlays;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BitmapUtils 
{
	/**
	 * Log tag shared by every log call here.
	 */
	private static final String TAG = "BitmapUtilsZoom";
	/**
	 * Values returned by getImageOrientation; square images count as PORTRAIT.
	 */
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 2;
	/**
	 * Fixed canvas size used by the fifteen-argument storeImage. Portrait sources are rotated into
	 * this 1024x768 landscape frame and turned back at the end, which gives a 768x1024 result.
	 */
	public static final int DEFAULT_WIDTH  = 1024; 
	public static final int DEFAULT_HEIGHT = 768; 
	
	public static final String EFFECT = "EFFECT";
	/**
	 * Compared with the effect argument by equality only. So although 1, 2 and 4 look like bit
	 * flags, a combined value such as 6 matches neither grayscale branch and draws in color.
	 */
	public static final int EFFECT_NONE = 1;
	public static final int EFFECT_GRAY_SCALE = 2;
	public static final int EFFECT_GRAY_SCALE_PHOTO = 4;

	/**
	 * Samples two 40x40 squares at the top-left and top-right corners and returns the mean of
	 * their average hues, in degrees from 0 to under 360. The bitmap must be at least 40 pixels
	 * wide and tall, or getPixel goes out of range. On a 100-wide image the squares cover x 0-39
	 * and x 60-99.
	 */
	private static float computeBackgroundHue(Bitmap bitmap)
	{
		float sum = 0;
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int maxWidth = 40;
		int maxHeight = 40;
		
		// Average of the top-left and top-right corners
		sum += computeAverageHue(bitmap, 0, 0, maxWidth, maxHeight);
		sum += computeAverageHue(bitmap, imageWidth-maxWidth, 0, imageWidth, maxHeight);
		
		return sum/2;
	}

	/**
	 * Mean hue over the half-open rectangle [fromX,toX) x [fromY,toY). An empty rectangle divides
	 * zero by zero, which gives NaN in float arithmetic.
	 */
	private static float computeAverageHue(Bitmap bitmap, int fromX, int fromY, int toX, int toY)
	{
		float sum = 0;
		float[] hsv = new float[3];
		
		for(int x=fromX; x<toX; x++)
		{
			for (int y=fromY; y<toY; y++)
			{
				int pixel = bitmap.getPixel(x, y);
				// The low byte is blue, the next is green and the next is red; alpha is discarded.
				// For 0xFF336699 this yields blue 0x99, green 0x66 and red 0x33.
				int blue  = (pixel & 0x0000ff);	pixel = pixel >>> 8;
				int green = (pixel & 0x0000ff); pixel = pixel >>> 8;
				int red   = (pixel & 0x0000ff); pixel = pixel >>> 8;
				Color.RGBToHSV(red, green, blue, hsv);
				sum += hsv[0];
			}
		}
		// For a 40x40 square the sum is divided by 1600.
		sum /= (toX-fromX) * (toY-fromY);
		
		return sum;
	}
	
	/**
	 * Copies the file byte for byte in 1024-byte chunks and returns true only if every read and
	 * write finished. Any exception, such as a missing source, is logged and turns into false.
	 */
	public static boolean copyFile(String from, String to)
    {
	    InputStream  in  = null;
	    OutputStream out = null;
	    try
	    {
    	    in  = new FileInputStream(from);
    	    out = new FileOutputStream(to);
    		byte[] buffer = new byte[1024];
    	    int read;
    	    while((read = in.read(buffer)) != -1)
    	    {
    	    	out.write(buffer, 0, read);
    	    }
    	    // Closing inside the try lets errors from close reach the catch. The finally block
    	    // closes again, and by the Closeable contract a second close has no effect.
    	    out.close();
    	    in.close();
    	    return true;
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
			return false;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
	}

	/**
	 * Null-tolerant close that logs instead of throwing, so cleanup in a finally block cannot
	 * replace the method's result with an exception.
	 */
	private static void closeQuietly(Closeable c)
	{
		if(c==null) return;
		try {
			c.close();
		} catch (Exception e) {
			Log.e (TAG, e.toString());
		}
	}

	/**
	 * Decodes the source and re-encodes it as JPEG at quality 100, so the copy is always JPEG
	 * whatever the source format was. Returns false when the source cannot be decoded or when
	 * writing fails.
	 */
	public static boolean copyBitmap(String from, String to)
	{
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(from);
			if(bitmap==null){
				return false;
			}
		    OutputStream out = new FileOutputStream(to);
    	    bitmap.compress(CompressFormat.JPEG, 100, out);
    	    out.close();
    	    bitmap.recycle();
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
			return false;
		}
    	
		return (true);
	}
	
	/**
	 * decodeFile gives an immutable bitmap; copying it to a mutable ARGB_8888 bitmap lets
	 * createTransparent write pixels and alpha. If the file cannot be decoded, the
	 * NullPointerException reaches the caller.
	 */
	public static Bitmap createTransparent(String bitmapPath, float chromaThreshold)
	{
		Bitmap mbitmap = BitmapFactory.decodeFile(bitmapPath).copy(Bitmap.Config.ARGB_8888, true);
		return createTransparent(mbitmap, chromaThreshold);
	}
	
	/**
	 * Same chroma key as createTransparent, but done pixel by pixel through getPixel and setPixel,
	 * changing the given bitmap in place. The bitmap must be mutable, which saveTransparent
	 * arranges with inMutable.
	 */
	public static Bitmap createTransparent2(Bitmap mbitmap, float chromaThreshold)
	{
		int width  = mbitmap.getWidth();
		int height = mbitmap.getHeight();
		
		float averageHue = BitmapUtils.computeBackgroundHue(mbitmap);

		float[] hsv = new float[3];
		for (int x=0; x<width; x++) 
	    {  
	        for (int y=0; y<height; y++) 
	        {  
	             int pixel = mbitmap.getPixel(x, y);  
	             int blue  = (pixel & 0x0000ff);	pixel = pixel >>> 8;
	             int green = (pixel & 0x0000ff); pixel = pixel >>> 8;
	             int red   = (pixel & 0x0000ff); pixel = pixel >>> 8;
	             Color.RGBToHSV(red, green, blue, hsv);
	        	
	        	 // Pixels whose hue differs enough from the background stay opaque
	        	 if( Math.abs(hsv[0]-averageHue) >= chromaThreshold ) 
                 {  
                     mbitmap.setPixel(x, y, Color.argb(255, red, green, blue));
                 }  
	        	 else
                 {
                     mbitmap.setPixel(x, y, Color.argb(0, 0, 0, 0));  
                 }
	        }  
	    }  
		
		return mbitmap;
	}
	
	/**
	 * Reads all pixels into one array, keys them against the corner hue, and writes them back in a
	 * single setPixels call, changing and returning the same mutable bitmap. Kept pixels get alpha
	 * 255; cleared pixels become fully transparent black.
	 */
	public static Bitmap createTransparent(Bitmap mbitmap, float chromaThreshold)
	{
		int width  = mbitmap.getWidth();
		int height = mbitmap.getHeight();

		float averageHue = computeBackgroundHue(mbitmap);

		int [] pixels = new int[width*height];
		mbitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i=0; i<pixels.length; i++) 
	    {  
	        	int pixel = pixels[i];  
	            int blue  = (pixel & 0x0000ff);	pixel = pixel >>> 8;
	            int green = (pixel & 0x0000ff); pixel = pixel >>> 8;
	            int red   = (pixel & 0x0000ff); pixel = pixel >>> 8;
	            // Only hue drives the keep-or-clear choice; saturation and value are ignored.
	            float[] hsv = new float[3];
	            Color.RGBToHSV(red, green, blue, hsv);
	        // Pixels whose hue is close to the background become transparent
	        if(Math.abs(hsv[0]-averageHue) >= chromaThreshold ) 
	        {  
	        	pixels[i] = Color.argb(255, red, green, blue);
	        }  
        	else
	        {
	        	pixels[i] = Color.argb(0, 0, 0, 0);  
	        }  
	    }  
	  	// Marks the bitmap as carrying alpha so the cleared pixels count as transparent.
	  	mbitmap.setHasAlpha(true);
	  	mbitmap.setPixels(pixels, 0, width, 0, 0, width, height);

	  	return mbitmap;
	}

	/**
	 * Stacks the background, preview and transparent layers in that order, each stretched to the
	 * preview's size, and writes the result as JPEG. A null background or transparent layer is
	 * skipped, but preview is required. Exceptions are logged.
	 */
	public static boolean storeImage(String fileName, Bitmap background, Bitmap preview, Bitmap transparent)
	{
		Bitmap bitmap = null;
		try {
			int width  = preview.getWidth();
			int height = preview.getHeight();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Rect   rect = new Rect(0,0,width,height);
			if(background!=null)	canvas.drawBitmap(background, null, rect, null);
			canvas.drawBitmap(preview, null, rect, null);
			if(transparent!=null)	canvas.drawBitmap(transparent, null, rect, null);
			
	    	OutputStream out = new FileOutputStream(fileName);
    	    bitmap.compress(CompressFormat.JPEG, 100, out);
    	    out.close();
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
		}
		// The composed bitmap is recycled whether or not writing succeeded.
		if(bitmap!=null) bitmap.recycle();
		return false;
	}
	
	/**
	 * A paint with saturation 0 draws any bitmap in grayscale.
	 */
	private static Paint getGrayScalePaint(){
		Paint paintGray = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);

		//Construct the ColorMatrixColorFilter object
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		
		//Set the ColorFilter
		paintGray.setColorFilter(filter);
		return paintGray;
	}

	/**
	 * Returns a new, filtered bitmap turned by the given number of degrees; for 90 or 270 the
	 * width and height swap. The input bitmap is left as it is.
	 */
	private static Bitmap rotateImage(Bitmap bitmap, float rotation){
		Matrix matrix	= new Matrix();
		matrix.postRotate(rotation);
		bitmap			= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return bitmap;
		
	}
	/**
	 * Rewrites an image with its EXIF rotation applied to the pixels, at full size since the
	 * sample size is 1. Only the 90, 180 and 270 degree orientation values cause a rotation; any
	 * other value, flips included, is written unchanged. Returns true on success and false after
	 * logging any exception.
	 */
	public static boolean resizeImage(String inPathName, String outPathName)
	{
		try {
			int sampleSize = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(inPathName, options);

			ExifInterface exif = new ExifInterface(inPathName);
		    int orientationSetting = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		    if (orientationSetting == ExifInterface.ORIENTATION_ROTATE_90) {
		    	bitmap = rotateImage(bitmap, 90);
		    } else if (orientationSetting == ExifInterface.ORIENTATION_ROTATE_180) {
		    	bitmap = rotateImage(bitmap, 180);
		    } else if (orientationSetting == ExifInterface.ORIENTATION_ROTATE_270) {
		    	bitmap = rotateImage(bitmap, 270);
		    }

	    	OutputStream out = new FileOutputStream(outPathName);
    	    bitmap.compress(CompressFormat.JPEG, 100, out);
    	    out.close();
    	    bitmap.recycle();
    	    System.gc();
    	    return (true);
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
		}
		return (false);
	}

	/**
	 * Copies the decoded image onto a mutable ARGB_8888 canvas, draws the overlays whose id equals
	 * createPDF, and writes JPEG to outImageFn. Text uses a serif face with the overlay's x and y
	 * as its baseline point, with no rotation or justification.
	 */
	public static boolean storeImage(String outImageFn, String imageFn, int createPDF, DataOverlays dataOverlays)
	{
		try {
			Bitmap preview = BitmapFactory.decodeFile(imageFn);
			
			int width  = preview.getWidth();
			int height = preview.getHeight();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Rect   rect = new Rect(0,0,width,height);
			canvas.drawBitmap(preview, null, rect, null);
			// The source pixels are already on the canvas, so the decoded original can be freed.
			preview.recycle();
			if(dataOverlays!=null){
				ArrayList<DataOverlay> overlays = dataOverlays.getOverlays();
				if(overlays.size()>0){
					canvas = new Canvas(bitmap);
					for(int i=0;i<overlays.size();i++){
						DataOverlay overlay = overlays.get(i);
				        if(createPDF==overlay.getOverlayId()){
			        		Paint paint = new Paint();
			        		paint.setColor(overlay.getColor());
							paint.setTextSize(overlay.getFontSize());
							paint.setTypeface(Typeface.SERIF);
							canvas.drawText(overlay.getText(), overlay.getX(), overlay.getY(), paint);
				        }
					}
				}
			}
			
	    	OutputStream out = new FileOutputStream(outImageFn);
    	    bitmap.compress(CompressFormat.JPEG, 100, out);
    	    out.close();
    	    bitmap.recycle();
    	    System.gc();
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
		}
		return false;
	}

	/**
	 * Composes the final picture on a fixed 1024x768 canvas: background, then the main photo (read
	 * from outputFn itself and optionally chroma-keyed), then a preview layer, then text overlays.
	 * It then overwrites outputFn as JPEG. The two factor pairs scale destination rectangles from
	 * preview coordinates to canvas coordinates. Exceptions are logged.
	 */
	public static boolean storeImage(String outputFn, String backgroundFn, String previewFn, 
			Rect srcRect, Rect destRect, float previewFactorX, float previewFactorY, 
			Rect transparentSrcRect, Rect transparentDstRect, float transparentPreviewFactorX, float transparentPreviewFactorY, int effect, float threshold, int createPDF, DataOverlays dataOverlays)
	{
		try {
			// The copy is mutable so createTransparent can edit it in place.
			Bitmap mainBitmap = BitmapFactory.decodeFile(outputFn).copy(Bitmap.Config.ARGB_8888, true);
			Bitmap transparent;
			// A threshold of 0 or less skips chroma keying and uses the photo as it is.
			if (threshold > 0) {
				transparent = BitmapUtils.createTransparent(mainBitmap, threshold);
			}
			else {
				transparent = mainBitmap;
			}
			
			int width  = transparent.getWidth();
			int height = transparent.getHeight(); 
			Bitmap bitmap;
			Canvas canvas;
			Rect   canvasRect;
			// For a portrait source, width and height end as 1024 and 768, so width > height holds
			// from here on. That turns every layer 270 degrees and the result back 90 degrees. A
			// landscape source gets 768 and 1024 and no rotation. Example: a 600x800 photo is
			// drawn as 800x600 into 1024x768 and saved as 768x1024.
			if(height>width){
				bitmap = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				canvasRect = new Rect(0,0,DEFAULT_WIDTH,DEFAULT_HEIGHT);
		        width = DEFAULT_WIDTH;
		        height = DEFAULT_HEIGHT;
			}
			else{
				bitmap = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				canvasRect = new Rect(0,0,DEFAULT_WIDTH,DEFAULT_HEIGHT);
		        width = DEFAULT_HEIGHT;
		        height = DEFAULT_WIDTH;
			}
			// EFFECT_GRAY_SCALE grays every layer, and EFFECT_GRAY_SCALE_PHOTO grays only the main
			// photo. Any other value leaves both paints null, so layers draw in color.
			Paint paintGray = null;
			Paint paintTransparent = null;
			if(EFFECT_GRAY_SCALE==effect){
				paintGray = getGrayScalePaint();
				paintTransparent = paintGray;
			}
			else if(EFFECT_GRAY_SCALE_PHOTO==effect){
				paintGray = getGrayScalePaint();
			}
			
        	if(backgroundFn!=null) {
				Bitmap background = BitmapFactory.decodeFile(backgroundFn);
			    if(width > height){
			    	Matrix matrix	= new Matrix();
			    	matrix.postRotate(270);
			    	background		= Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);
		        }
				// The background is stretched over the whole canvas, ignoring its aspect ratio.
				canvas.drawBitmap(background, null, canvasRect, paintTransparent);
				background.recycle();
			}
			// Only the X factor decides whether to zoom. When it is exactly 1.0, the Y factor is
			// not used and the photo fills the canvas.
			if(1.0!=previewFactorX){
				// Example: destRect (10,20,110,220) with factors 2.0 and 1.5 becomes
				// (20,30,220,330); fractions are cut off by the int casts.
				float l = (float) destRect.left   * previewFactorX;
				float t = (float) destRect.top    * previewFactorY;
				float r = (float) destRect.right  * previewFactorX;
				float b = (float) destRect.bottom * previewFactorY;
				Rect preview = new Rect();
				preview.left 	= (int)l;
				preview.top 	= (int)t;
				preview.right 	= (int)r;
				preview.bottom 	= (int)b;

			    if(width > height){
			    	Matrix matrix	= new Matrix();
			        matrix.postRotate(270);
			        transparent		= Bitmap.createBitmap(transparent, 0, 0, transparent.getWidth(), transparent.getHeight(), matrix, true);
			    }
				// srcRect is applied after any rotation, so it is in the rotated photo's
				// coordinates.
				canvas.drawBitmap(transparent, srcRect, preview, paintGray);
			}
			else{
			    if(width > height){
			    	Matrix matrix	= new Matrix();
			        matrix.postRotate(270);
			        transparent		= Bitmap.createBitmap(transparent, 0, 0, transparent.getWidth(), transparent.getHeight(), matrix, true);
			    }
				canvas.drawBitmap(transparent, null, canvasRect, paintGray);
			}
			// When neither keying nor rotation took place, this recycles mainBitmap itself, since
			// both names hold the same bitmap.
			transparent.recycle();
			
        	if(previewFn!=null) {
    			Bitmap transparentPreview = BitmapFactory.decodeFile(previewFn);
    			// Same zoom rule as for the main photo, using the transparent-preview rectangles
    			// and factors.
    			if(1.0!=transparentPreviewFactorX){
    				float l = (float) transparentDstRect.left   * transparentPreviewFactorX;
    				float t = (float) transparentDstRect.top    * transparentPreviewFactorY;
    				float r = (float) transparentDstRect.right  * transparentPreviewFactorX;
    				float b = (float) transparentDstRect.bottom * transparentPreviewFactorY;
    				Rect preview = new Rect();
    				preview.left 	= (int)l;
    				preview.top 	= (int)t;
    				preview.right 	= (int)r;
    				preview.bottom 	= (int)b;
    			    if(width > height){
    			    	Matrix matrix			= new Matrix();
    			    	matrix.postRotate(270);
    			    	transparentPreview		= Bitmap.createBitmap(transparentPreview, 0, 0, transparentPreview.getWidth(), transparentPreview.getHeight(), matrix, true);
    			    }
    				Log.i(TAG, "left="+transparentSrcRect.left +" top="+transparentSrcRect.top +" right="+transparentSrcRect.right +" bottom="+transparentSrcRect.bottom);
    				Log.i(TAG, "transformleft="+l +" transformtop="+t +" transformright="+r +" transformbottom="+b);
    				// Drawn with paintTransparent, so this layer is grayed only under
    				// EFFECT_GRAY_SCALE.
    				canvas.drawBitmap(transparentPreview, transparentSrcRect, preview, paintTransparent);
    			}
    			else{
    			    if(width > height){
    			    	Matrix matrix	= new Matrix();
    			    	matrix.postRotate(270);
    			    	transparentPreview		= Bitmap.createBitmap(transparentPreview, 0, 0, transparentPreview.getWidth(), transparentPreview.getHeight(), matrix, true);
    			    }
    				canvas.drawBitmap(transparentPreview, null, canvasRect, paintTransparent);
    			}
				transparentPreview.recycle();
			}
        	
		    // Turns the landscape-drawn canvas back upright, so the overlays that follow use the
		    // output's own coordinates.
		    if(width > height){
		        Matrix matrix	= new Matrix();
		        matrix.postRotate(90);
		        bitmap			= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    }

		    if(dataOverlays!=null){
				// Overlays are looked up by the preview file name and createPDF.
				ArrayList<DataOverlay> dataOverlaysDB = dataOverlays.getDataOverlays(previewFn, createPDF);
				if(dataOverlaysDB.size()>0){
					canvas = new Canvas(bitmap);
					for(int i=0;i<dataOverlaysDB.size();i++){
						DataOverlay overlay = dataOverlaysDB.get(i);
						String text = overlay.getText();

				   		String fontFn = overlay.getFontFileName();
				   		Typeface font = null;
				   		// A font file path selects the typeface; a null path or a null result
				   		// falls back to serif.
				   		if(fontFn!=null){
				   			font = Typeface.createFromFile(fontFn);
				   		}
				   		if(font==null){
				   			font = Typeface.SERIF;
				   		}

						Paint paint = new Paint();
		        		paint.setColor(overlay.getColor());
		        		paint.setTextSize(overlay.getFontSize());
		        		paint.setTypeface(font);

				   		// The text is measured with its final size and font so justification can
				   		// shift its start. For x 500 and width 120, centered text starts at 440
				   		// and right-justified text at 380.
				   		float textWidth = paint.measureText(text);
				   		float x = overlay.getX();
				   		int justification = overlay.getJustification();
				   		// 1 = centered, 2 = right-justified, otherwise left-justified
				   		if(DataOverlay.JUSTIFY_CENTER == justification){
				   			x = overlay.getX()-textWidth/2;
				   		}
				   		else if(DataOverlay.JUSTIFY_RIGHT == justification){
				   			x = overlay.getX()-textWidth;
				   		}
				   		// save and restore confine each overlay's rotation, in degrees around its
				   		// own anchor, so rotations do not add up across overlays.
				   		canvas.save();
				   		canvas.rotate(overlay.getRotation(), overlay.getX(), overlay.getY());
						canvas.drawText(text, x, overlay.getY(), paint);
						canvas.restore();
					}
				}
			}
		   	
	    	// Writes over the photo that was read at the start.
	    	OutputStream out = new FileOutputStream(outputFn);
    	    bitmap.compress(CompressFormat.JPEG, 100, out);
    	    out.close();
    	    bitmap.recycle();
    	    System.gc();
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
		}
		return false;
	}

	/**
	 * Draws each overlay's text onto the bitmap, which must be mutable for the Canvas. Does
	 * nothing for a null or empty list.
	 */
	public static void addDataOverlays(Bitmap bitmap, ArrayList<DataOverlay> dataOverlays)
	{
		if(dataOverlays==null||dataOverlays.size()==0) return;
		
		Canvas canvas = new Canvas(bitmap);
		for(int i=0;i<dataOverlays.size();i++){
			DataOverlay overlay = dataOverlays.get(i);
			String text = overlay.getText();

	   		String fontFn = overlay.getFontFileName();
	   		Typeface font = null;
	   		if(fontFn!=null){
	   			font = Typeface.createFromFile(fontFn);
	   		}
	   		if(font==null){
	   			font = Typeface.SERIF;
	   		}

			Paint paint = new Paint();
    		paint.setColor(overlay.getColor());
    		paint.setTextSize(overlay.getFontSize());
    		paint.setTypeface(font);

	   		// The start x moves left by the whole measured width for right justification and by
	   		// half of it for centering. The rotation pivots on the overlay's anchor, not on the
	   		// shifted start.
	   		float textWidth = paint.measureText(text);
	   		float x = overlay.getX();
	   		int justification = overlay.getJustification();
	   		// 1 = centered, 2 = right-justified, otherwise left-justified
	   		if(DataOverlay.JUSTIFY_CENTER == justification){
	   			x = overlay.getX()-textWidth/2;
	   		}
	   		else if(DataOverlay.JUSTIFY_RIGHT == justification){
	   			x = overlay.getX()-textWidth;
	   		}
	   		canvas.save();
	   		canvas.rotate(overlay.getRotation(), overlay.getX(), overlay.getY());
			canvas.drawText(text, x, overlay.getY(), paint);
			canvas.restore();
		}
	}
	
	/**
	 * Scales to exactly newWidth by newHeight, stretching if the aspect ratio differs; height
	 * comes before width in the parameters. Example: 200x100 to height 50 and width 400 uses
	 * scales 2.0 and 0.5.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width  = bm.getWidth();
		int height = bm.getHeight();
		float scaleW = ((float) newWidth) / width;
		float scaleH = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleW, scaleH);
		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * Scales the image in fileName to exactly width by height and writes it back to the same path
	 * as PNG, whatever its original format. Decode failures throw; write failures are logged.
	 */
	public static void resizeImage(String fileName, int width, int height)
	{
		Bitmap bitmap;
		Bitmap newBitmap;
		bitmap = BitmapFactory.decodeFile(fileName);
		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();
		
		int targetWidth = width;
	    int targetHeight = height; 
		float scaleW = ((float) targetWidth) / sourceWidth;
	    float scaleH = ((float) targetHeight) / sourceHeight;
	    // Create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // Resize the bit map
	    matrix.postScale(scaleW, scaleH);
		// Create a new bitmap from old bitmap with the matrix - our new size matrix.
	    newBitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
		
		Canvas canvas = new Canvas(newBitmap);
		Rect   rect = new Rect(0,0,targetWidth,targetHeight);
		canvas.drawBitmap(bitmap, null, rect, null);
		
		bitmap.recycle();
	    try {
	    	OutputStream out = new FileOutputStream(fileName);
    	    newBitmap.compress(CompressFormat.PNG, 100, out);
    	    out.close();
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
			return;
		}
	    newBitmap.recycle();
		return;
	}
	
	/**
	 * Composes images onto a blank width by height canvas. Each is decoded at its file's own pixel
	 * size, resized if needed, and drawn into its x, y box. Overlays are added last and the result
	 * is written as JPEG. Returns true only when the file was written; exceptions are logged and
	 * give false.
	 */
	public static boolean storeImage(Context context, String outputFn, int width, int height, ArrayList<ImageDrawInfo> imagesForDraw, ArrayList<DataOverlay> dataOverlays)
	{
        boolean ok = false;
		try {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			
			// Do not scale the image
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			
			for(ImageDrawInfo imageForDraw : imagesForDraw) {
				Bitmap image = BitmapFactory.decodeFile(imageForDraw.getFileName(), options);
				// An undecodable file is reported to the console and as a toast, then skipped, so
				// the other images still draw.
				if(image==null) {
					RalrotiaLog.Log(context, "storeImage", "Invalid image: "+imageForDraw.getFileName() ,RalrotiaLog.LOG_CONSOLE + RalrotiaLog.LOG_TOAST);
					continue;
				}
				
				// Resize images whose decoded size differs from the requested size
				if(image.getHeight() != imageForDraw.getHeight() ||
				   image.getWidth()  != imageForDraw.getWidth()) {
					image = getResizedBitmap(image, imageForDraw.getHeight(), imageForDraw.getWidth());
				}
				
				// Example: x 100, y 50, width 300 and height 200 give the box (100,50,400,250).
				Rect imageDstRect = new Rect(imageForDraw.getX(), imageForDraw.getY(), 
							     imageForDraw.getX()+imageForDraw.getWidth(),
							     imageForDraw.getY()+imageForDraw.getHeight());
				
				canvas.drawBitmap(image, null, imageDstRect, paint);
				image.recycle();
			}
			
			// Draw any data overlays
			addDataOverlays(bitmap, dataOverlays);
			
	    	OutputStream out = new FileOutputStream(outputFn);
    	    bitmap.compress(CompressFormat.JPEG, 100, out);
    	    out.close();
    	    bitmap.recycle();
    	    System.gc();
    	    ok = true;
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
		}
		return ok;
	}

	/**
	 * Variant whose canvas keeps the photo's own size, with width and height swapped for
	 * portraits. A 600x800 photo is drawn into 800x600 with its layers turned 270 degrees, then
	 * turned 90 degrees back to 600x800. The preview covers the whole canvas, and overlays
	 * matching createPDF are drawn in serif at their raw positions.
	 */
	public static boolean storeImage(String outputFn, String backgroundFn, String previewFn, 
			Rect srcRect, Rect destRect, float factorX, float factorY, int effect, float threshold, int createPDF, DataOverlays dataOverlays)
	{
Log.i(TAG, "storeImage: photoZoomFactorX="+factorX);
Log.i(TAG, "storeImage: photoZoomFactorY="+factorY);
		try {
			Bitmap mainBitmap = BitmapFactory.decodeFile(outputFn).copy(Bitmap.Config.ARGB_8888, true);
			Bitmap transparent;
			if (threshold > 0) {
				transparent = BitmapUtils.createTransparent(mainBitmap, threshold);
			}
			else {
				transparent = mainBitmap;
			}
			int width  = transparent.getWidth();
			int height = transparent.getHeight();
			Bitmap bitmap;
			Canvas canvas;
			Rect   canvasRect;
			if(height>width){
				bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				canvasRect = new Rect(0,0,height,width);
			}
			else{
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				canvasRect = new Rect(0,0,width,height);
			}
			Paint paintGray = null;
			Paint paintTransparent = null;
			if(EFFECT_GRAY_SCALE==effect){
				paintGray = getGrayScalePaint();
				paintTransparent = paintGray;
			}
			else if(EFFECT_GRAY_SCALE_PHOTO==effect){
				paintGray = getGrayScalePaint();
			}
			
        	if(backgroundFn!=null) {
				Bitmap background = BitmapFactory.decodeFile(backgroundFn);
				if(height>width){
					Matrix matrix	= new Matrix();
			        matrix.postRotate(270);
			        background		= Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);
	            }
				canvas.drawBitmap(background, null, canvasRect, paintTransparent);
				background.recycle();
			}
			// Only factorX decides whether to zoom; destRect is scaled by factorX and factorY, and
			// the results are cut off to ints.
			if(1.0!=factorX){
				float l = (float) destRect.left   * factorX;
				float t = (float) destRect.top    * factorY;
				float r = (float) destRect.right  * factorX;
				float b = (float) destRect.bottom * factorY;
				Rect preview = new Rect();
				preview.left 	= (int)l;
				preview.top 	= (int)t;
				preview.right 	= (int)r;
				preview.bottom 	= (int)b;
			    if(height>width){
			    	Matrix matrix	= new Matrix();
			        matrix.postRotate(270);
			        transparent		= Bitmap.createBitmap(transparent, 0, 0, transparent.getWidth(), transparent.getHeight(), matrix, true);
			    }
				canvas.drawBitmap(transparent, srcRect, preview, paintGray);
			}
			else{
				if(height>width){
					Matrix matrix	= new Matrix();
			        matrix.postRotate(270);
			        transparent		= Bitmap.createBitmap(transparent, 0, 0, transparent.getWidth(), transparent.getHeight(), matrix, true);
				}
				canvas.drawBitmap(transparent, null, canvasRect, paintGray);
			}
			transparent.recycle();
			
			if(previewFn!=null) {
				Bitmap preview = BitmapFactory.decodeFile(previewFn);
				if(height>width){
					Matrix matrix	= new Matrix();
			        matrix.postRotate(270);
			        preview			= Bitmap.createBitmap(preview, 0, 0, preview.getWidth(), preview.getHeight(), matrix, true);
				}
				canvas.drawBitmap(preview, null, canvasRect, paintTransparent);
				preview.recycle();
			}
        	
			// Undoes the landscape drawing for portraits before the overlays are placed.
			if(height>width){
				Matrix matrix	= new Matrix();
		        matrix.postRotate(90);
			    bitmap			= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			
		    if(dataOverlays!=null){
				ArrayList<DataOverlay> overlays = dataOverlays.getOverlays();
				if(overlays.size()>0){
					canvas = new Canvas(bitmap);
					for(int i=0;i<overlays.size();i++){
						DataOverlay overlay = overlays.get(i);
				        if(createPDF==overlay.getOverlayId()){
			        		Paint paint = new Paint();
			        		paint.setColor(overlay.getColor());
							paint.setTextSize(overlay.getFontSize());
							paint.setTypeface(Typeface.SERIF);
							canvas.drawText(overlay.getText(), overlay.getX(), overlay.getY(), paint);
				        }
					}
				}
			}
			
	    	OutputStream out = new FileOutputStream(outputFn);
    	    bitmap.compress(CompressFormat.JPEG, 100, out);
    	    out.close();
    	    bitmap.recycle();
    	    System.gc();
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
		}
		return false;
	}

	/**
	 * chromaThreshold is passed to mergeBitmaps. Output size follows the image read
	 * from outputFn, and that file is overwritten.
	 */
	public static boolean storeImage2(String outputFn, String backgroundFn, String previewFn, float chromaThreshold)
	{
		try {
			Bitmap mainBitmap = BitmapFactory.decodeFile(outputFn);
			
			int width  = mainBitmap.getWidth();
			int height = mainBitmap.getHeight();
			// The output canvas takes the photo's size; the background and preview are stretched
			// to it.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Rect   rect = new Rect(0,0,width,height);
			if(backgroundFn!=null) {
				// Copied to a mutable ARGB_8888 bitmap because mergeBitmaps writes the blend into
				// it with setPixels.
				Bitmap background = BitmapFactory.decodeFile(backgroundFn).copy(Bitmap.Config.ARGB_8888, true);
				mergeBitmaps(background, mainBitmap, chromaThreshold);
				canvas.drawBitmap(background, null, rect, null);
				background.recycle();
			}
			mainBitmap.recycle();

			if(previewFn!=null) {
				Bitmap preview = BitmapFactory.decodeFile(previewFn);
				canvas.drawBitmap(preview, null, rect, null);
				preview.recycle();
			}
			
	    	OutputStream out = new FileOutputStream(outputFn);
    	    bitmap.compress(CompressFormat.JPEG, 100, out);
    	    out.close();
    	    bitmap.recycle();
    	    System.gc();
	    } catch (Exception e) {
			Log.e (TAG, e.toString());
		}
		return false;
	}
	
	
	/**
	 * Blends the foreground into the background in place, pixel by pixel, by hue distance from the
	 * foreground's corner hue. The weight r = min(|hue - cornerHue| / chromaThreshold, 1) goes to
	 * the foreground and 1 - r to the background. The background must be mutable and at least as
	 * large as the foreground, and every result pixel has alpha 255. Example: a threshold of 27
	 * and a distance of 13.5 give r 0.5, an even mix; a distance of 27 or more keeps the
	 * foreground pixel.
	 */
	public static void mergeBitmaps(Bitmap background, Bitmap foreground, float chromaThreshold)
	{
		int width  = foreground.getWidth();
		int height = foreground.getHeight();
		float averageHue = computeBackgroundHue(foreground);

		int [] fpixels = new int[width*height];
		foreground.getPixels(fpixels, 0, width, 0, 0, width, height);
		int [] bpixels = new int[width*height];
		background.getPixels(bpixels, 0, width, 0, 0, width, height);
		for (int i=0; i<fpixels.length; i++) 
	    {  
			// Both pixels unpack as blue, green and red from the low bytes up, and alpha is
			// dropped.
			int dpixel = bpixels[i];
			int dblue  = (dpixel & 0x0000ff); dpixel = dpixel >>> 8;
			int dgreen = (dpixel & 0x0000ff); dpixel = dpixel >>> 8;
			int dred   = (dpixel & 0x0000ff); dpixel = dpixel >>> 8;

	    	int fpixel = fpixels[i];  
           	int fblue  = (fpixel & 0x0000ff); fpixel = fpixel >>> 8;
            int fgreen = (fpixel & 0x0000ff); fpixel = fpixel >>> 8;
            int fred   = (fpixel & 0x0000ff); fpixel = fpixel >>> 8;
            float[] hsv = new float[3];
            Color.RGBToHSV(fred, fgreen, fblue, hsv);
            float r = Math.abs(hsv[0]-averageHue) / chromaThreshold;
            r = Math.min(r, 1.0f);
            float l = (float) 1.0 - r;
        	// Blend foreground over background by its hue distance from the background hue
            int red = (int)(r*fred + l*dred);
            int green = (int)(r*fgreen + l*dgreen);
            int blue = (int)(r*fblue + l*dblue);
        	bpixels[i] = Color.argb(255, red, green, blue);
	    }  
	  	background.setPixels(bpixels, 0, width, 0, 0, width, height);
	}
	
	/**
	 * Decodes at one eighth size to save memory, since only the aspect matters; EXIF orientation
	 * is not consulted. Returns LANDSCAPE only when the image is strictly wider than it is tall. A
	 * failed decode throws.
	 */
	public static int getImageOrientation(String fileName)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();
		bitmap.recycle();
		if(width>height){
			return (LANDSCAPE);
		}
		else{
			return (PORTRAIT);				
		}
	}
	
	/**
	 * Chroma-keys the image on disk. It decodes it as mutable and downsampled by scale (2 halves
	 * each side), then clears pixels within 27 degrees of the corner hue. It writes PNG over the
	 * same file, keeping the transparency.
	 */
	public static void saveTransparent(String fileName, int scale)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
		bitmap = createTransparent2(bitmap, 27.0f);
		
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2);
		Rect   rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		canvas.drawBitmap(bitmap, null, rect, null);
		
		bitmap.recycle();
	    try {
	    	OutputStream out = new FileOutputStream(fileName);
	    	bitmap2.compress(CompressFormat.PNG, 100, out);
	    	out.close();
	    } catch (Exception e) {
	    	Log.e (TAG, e.toString());
	    	return;
	    }
	    bitmap2.recycle();
	}
	
}
