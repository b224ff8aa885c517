/*
 * Describes one emoticon image and its thumbnail: ids, expected byte sizes, local paths,
 * dimensions, download status and package data. An instance is built in one of three ways: from a
 * MessageMultiple chat message, from a CinBody whose headers give the ids and sizes, or field by
 * field through the setters. It moves between components as a Parcelable. isFileReady and
 * isThumbReady compare the stored sizes with the files on disk, so a download counts as done only
 * when the lengths match.
 */
package com.obvalin.teatalk.model.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;

import java.io.File;

public class EmoticonBean implements Parcelable {
	/**
	 * Values for status and thumbStatus. Both fields start at 0, which is EMOTICON_UNKNOW.
	 */
	public static final int EMOTICON_UNKNOW = 0;
	public static final int EMOTICON_DOWNLOADING = 1;
	public static final int EMOTICON_COMPLETE = 2;
	public static final int EMOTICON_DOWNLOAD_FAILED = 3;

	public static final String SINGLE_EMOTICON_KEY = "-1";
	private int id = 0;
	private int width = 0;
	private int height = 0;
	private int status = 0;
	private int thumbStatus = 0;
	private int currentSize = 0;
	private long packageId = 0;
	private String packageToken;
	private String fileId;
	private int fileSize;
	private String path = null;
	private String iconPath = null;
	private String iconId;
	private int iconSize;
	private boolean isLocal = false;

	public EmoticonBean() {
	}

	/**
	 * Copies the file and thumbnail data out of a MessageMultiple, storing its content as
	 * packageToken and setting packageId to -1. Width is taken from the message's latitude and
	 * height from its longitude. Any other type, and null, makes instanceof false, so the method
	 * returns null.
	 */
	public static EmoticonBean CreateFromMessage(MessageBase message) {
		if (message instanceof MessageMultiple) {
			MessageMultiple multiple = (MessageMultiple) message;
			EmoticonBean emotion = new EmoticonBean();
			emotion.setPackageId(-1L);
			emotion.setPackageToken(multiple.getContent());
			emotion.setFileId(multiple.getFileId());
			emotion.setFileSize(multiple.getFileSize());
			emotion.setPath(multiple.getFilePath());
			emotion.setWidth((int) multiple.getLatitude());
			emotion.setHeight((int) multiple.getLongitude());
			emotion.setIconId(multiple.getThumbId());
			emotion.setIconSize(multiple.getThumbFileSize());
			emotion.setIconPath(multiple.getThumbPath());
			return emotion;
		}
		return null;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public String getFileId() {
		return fileId;
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	public String getIconId() {
		return iconId;
	}

	public String getIconPath() {
		return iconPath;
	}

	public int getIconSize() {
		return iconSize;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the packageId
	 */
	public long getPackageId() {
		return packageId;
	}

	public String getPackageToken() {
		return packageToken;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	public int getThumbStatus() {
		return thumbStatus;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * True only when path is set, the file exists and its length in bytes equals fileSize. For
	 * example, with fileSize 2048 and a 1024-byte partial file on disk, the result is false.
	 */
	public boolean isFileReady() {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		return file.length() == fileSize ? true : false;
	}

	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * Same three checks as isFileReady, applied to iconPath and iconSize.
	 */
	public boolean isThumbReady() {
		if (TextUtils.isEmpty(iconPath)) {
			return false;
		}
		File file = new File(iconPath);
		if (!file.exists()) {
			return false;
		}
		return file.length() == iconSize ? true : false;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * @param packageId
	 *            the packageId to set
	 */
	public void setPackageId(long packageId) {
		this.packageId = packageId;
	}

	public void setPackageToken(String packageToken) {
		this.packageToken = packageToken;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setThumbStatus(int thumbStatus) {
		this.thumbStatus = thumbStatus;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// Parcel data carries no field names, so this order and these types must match
		// createFromParcel exactly. Reordering one side shifts every later read.
		parcel.writeInt(this.id);
		parcel.writeInt(this.width);
		parcel.writeInt(this.height);
		parcel.writeInt(this.status);
		parcel.writeInt(this.thumbStatus);
		parcel.writeInt(this.currentSize);

		parcel.writeLong(this.packageId);
		parcel.writeString(this.packageToken);
		parcel.writeString(this.fileId);
		parcel.writeInt(this.fileSize);
		parcel.writeString(this.path);
		parcel.writeString(this.iconPath);

		parcel.writeString(this.iconId);
		parcel.writeInt(this.iconSize);

		// isLocal is written as byte 1 or 0, and createFromParcel reads it back as true only for
		// 1.
		parcel.writeByte((byte) (isLocal ? 1 : 0));
	}

	public static final Parcelable.Creator<EmoticonBean> CREATOR = new Parcelable.Creator<EmoticonBean>() {
		@Override
		public EmoticonBean createFromParcel(Parcel source) {
			// Assigns the private fields directly, in writeToParcel's order, without going through
			// the setters.
			EmoticonBean bean = new EmoticonBean();
			bean.id = source.readInt();
			bean.width = source.readInt();
			bean.height = source.readInt();
			bean.status = source.readInt();
			bean.thumbStatus = source.readInt();
			bean.currentSize = source.readInt();

			bean.packageId = source.readLong();
			bean.packageToken = source.readString();
			bean.fileId = source.readString();
			bean.fileSize = source.readInt();
			bean.path = source.readString();
			bean.iconPath = source.readString();

			bean.iconId = source.readString();
			bean.iconSize = source.readInt();

			bean.isLocal = source.readByte() == 1;
			return bean;
		}

		@Override
		public EmoticonBean[] newArray(int size) {
			return new EmoticonBean[size];
		}
	};

	// Headers of the body: 1 icon id, 2 file id, 4 width, 5 height, 6 icon size, 7 file size
	public EmoticonBean(long packageId, String path, CinBody body, String packageToken) {
		this.packageId = packageId;
		this.packageToken = packageToken;
		// Parses the body bytes into a header message. The paths are plain string concatenation,
		// so a prefix "/x/" and id "ab" give "/x/ab".
		CinMessage message = CinMessageReader.parse(body.getValue());
		this.iconId = message.getHeader((byte) 1).getString();
		this.iconPath = path + requireFileName(this.iconId);
		this.fileId = message.getHeader((byte) 2).getString();
		this.path = path + requireFileName(this.fileId);
		// Each header value is 64-bit and is narrowed to int by cast, which keeps only the low 32
		// bits.
		this.width = (int) message.getHeader((byte) 4).getInt64();
		this.height = (int) message.getHeader((byte) 5).getInt64();
		this.iconSize = (int) message.getHeader((byte) 6).getInt64();
		this.fileSize = (int) message.getHeader((byte) 7).getInt64();
	}

	/**
	 * Checks each id before it is used as a file name. Any slash, backslash or platform separator,
	 * or a name equal to "." or "..", throws IllegalArgumentException, so each id stays a single
	 * name inside the given prefix. A null name is returned unchanged.
	 */
	private static String requireFileName(String name) {
		if (name != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
				|| name.indexOf(File.separatorChar) >= 0 || name.equals(".") || name.equals(".."))) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}
		return name;
	}
}
