/*
 * Holds one serializable image-text item: its title, links, date, order, display model, media type
 * and a thumbnail image that is referenced both by a remote id or URL and by a local file path.
 * isThumbReady is the only method that does more than get or set a field. It checks the file at
 * imagePath against the expected imageSize, so both fields must be set before the check means
 * anything.
 */
package com.dalnetix.cinclient.entity;

import com.dalnetix.util.CinHelper;

import java.io.File;
import java.io.Serializable;

public class ImageTextEntity implements Serializable {
	public static final int IMAGETEXT_TYPE_IMAGE = 1;
	public static final int IMAGETEXT_TYPE_VIDEO = 2;
	public static final int IMAGETEXT_TYPE_VOICE = 3;
	
	public static final int MODEL_TYPE_ONE = 1;
	public static final int MODEL_TYPE_TWO = 2;
	public static final int MODEL_TYPE_THREE = 3;
	
	private static final long serialVersionUID = 1L;
	
	private long orderId;		//图文顺序
	private String title;
	private String url;
	private long date;
	private String imagePath;
	private String imageId;
	private String imageUrl;
	private String description;
	private long model;			//指示图文展现方式
	private long imageSize;
	private long imagetextType;
	/**
	 * Starts at 0 and is read and written only through getThumbStatus and setThumbStatus, not
	 * through accessors named after the field.
	 */
	private long mImageStatus = 0;
	private String messageId;
	private String recommendTime;
	
	public long getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}
	
	public String getImageId() {
		return imageId;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public long getImageSize() {
		return imageSize;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getImagetextType() {
		return imagetextType;
	}

	public String getMessageId() {
		return messageId;
	}

	public long getModel() {
		return model;
	}

	public long getOrderId() {
		return orderId;
	}

	public String getRecommendTime() {
		return recommendTime;
	}
	
	public long getThumbStatus() {
		return mImageStatus;
	}
	
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * True only when imagePath is non-empty by CinHelper.isEmpty, the file exists and its length
	 * equals imageSize exactly. For example, if imageSize is 2048 and only 1024 bytes are on disk,
	 * the result is false. If imageSize was never set, it is 0, so only an empty file passes.
	 */
	public boolean isThumbReady() {
		if (CinHelper.isEmpty(imagePath)) {
			return false;
		}
		File file = new File(imagePath);
		if (!file.exists()) {
			return false;
		}
		if (file.length() != imageSize) {
			return false;
		}
		return true;
	}
	
	public void setDate(long date) {
		this.date = date;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setImageId(String imageid) {
		this.imageId = imageid;
	}
	
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setImagetextType(long imagetextType) {
		this.imagetextType = imagetextType;
	}
	
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	public void setModel(long model) {
		this.model = model;
	}
	
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	
	public void setRecommendTime(String recommendTime) {
		this.recommendTime = recommendTime;
	}
	
	public void setThumbStatus(long mImageStatus) {
		this.mImageStatus = mImageStatus;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

}
