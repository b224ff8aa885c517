/*
 * Static Android helpers that decode images from files, content Uris or byte arrays with
 * downsampling, reshape bitmaps (center crop, rotation, rounded corners) and encode the results as
 * JPEG byte arrays. Most loaders decode twice: a bounds-only pass reads the dimensions, then a
 * real decode uses an inSampleSize derived from them. Many helpers recycle the bitmap they are
 * given, so a caller must not touch an input bitmap after handing it to toJpegBytes, rotateBitmap,
 * rotateBitmapCentered, or scaleCenterCrop with recycleSource set. The two loadCompressedBytes
 * variants lock on the class, so only one call of either runs at a time.
 */
package app.bitmaps;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no fields; all state lives in the bitmaps, options and streams passed between the static
 * methods.
 */
public class BitmapUtils {

    /**
     * Returns null for a null bitmap; otherwise encodes it at the given quality and recycles it,
     * so the caller's bitmap is unusable afterwards. makeThumbnailBytes depends on this and skips
     * its own recycle when it finds the bitmap already recycled.
     */
    public static byte[] toJpegBytes(Bitmap bitmap, int jpegQuality) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream);
        bitmap.recycle();
        return stream.toByteArray();
    }

    /**
     * Decodes a file so that neither side exceeds maxX or maxY after power-of-two sampling. Any
     * exception is printed and gives null. If the file can't be read, the bounds pass leaves
     * negative sizes, the loop stops at scale 1, and the second decode returns null.
     */
    public static Bitmap decodeFileScaled(Context context, String path, int maxX, int maxY) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(path, bounds);
            int width = bounds.outWidth;
            int height = bounds.outHeight;
            int scale = 1;
            // Doubles until both sides fit. For example, 4000x3000 with limits 1024x768 goes 1, 2,
            // 4, and at 4 the sides are 1000x750, so the decoded bitmap is about 1000x750.
            while (width / scale > maxX || height / scale > maxY)
                scale *= 2;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Options filled by a bounds-only decode (outWidth, outHeight and so on), not a
     * bitmap. It tries the content resolver first. Only FileNotFoundException triggers the path
     * fallback; other exceptions reach the caller. It returns null when no path can be found or
     * the fallback file can't be opened.
     */
    public static BitmapFactory.Options decodeBounds(Context context, Uri imageUri) {
        InputStream inputStream = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            try {
                inputStream = context.getContentResolver().openInputStream(imageUri);
                bounds.inJustDecodeBounds = true;
                bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeStream(inputStream, null, bounds);
                return bounds;
            } catch (FileNotFoundException e) {
                // When the content resolver cannot open the Uri, take a path from the data column of
                // the query, or else from the Uri text.
                try {
                    // A cursor with no rows or no DATA column yields a null path, which ends in
                    // the null return below.
                    Cursor cursor = context.getContentResolver().query(imageUri, null, null, null, null);
                    String imgPath;
                    if (cursor != null) {
                        int dataIndex = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
                        imgPath = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                        cursor.close();
                    } else {
                        imgPath = imageUri.toString();
                        if (imgPath.indexOf("file:///mnt") > -1) {
                            imgPath = imgPath.substring(11);
                        } else if (imgPath.indexOf("file://") > -1) {
                            imgPath = imgPath.substring(7);
                        }
                    }
                    if (imgPath != null) {
                        InputStream fis = null;
                        try {
                            fis = new FileInputStream(new File(imgPath));
                            // The same Options object is reused, so its bounds-only flags are set
                            // again before the file decode.
                            bounds.inJustDecodeBounds = true;
                            bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            BitmapFactory.decodeStream(fis, null, bounds);
                            return bounds;
                        } catch (FileNotFoundException e2) {
                            e2.printStackTrace();
                        } finally {
                            if (fis != null)
                                try {
                                    fis.close();
                                } catch (IOException e2) {
                                }
                        }
                    }
                    // Reached when no path was found or the file could not be opened; it prints
                    // the resolver's original exception.
                    e.printStackTrace();
                    return null;
                } finally {
                    if (inputStream != null)
                        try {
                            inputStream.close();
                        } catch (IOException e2) {
                        }
                }
            }
        } finally {
            // This outer finally is what closes the resolver stream on the success return of the
            // first attempt.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
        }
    }

    /**
     * Produces a newWidth x newHeight bitmap through applyMatrixCrop. For example, a 1000x2000
     * source with a 200x200 target is scaled by 200/1000 = 0.2 to 200x400, then cropped from
     * (0,100). The source is recycled only when asked and when a different bitmap came back,
     * because Bitmap.createBitmap may return its input unchanged.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight, boolean recycleSource) {
        if (source == null)
            return null;

        float factor;
        if (source.getWidth() < source.getHeight()) {
            factor = (float) newWidth / (float) source.getWidth();
        } else {
            factor = (float) newHeight / (float) source.getHeight();
        }

        // Compute the scaling matrix.
        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor);

        Bitmap result = applyMatrixCrop(matrix, source, newWidth, newHeight, false);
        if (recycleSource && result != source)
            source.recycle();
        return result;
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha. The purgeable
     * and input-shareable flags are deprecated and ignored by newer platform releases.
     */
    public static Options createLowMemoryOptions() {
        Options opts = new Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return opts;
    }

    /**
     * Encodes the image as JPEG at quality 70, resized so its pixel count, not its byte size, is
     * close to capacity (800000 when 0 is passed). Every failure, including a null decode that
     * later throws NullPointerException, is printed and gives null. Errors such as
     * OutOfMemoryError are not Exceptions and propagate.
     */
    public static byte[] loadCompressedBytes(Context context, Uri imageUri, int capacity) {
        synchronized (BitmapUtils.class) {
            if (capacity == 0)
                capacity = 800000;
            double MEGABYTE = capacity;
            InputStream inputStream = null;
            ByteArrayOutputStream stream = null;
            try {
                // make sure the Uri is scheme based
                String filePath = imageUri.toString();
                // A string without "://" after its first character is taken as a plain file path.
                // For example, "/sdcard/a.jpg" becomes a file Uri so the content resolver can open
                // it.
                if (filePath.indexOf("://") <= 0) {
                    imageUri = Uri.fromFile(new File(filePath));
                }
                // get the image size
                inputStream = context.getContentResolver().openInputStream(imageUri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, opts);
                // The bounds pass consumed the stream, so it is closed here and the Uri is opened
                // again for the real decode.
                inputStream.close();
                // scale to the desired size
                int scale = 1;
                // Finds the smallest integer scale with width*height/scale² ≤ capacity. For
                // example, 4000x3000 (12,000,000 px) with capacity 800000 gives 3M at 2, 1.33M at
                // 3, and 750000 at 4, so scale ends at 4.
                double bestSize = (opts.outHeight * opts.outWidth) * (1 / Math.pow(scale, 2));
                while (bestSize > MEGABYTE) {
                    scale++;
                    bestSize = (opts.outHeight * opts.outWidth) * (1 / Math.pow(scale, 2));
                }
                // decode and resize
                inputStream = context.getContentResolver().openInputStream(imageUri);
                Bitmap altered;
                // Scale 1 means the image already fits, and the else branch encodes it at full
                // size.
                if (scale > 1) {
                    // Stepping back one keeps the sampled decode larger than the target, so the
                    // exact resize below only shrinks. The decoder rounds a sample size that isn't
                    // a power of two down, so 3 decodes the 4000x3000 example at 2000x1500.
                    scale--;
                    // scale to max possible inSampleSize that still yields an image
                    // larger than target
                    opts = new BitmapFactory.Options();
                    opts.inSampleSize = scale;
                    Bitmap scaled = BitmapFactory.decodeStream(inputStream, null, opts);
                    int height = scaled.getHeight();
                    int width = scaled.getWidth();
                    // Solving x*y = capacity with x/y = width/height gives y =
                    // sqrt(capacity/(width/height)). For 2000x1500, y = sqrt(600000) ≈ 774.6 and x
                    // ≈ 1032.8, so the bitmap is 1032x774 (798,768 px).
                    double y = Math.sqrt(MEGABYTE / (((double) width) / height));
                    double x = (y / height) * width;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(scaled, (int) x, (int) y, true);
                    stream = new ByteArrayOutputStream();
                    scaledBitmap.compress(CompressFormat.JPEG, 70, stream);
                    scaledBitmap.recycle();
                    byte[] resized = stream.toByteArray();
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stream = null;
                    // Only asks the VM to collect the large decoded bitmaps; it is not required
                    // for the result.
                    System.gc();
                    inputStream.close();
                    return resized;
                } else {
                    opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    altered = BitmapFactory.decodeStream(inputStream, null, opts);
                    stream = new ByteArrayOutputStream();
                    altered.compress(CompressFormat.JPEG, 70, stream);
                    altered.recycle();
                    System.gc();
                    inputStream.close();
                    return stream.toByteArray();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Same sizing as loadCompressedBytes, but the downscaled bitmap is rotated by rotate degrees
     * about its center before encoding, and 0 skips the rotation. A rotation of 90 or 270 swaps
     * width and height, so the pixel count stays near capacity. Other angles enlarge the bounding
     * box, so the result holds more pixels.
     */
    public static byte[] loadCompressedBytesRotated(Context context, Uri imageUri, int capacity, int rotate) {
        synchronized (BitmapUtils.class) {
            if (capacity == 0)
                capacity = 800000;
            double MEGABYTE = capacity;

            InputStream inputStream = null;
            ByteArrayOutputStream stream = null;
            try {
                // make sure the Uri is scheme based
                String filePath = imageUri.toString();
                if (filePath.indexOf("://") <= 0) {
                    imageUri = Uri.fromFile(new File(filePath));
                }
                // get the image size
                inputStream = context.getContentResolver().openInputStream(imageUri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, opts);
                inputStream.close();
                // scale to the desired size
                int scale = 1;
                double bestSize = (opts.outHeight * opts.outWidth) * (1 / Math.pow(scale, 2));
                while (bestSize > MEGABYTE) {
                    scale++;
                    bestSize = (opts.outHeight * opts.outWidth) * (1 / Math.pow(scale, 2));
                }
                // decode and resize
                inputStream = context.getContentResolver().openInputStream(imageUri);
                Bitmap altered;
                if (scale > 1) {
                    scale--;
                    // scale to max possible inSampleSize that still yields an image
                    // larger than target
                    opts = new BitmapFactory.Options();
                    opts.inSampleSize = scale;
                    Bitmap scaled = BitmapFactory.decodeStream(inputStream, null, opts);
                    int height = scaled.getHeight();
                    int width = scaled.getWidth();
                    double x;
                    double y;
                    y = Math.sqrt(MEGABYTE / (((double) width) / height));
                    x = (y / height) * width;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(scaled, (int) x, (int) y, true);
                    // Rotating after the downscale keeps the rotation working on roughly capacity
                    // pixels rather than the full image. On OutOfMemoryError the unrotated bitmap
                    // comes back and is still encoded.
                    scaledBitmap = rotateBitmapCentered(scaledBitmap, rotate);
                    stream = new ByteArrayOutputStream();
                    scaledBitmap.compress(CompressFormat.JPEG, 70, stream);
                    scaledBitmap.recycle();
                    byte[] resized = stream.toByteArray();
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stream = null;
                    System.gc();
                    inputStream.close();
                    return resized;
                } else {
                    opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    // If the decode returns null, either the rotation or compress throws
                    // NullPointerException, which the generic catch turns into null.
                    altered = rotateBitmapCentered(BitmapFactory.decodeStream(inputStream, null, opts), rotate);
                    stream = new ByteArrayOutputStream();
                    altered.compress(CompressFormat.JPEG, 70, stream);
                    altered.recycle();
                    System.gc();
                    inputStream.close();
                    return stream.toByteArray();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * maxSize is the pixel budget passed as capacity, so 0 selects 800000. A plain path is wrapped
     * with Uri.fromFile here, so it reaches loadCompressedBytes already carrying a scheme.
     */
    public static byte[] loadCompressedBytesFromPath(Context context, String absolutePath,
                                                     int maxSize) {
        // content and file Uris are used as they are, anything else is taken as a file path
        return loadCompressedBytes(context,
                "content".equals(Uri.parse(absolutePath).getScheme()) ? Uri.parse(absolutePath)
                        : "file".equals(Uri.parse(absolutePath).getScheme()) ? Uri.parse(absolutePath)
                        : Uri.fromFile(new File(absolutePath)), maxSize);
    }

    /**
     * Like loadCompressedBytesFromPath, with rotate in degrees forwarded for the centered
     * rotation.
     */
    public static byte[] loadCompressedBytesRotatedFromPath(Context context, String absolutePath,
                                                            int maxSize, int rotate) {
        // content and file Uris are used as they are, anything else is taken as a file path
        return loadCompressedBytesRotated(context,
                "content".equals(Uri.parse(absolutePath).getScheme()) ? Uri.parse(absolutePath)
                        : "file".equals(Uri.parse(absolutePath).getScheme()) ? Uri.parse(absolutePath)
                        : Uri.fromFile(new File(absolutePath)), maxSize,
                rotate);
    }

    /**
     * Decodes at full resolution in RGB_565 with no sampling. Exceptions are printed and give
     * null; errors such as OutOfMemoryError propagate.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                return BitmapFactory.decodeStream(inputStream, null,
                        createLowMemoryOptions());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ix) {
                    ix.printStackTrace();
                }
        }
    }

    /**
     * Chains compressSampledBytes (power-of-two fit to width x height, JPEG at quality),
     * decodeByteArraySampled (RGB_565, sampled again above 250000 bytes), rotateBitmap, and
     * toJpegBytes at quality 100. A null from any step ends in a NullPointerException at the last
     * isRecycled check, which the catch turns into null.
     */
    public static byte[] makeThumbnailBytes(Context context, String imagePath, int width,
                                            int height, boolean fixedAspectRatio, int quality,
                                            int rotation) {

        try {
            // The path string is parsed as a Uri; compressSampledBytes falls back to reading the
            // Uri text as a file path when the resolver can't decode it.
            byte[] b = compressSampledBytes(context, Uri.parse(imagePath), quality, width, height);
            Bitmap bitmap = decodeByteArraySampled(b);
            Bitmap rotated = rotateBitmap(rotation, bitmap);
            // rotateBitmap already recycles its input when it makes a new bitmap, so this check
            // avoids a second recycle.
            if (bitmap != rotated && !bitmap.isRecycled())
                bitmap.recycle();
            byte[] finalBytes = toJpegBytes(rotated, 100);
            // toJpegBytes recycles rotated on success, so this branch normally does nothing.
            if (!rotated.isRecycled())
                rotated.recycle();
            return finalBytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the bounds through decodeBounds, picks a power-of-two sample size that fits maxWidth x
     * maxHeight, and JPEG-encodes the decode at quality. It tries the content resolver first and
     * then a FileInputStream on the Uri text. If both fail it returns null.
     */
    public static byte[] compressSampledBytes(Context context, Uri imageUri, int quality, int maxWidth, int maxHeight) {

        InputStream inputStream = null;
        try {
            BitmapFactory.Options opts = decodeBounds(context, imageUri);
            if (opts == null)
                return null;

            int ww = opts.outWidth;
            int hh = opts.outHeight;

            int scale = 1;

            // For example, 3000x2000 with limits 800x600 doubles 1, 2, 4, and at 4 the sides are
            // 750x500, which fit.
            while (ww / scale > maxWidth || hh / scale > maxHeight) {
                scale *= 2;
            }

            opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;

            try {
                inputStream = context.getContentResolver().openInputStream(imageUri);
                Bitmap scaled = BitmapFactory.decodeStream(inputStream, null, opts);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaled.compress(CompressFormat.JPEG, quality, stream);
                if (!scaled.isRecycled())
                    scaled.recycle();
                return stream.toByteArray();
            } catch (Exception idk) {
            }
            // The stream is closed before the variable is reused for the fallback, because the
            // variable is overwritten and could not be closed later.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // fall back to reading the Uri text as a file path
            try {
                // Only works when the Uri text is itself a plain path, since a scheme prefix makes
                // the file name invalid.
                inputStream = new FileInputStream(new File(imageUri.toString()));
                Bitmap scaled = BitmapFactory.decodeStream(inputStream, null, opts);
                if (scaled == null)
                    return null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaled.compress(CompressFormat.JPEG, quality, stream);
                if (!scaled.isRecycled())
                    scaled.recycle();
                return stream.toByteArray();
            } catch (Exception ix) {
                ix.printStackTrace();
            }
            return null;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with transparent rounded corners of the
     * given radius; the input is not recycled. An opaque rounded rectangle is drawn as a mask,
     * then SRC_IN keeps the source pixels only where the mask has alpha.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps the area outside the rounded corners at alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Reset drops the mask color and anti-aliasing, so the bitmap draw uses only the transfer
        // mode set next.
        paint.reset();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;

    }

    /**
     * <b>Decode ByteArray Sampled</b>
     * <p>
     * Decodes a JPEG/PNG byte array as RGB_565, returning null for null or
     * zero length input.
     * </p>
     * <p>
     * Arrays larger than 250000 bytes are decoded with a sample size derived
     * from their length.
     * </p>
     *
     * @param fileData
     * @return Bitmap. Catches null vars and zero length byte arrays.
     */
    public static Bitmap decodeByteArraySampled(byte[] fileData) {
        if (fileData == null || fileData.length == 0) {
            return null;
        }
        Options imgOptions = new Options();
        imgOptions.inPurgeable = true;
        imgOptions.inInputShareable = true;
        imgOptions.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
        Bitmap thumbnail = null;
        long fileSize = fileData.length;
        if (fileSize > 250000L) {
            // fileSize/250000L is integer division done before sqrt. For example, 1,200,000 bytes
            // gives 4, sqrt 2, sample 2; 600,000 gives 2, sqrt ≈1.41, ceil 2; 2,500,000 gives 10,
            // sqrt ≈3.16, ceil 4.
            double quality = Math.sqrt(fileSize / 250000L);//image adjust depending on size
            int fq = (int) (long) Math.ceil(quality);//Round up to int
            imgOptions.inSampleSize = fq;
            // Only this branch catches exceptions; the small-input decode lets them propagate.
            // Undecodable data makes decodeByteArray return null rather than throw.
            try {
                thumbnail = BitmapFactory.decodeByteArray(fileData, 0, fileData.length,
                        imgOptions);
            } catch (Exception e) {
                // a failed decode leaves the result null
            }
        } else {
            thumbnail = BitmapFactory.decodeByteArray(fileData, 0, fileData.length, imgOptions);
        }
        return thumbnail;
    }

    /**
     * <b>Rotate Bitmap</b>
     * <p>
     * Rotates the given bitmap by the given degrees and recycles the source
     * when a new bitmap was created.
     * </p>
     *
     * @param rotation
     * @param bitmap
     * @return Bitmap. Rotated given Bitmap by given degrees via matrix mapping
     */
    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        // Returns null for null input. createBitmap shifts the rotated bounds back to the origin,
        // so rotating about (0,0) still yields the whole image. The input is recycled whenever a
        // different object, or null after a failed createBitmap, is returned.
        Bitmap rotated = null;
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            try {
                rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!bitmap.isRecycled())
                if (bitmap != rotated)
                    bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Returns the same bitmap untouched for rotation 0. Otherwise it returns a new rotated bitmap
     * and recycles the input. On OutOfMemoryError it returns the unrotated input, which is still
     * valid.
     */
    private static Bitmap rotateBitmapCentered(Bitmap bitmap, int rotation) {
        if (rotation == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        try {
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            bitmap.recycle();
            return bmp;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Crop mode runs when keepZoomLevel is set or the source is at least the target size on both
     * sides. It scales so the shorter relative side matches the target, then cuts the center out.
     * Centered mode, when the source is smaller on some side, draws the source's central window
     * unscaled into a transparent target-size bitmap. The values already in matrix are always
     * replaced by setScale or dropped.
     */
    public static Bitmap applyMatrixCrop(Matrix matrix, final Bitmap source, final int targetX,
                                         final int targetY, final boolean keepZoomLevel) {
        final int dX = source.getWidth() - targetX;
        final int dY = source.getHeight() - targetY;
        if (keepZoomLevel || dX >= 0 && dY >= 0) {
            // need crop
            final float bitmapRatio = ((float) source.getWidth() / source.getHeight());
            final float outputRatio = ((float) targetX / (float) targetY);
            if (bitmapRatio > outputRatio) {
                // The source is relatively wider, so its height is matched. For example, 1000x500
                // into 200x200 gives 0.4, a 400x200 bitmap, and a crop starting at x = 100.
                final float newScale = (float) targetY / source.getHeight();
                // Scales between 0.9 and 1.0 are skipped, and the slightly larger source is just
                // cropped. For example, 210x210 into 200x200 gives 0.952, so 5 px are cut from
                // each side.
                if (newScale < 0.9f || newScale > 1.0f)
                    matrix.setScale(newScale, newScale);
                else
                    matrix = null; // no need to scale
            } else {
                final float newScale = (float) targetX / source.getWidth();
                if (newScale < 0.9f || newScale > 1.0f)
                    matrix.setScale(newScale, newScale);
                else
                    matrix = null; // no need to scale
            }
            Bitmap scaled = matrix != null ? Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true) : source;
            int PaddingX = Math.max(0, scaled.getWidth() - targetX);
            int PaddingY = Math.max(0, scaled.getHeight() - targetY);
            final Bitmap cropped = Bitmap.createBitmap(scaled, PaddingX / 2, PaddingY / 2,
                    targetX, targetY);
            // Only the intermediate scaled bitmap is recycled; the caller's source is left to the
            // caller.
            if (scaled != source)
                scaled.recycle();
            return cropped;

        } else { // no need to crop, draw the source centered
            Bitmap finImage = Bitmap.createBitmap(targetX, targetY, Config.ARGB_8888);
            Canvas cv = new Canvas(finImage);

            // In centered mode, a side where the source is larger starts the source window half
            // the excess in; a side where it is smaller starts at 0.
            int padX = Math.max(0, dX / 2);
            int padY = Math.max(0, dY / 2);
            int srcX = Math.min(targetX, source.getWidth()) + padX;
            int srcY = Math.min(targetY, source.getHeight()) + padY;
            Rect src = new Rect(padX, padY, srcX, srcY);
            // The destination is centered in the target. For example, a 100x300 source into
            // 200x200 takes src (0,50)-(100,250) and draws it at dst (50,0)-(150,200), leaving
            // transparent bands on the left and right.
            padX = (targetX - src.width()) / 2;
            padY = (targetY - src.height()) / 2;
            srcX = targetX - (padX);
            srcY = targetY - (padY);
            Rect dst = new Rect(padX, padY, srcX, srcY);

            cv.drawBitmap(source, src, dst, null);

            return finImage;
        }

    }

}
