/*
 * Turns drawables and bitmaps into byte arrays or files, shrinking them either by integer
 * downscaling or by stepping JPEG quality down. drawableToBytes chains drawableToBitmap into
 * scaleAndCompressBitmap. The two URL methods load a bitmap with Glide, then hand it on a new
 * thread to compressToMaxSize or compressBitmapToFile, which share the same quality loop and
 * report through BytesCallback or FileCallback. Results of the URL methods come through callbacks,
 * not return values.
 */
package com.zalvelix.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BitmapUtils {

	/**
	 * Drawable转Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable with a bitmap returns that bitmap directly instead of drawing a new
		// one.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		Bitmap bitmap;
		// Drawables without intrinsic size, such as a plain color, are drawn into a 1x1 bitmap;
		// non-opaque ones get ARGB_8888 to keep alpha, opaque ones the smaller RGB_565.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		}

		Canvas canvas = new Canvas(bitmap);
		// Bounds must match the canvas, otherwise the drawable draws at whatever bounds it had
		// before.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Drawable转Bytes
	 */
	public static byte[] drawableToBytes(Drawable drawable, int inSampleSize, Bitmap.CompressFormat format) {
		return drawable == null ? null : scaleAndCompressBitmap(drawableToBitmap(drawable), inSampleSize, format);
	}

	/**
	 * 压缩图片大小
	 * Bitmap转byte[]
	 */
	public static byte[] scaleAndCompressBitmap(Bitmap bitmap, int inSampleSize, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		//缩放
		Bitmap newBM = Bitmap.createBitmap(bitmap.getWidth() / inSampleSize, bitmap.getHeight() / inSampleSize, Bitmap.Config.ARGB_8888);
		// The copy above is sized by integer division: 1000x750 with inSampleSize 4 becomes
		// 250x187; inSampleSize 0 throws ArithmeticException, and a side that rounds to 0 makes
		// createBitmap throw.
		Canvas canvas = new Canvas(newBM);
		canvas.drawBitmap(
				bitmap,
				null,
				new Rect(0, 0, bitmap.getWidth() / inSampleSize, bitmap.getHeight() / inSampleSize),
				null
		);
		// 压缩
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		newBM.compress(format, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 压缩图片
	 */
	public static void compressToMaxSize(Bitmap bitmap, int maxSize, BytesCallback callback) {
		ByteArrayOutputStream baos = null;
		try {
			// Null or zero-sized bitmaps fail at once, and onSuccess is not called.
			if (isInvalidBitmap(bitmap)) {
				callback.onFailure();
				return;
			}
			baos = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

			// 循环判断如果压缩后图片是否大于指定最大值,大于继续压缩
			while (baos.toByteArray().length > maxSize && quality > 10) {
				//重置baos即清空baos
				baos.reset();
				// Quality steps 100, 90, ... down to 10, at most nine retries; if the image still
				// exceeds maxSize at 10, that result is delivered through onSuccess anyway.
				quality -= 10;
				//质量压缩系数为quality,压缩到baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			callback.onSuccess(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure();
		} finally {
			IoUtils.closeQuietly(baos);
		}
	}

	/**
	 * 将网络图片压缩为指定最大值
	 *
	 */
	public static void compressUrlToBytes(String url, int maxSize, BytesCallback callback) {
		try {
			Glide.with(AppUtils.getApp())
					.asBitmap()
					.load(url).listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
							LogUtils.logError("compressByQuality onLoadFailed");
							callback.onFailure();
							// Returning false lets Glide go on with its own failure handling for
							// the target.
							return false;
						}

						@Override
						public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
							LogUtils.logError("compressByQuality onResourceReady");
							// Compression runs on a new thread, so onSuccess or onFailure from it
							// arrives there, not on Glide's callback thread.
							new Thread(() -> compressToMaxSize(resource,maxSize,callback)).start();
							return false;
						}
					})
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						}
					});
		} catch (Exception e) {
			// This catch covers only building and starting the request; load failures arrive
			// through onLoadFailed.
			e.printStackTrace();
			callback.onFailure();
		}
	}

	public interface BytesCallback {
		void onSuccess(byte[] bytes);

		void onFailure();
	}

	/**
	 * 将网络图片压缩为指定最大值
	 *
	 */
	public static void compressUrlToFile(String url, int maxSize, FileCallback callback) {
		try {
			Glide.with(AppUtils.getApp())
					.asBitmap()
					.load(url).listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
							LogUtils.logError("compressByQuality onLoadFailed");
							callback.failed();
							return false;
						}

						@Override
						public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
							LogUtils.logError("compressByQuality onResourceReady");
							new Thread(() -> compressBitmapToFile(url, resource,maxSize,callback)).start();
							return false;
						}
					})
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			callback.failed();
		}
	}

	/**
	 * 压缩图片
	 */
	public static void compressBitmapToFile(String url, Bitmap bitmap, int maxSize, FileCallback callback) {
		File file;
		File cacheDir = AppUtils.getApp().getExternalCacheDir();
		if (cacheDir == null) {
			callback.failed();
			return;
		}
		if (url == null) {
			// Without a URL the name is a timestamp to the second, so two calls in the same second
			// target the same file.
			SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
			sdf.applyPattern("yyyyMMddHHmmss");
			String date = sdf.format(new Date(System.currentTimeMillis()));
			file = new File(cacheDir.getPath(), date + ".jpeg");
		} else {
			// With a URL the name is cs_ plus the text after the last slash, e.g. .../img/a.png
			// gives cs_a.png; the bytes are JPEG whatever that extension says.
			file = new File(cacheDir.getPath(), "cs_" + url.substring(url.lastIndexOf("/") + 1));
		}
		FileOutputStream fos = null;
		try {
			if (isInvalidBitmap(bitmap)) {
				callback.failed();
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

			// 循环判断如果压缩后图片是否大于指定最大值,大于继续压缩
			while (baos.toByteArray().length > maxSize && quality > 10) {
				//重置baos即清空baos
				baos.reset();
				quality -= 10;
				//质量压缩系数为quality,压缩到baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			// An existing file makes this return false, which is ignored; FileOutputStream then
			// overwrites its content.
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			callback.success(file);
		} catch (Exception e) {
			e.printStackTrace();
			callback.failed();
		} finally {
			IoUtils.closeQuietly(fos);
		}
	}

	public interface FileCallback {
		void failed();

		void success(File file);
	}

	private static boolean isInvalidBitmap(Bitmap bitmap) {
		// Zero width or height counts as invalid, as does null.
		return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
	}
}
