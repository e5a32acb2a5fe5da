/*
 * Makes a smaller JPEG copy of a picture file in a temp folder. The quality given to the
 * constructor picks a decode sample size, and compressImage decodes the source at that size,
 * writes the result as JPEG at quality 80, then copies the source's EXIF orientation onto the
 * copy. The result is the copy's path, or null when the source is missing or any step fails.
 */
package com.pelsavio.safesync.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressor {
    private static final String TAG = ImageCompressor.class.getSimpleName();
    /**
     * Evaluated once at class load. Output files go to the app's temp folder on external storage,
     * which UploadCommand empties after each upload.
     */
    private static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.safesync4tmp/";

    /**
     * Only 1 and 2 shrink the image; 0 and every other value decode at full size.
     */
    private int quality;

    public ImageCompressor(int quality) {
        this.quality = quality;
    }

    /**
     * imageUri is treated as a plain file path by File, ExifInterface and decodeFile. The copy
     * keeps the source's file name, extension included, so a.png becomes storageDir plus a.png,
     * holding JPEG data.
     */
    public final String compressImage(String imageUri) {
        String filePath = null;
        File file = new File(imageUri);
        if (file.exists()) {
            // The output keeps the source file name in the temp folder, so no file of the user's
            // is overwritten.
            filePath = storageDir + file.getName();
            Log.d(TAG, "tempFile = " + filePath);
            
            int orientation = -1;
            try {
		        ExifInterface exif = new ExifInterface(imageUri);
		        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            } catch(Exception e) {
            	Log.e(TAG, e.toString());
            }
            
            try {
                // quality 0/1/2 maps to sample size 1/2/4
                int scale = 1;
                switch (quality) {
                    case 0:
                        scale = 1;
                        break;
                    case 1:
                        scale = 2;
                        break;
                    case 2:
                        scale = 4;
                        break;
                    default:
                        scale = 1;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Each dimension is divided by the sample size, so a 4000x3000 photo decodes to
                // 2000x1500 at quality 1 and to 1000x750 at quality 2, using a quarter or a
                // sixteenth of the memory.
                opts.inSampleSize = scale;
                Bitmap bitmap = BitmapFactory.decodeFile(imageUri, opts);
                if (bitmap != null) {
	                FileOutputStream fos = null;
	                try {
	                    new File(storageDir).mkdirs();
	                    fos = new FileOutputStream(filePath);
	                    // The JPEG quality is fixed at 80; the quality field changes only the
	                    // resolution.
	                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	                    fos.flush();
	                } finally {
	                    if (fos != null) {
	                        fos.close();
	                    }
	                }
                } else {
                    // Not an image the decoder can read: nothing is written, so null is returned.
                    return null;
                }

                try {
    	            // The orientation is written again because Bitmap.compress writes no EXIF. A
    	            // failure here is only logged, and the path is still returned.
    	            ExifInterface exif = new ExifInterface(filePath);
    	            if (orientation != -1) {
    	                exif.setAttribute(ExifInterface.TAG_ORIENTATION, ""+orientation);
    	                exif.saveAttributes();
    	            }
    	        } catch(Exception e) {
    	        	Log.e(TAG, e.toString());
    	        }

            } catch (Exception e) {
                Log.d(TAG, "compress error = " + e.toString());
                // Any failure while decoding or writing gives null, including when mkdirs does not
                // create the folder and the stream cannot open.
                filePath = null;
            }
        }
        return filePath;
    }

}
