/*
 * Shrinks and re-encodes images. compressImage reads the EXIF rotation from imagePath and decodes
 * image at a reduced power-of-two sample size through decodeSampledBitmap and
 * calculateInSampleSize. It turns the bitmap upright with rotateBitmap and writes it in the given
 * format and quality to dirPath.
 */
package com.galvenex.xyzw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageUtils {
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 1000x1000 request has halves 2000 and 1500. The loop
        // doubles the size to 2, then stops because 1500/2 is below 1000. Decoding therefore
        // yields about 2000x1500, still at least the requested size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 图片压缩
     *
     * @param imagePath 原始图片的路径,用于读取旋转角度
     * @param image     原始图片的位置
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param format    图片的压缩格式,一般png,jpg
     * @param quality   图片压缩率
     * @param dirPath   输出图片的路径
     * @return 返回压缩后的file文件
     */
    static File compressImage(String imagePath, File image, int maxWidth, int maxHeight, Bitmap.CompressFormat format, int quality, String dirPath) throws IOException {
        // The rotation comes from imagePath, not image, so both must refer to the same picture for
        // the output to be upright.
        int angle = readExifRotation(imagePath);
        FileOutputStream fos = null;
        try {
            // FileOutputStream cannot create missing directories, so the parent of dirPath is
            // created first.
            File parent = new File(dirPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The output file is opened before decoding, so a decode failure that throws below
            // leaves an empty file at dirPath.
            fos = new FileOutputStream(dirPath);
            Bitmap compressedBitmap = decodeSampledBitmap(image, maxWidth, maxHeight);
            if (compressedBitmap == null) {
                throw new IOException("Unable to decode image: " + image.getAbsolutePath());
            }
            compressedBitmap = rotateBitmap(angle, compressedBitmap);
            compressedBitmap.compress(format, quality, fos);
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        return new File(dirPath);
    }

    static Bitmap decodeSampledBitmap(File image, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels. The second
        // pass decodes using the sample size computed from them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        //因为生成默认位图时的色彩类型很大，所以内存不足
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(image.getAbsolutePath(), options);
    }

    /*
     * 读取图片的旋转的角度
     * @param imgpath 图片绝对路径
     * @return 图片的旋转角度
     */
    public static int readExifRotation(String imgpath) {

        int degree = 0;

        try {
            ExifInterface exifinter = new ExifInterface(imgpath);
            int ori = exifinter.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to an angle. Any other orientation value, a
            // missing tag or a read error gives 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 根据图片的旋转角度调整
     *
     * @param degree 图片旋转的角度
     * @param bitmap 需要旋转的图片
     * @return 返回旋转后的bitmap
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap retVal = null;

        try {
            retVal = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }

        // If rotation ran out of memory, the unrotated bitmap is returned. The input is recycled
        // only when a new bitmap replaced it, so callers must use the returned bitmap, not the
        // argument.
        if (retVal == null) {
            retVal = bitmap;
        }

        if (bitmap != retVal) {
            bitmap.recycle();
        }

        return retVal;
    }
}
