/*
 * Base for image cache settings: fixed defaults of 70 KB thumbnails, 480 by 800 large images and a
 * 3 MB HTTP cache in an http directory, plus accessors subclasses supply for the root path, the
 * cache-type directory map and image sizes.
 */
package com.obvalin.teatalk.cache.image;

import java.util.Map;

public abstract class AbsImageParamsConfig {
	// 默认的最大缩略图大小（Byte）
	public static final int DEFAULT_MAX_THUMBNAIL_BYTES = 70 * 1024;

	// 默认大头像的宽度
	public static final int DEFAULT_MAX_IMAGE_WIDTH = 480;

	// 默认大头像的高度
	public static final int DEFAULT_MAX_IMAGE_HEIGHT = 800;

	// 默认的HTTP缓存目录
	public static final String DEFAULT_HTTP_CACHE_DIR = "http";

	// 默认的HTTP缓存大小
	public static final int DEFAULT_HTTP_CACHE_SIZE = 3 * 1024 * 1024; // 3M

	public abstract String getCacheRootPath();

	public abstract Map<Integer, String> getDirMap();

	/**
	 * 获得大图高度
	 */
	public abstract int getImageHeight();

	/**
	 * 获得大图宽度
	 */
	public abstract int getImageWidth();

	/**
	 * 获得当前缩略图的最大字节数
	 */
	public abstract int getThumbnailMaxBytes();

	/**
	 * 设置大图高度
	 */
	public abstract void setImageHeight(int height);

	/**
	 * 设置大图宽度
	 */
	public abstract void setImageWidth(int width);
}
