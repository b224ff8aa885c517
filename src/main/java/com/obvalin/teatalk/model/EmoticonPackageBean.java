/*
 * Holds one emoticon package's server metadata, its local download and display state, and its file
 * paths, and passes them between Android components as a Parcelable. The parse methods fill fields
 * from the headers of a CinMessage, and each header is keyed by one of the HEADER_ type codes.
 * appendPkgFileData grows the package file on disk one block at a time, and getPackageIndex checks
 * that file before it reports the saved block index. Image paths fall back to names built from the
 * package id when no explicit path was set. The parcel writer and CREATOR handle the same fields
 * in the same order, and equals and hashCode compare a subset of those fields.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.obvalin.teatalk.config.DirectoryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EmoticonPackageBean implements Parcelable {
	/*以下是表情数据结构的10种状态*/
	public static final int EMOTICON_PACKAGE_STATUS_DEFAULT = 0;
	public static final int EMOTICON_PACKAGE_STATUS_WAIT_DOWNLOAD = 1;
	public static final int EMOTICON_PACKAGE_STATUS_DOWNLOADING = 2;
	public static final int EMOTICON_PACKAGE_STATUS_DOWNLOADPAUSE= 3;
	public static final int EMOTICON_PACKAGE_STATUS_DOWNLOADSUCCESS = 4;
	public static final int EMOTICON_PACKAGE_STATUS_DOWNLOADFAILD = 5;
	public static final int EMOTICON_PACKAGE_STATUS_FOR_UPDATAS = 6;
	public static final int EMOTICON_PACKAGE_STATUS_INSTALLATION = 7;
	public static final int EMOTICON_PACKAGE_STATUS_INSTALL_COMPLETE = 8;
	public static final int EMOTICON_PACKAGE_STATUS_INSTALL_FAILD = 9;
	private int localSequence = 0;
	
	
	/**
	 * Builds the default thumbnail path from the package id: id 42 gives DIR_EMOTICON_THUMB +
	 * "42.png". getThumbPath() uses it when thumbPath is null.
	 */
	public static String getThumbPath(long packageId) {
		return DirectoryBuilder.DIR_EMOTICON_THUMB + packageId + ".png";
	}
	/**
	 * The detail image goes in the separate DIR_EMOTICON_DETAIL directory with a .jpg suffix,
	 * unlike the three .png paths in the thumb directory.
	 */
	public static String getDescImgPath(long packageId) {
		return DirectoryBuilder.DIR_EMOTICON_DETAIL + packageId + ".jpg";
	}
	/**
	 * Panel icon in its normal state: id 42 gives "42_nor.png" in the thumb directory, next to the
	 * "_sel" variant built by getSelectPath.
	 */
	public static String getNormalPath(long packageId) {
		return DirectoryBuilder.DIR_EMOTICON_THUMB + packageId + "_nor" + ".png";
	}
	public static String getSelectPath(long packageId) {
		return DirectoryBuilder.DIR_EMOTICON_THUMB + packageId + "_sel" + ".png";
	}
	public boolean canDownLoad(){
		return false;
	}
	
	public boolean isDownLoading(){
		return false;
	}
	public boolean hasDownLoad(){
		return true;
	}
	public boolean hasInstalled(){
		return false;
	}

	/**
	 * currentStatus starts at 0, which is EMOTICON_PACKAGE_STATUS_DEFAULT, and setCurrentStatus
	 * stores any int without checking it against the 0 to 9 codes. It is parcelled and is part of
	 * equals and hashCode, so changing it changes the bean's equality.
	 */
	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	/********************************************************************************************************
	 * getInfo 接口使用结构
	 ********************************************************************************************************/
	private long key;
	/**
	 * key is exposed as the package id. parseFromGetInfo and parseFromGetOrderdList set key, token
	 * and version. parseFromGetList sets key and version but not token.
	 */
	private String token;
	private long version;

	public long getPackageId() {
		return key;
	}

	public String getToken() {
		return token;
	}

	public long getPackageVersion() {
		return version;
	}

	public void setPackageId(long packageId) {
		this.key = packageId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPackageVersion(long version) {
		this.version = version;
	}

	/********************************************************************************************************
	 * getList 接口使用结构
	 ********************************************************************************************************/
	private long sequence;
	private String name;
	private String developer;
	private String description;
	private long fileSize;
	private String price;
	private String payType;
	private boolean isNew;
	private boolean isOrdered;
	private int progress = 0;
	private int currentStatus = 0;
	/**
	 * The last package block index recorded by the caller. getPackageIndex resets it to 0 when the
	 * package file is missing or empty.
	 */
	private int packageIndex = 0;
	/**
	 * appendPkgFileData divides the file length by this value to count the whole blocks already
	 * written. It must be non-zero before that call whenever the file is not empty.
	 */
	private int blocksize;
	/**
	 * When thumbPath, panelNorthPath, panelSelectPath or descImgPath is null, its getter builds a
	 * path from key instead. panelThumbPath has no such fallback.
	 */
	private String thumbPath = null;
	private String panelNorthPath = null;
	private String panelSelectPath = null;
	private String panelThumbPath = null;
	private String descImgPath = null;
	private String packagePath = null;
	private boolean hasUpload = false;
	private boolean isMy = false;
	/**
	 * Ids and sizes of the thumbnail and description images. parseFromGetInfo fills them from
	 * headers 0x0C to 0x0F, and they are parcelled but not compared in equals.
	 */
	private String mThumbId;
	private String mDescImageId;
	private int mThumbSize;
	private int mDescImageSize;
	public int getDescProgress() {
		return descProgress;
	}

	public void setDescProgress(int descProgress) {
		this.descProgress = descProgress;
	}
	/**
	 * Tracks progress separately from progress. It is parcelled but left out of equals and
	 * hashCode.
	 */
	private int descProgress = 0;

	/**
	 * This value is shared by all instances. Because it is neither final nor private, any caller
	 * can reassign it.
	 */
	public static int DEFAULT_BLOCK_SIZE = 10240;

	public long getSequence() {
		return sequence;
	}

	public String getPackageName() {
		return name;
	}

	public String getDevelopers() {
		return developer;
	}

	public String getDescription() {
		return description;
	}

	public String getDescImgPath() {
		// Returns the explicit path if one is set, and otherwise the detail path derived from the
		// current key. The result therefore follows later changes to key until setDescImgPath
		// stores a path.
		return descImgPath != null?descImgPath:getDescImgPath(key);
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getPrice() {
		return price;
	}

	public String getPayType() {
		return payType;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isOrdered() {
		return isOrdered;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public void setPackageName(String name) {
		this.name = name;
	}

	public void setDevelopers(String developer) {
		this.developer = developer;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescImgPath(String path) {
		this.descImgPath = path;
	}

	public void setFileSize(long size) {
		this.fileSize = size;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setOrdered(boolean isOrdered) {
		this.isOrdered = isOrdered;
	}

	/********************************************************************************************************
	 * 以下Panel界面相关
	 ********************************************************************************************************/

	public int getLocalSequence() {
		return localSequence;
	}

	public int getProgress() {
		return progress;
	}

	public int getPackageIndex() {
		// A null packagePath returns 0 but leaves the field unchanged. The stored index is trusted
		// only while the file exists with a non-zero length; a missing or empty file also resets
		// the field to 0, so it agrees with the file.
		if (packagePath == null)
			return 0;

		File file = new File(packagePath);
		if (file.exists() && file.length() != 0) {
			return packageIndex;
		} else {
			packageIndex = 0;
			return packageIndex;
		}
	}

	public int getBlocksize() {
		return blocksize;
	}

	public String getThumbPath() {
		return thumbPath != null?thumbPath:getThumbPath(key);
	}

	public String getPanelNorthPath() {
		return panelNorthPath != null ? panelNorthPath:getNormalPath(key);
	}

	public String getPanelSelectPath() {
		return panelSelectPath != null ? panelSelectPath:getSelectPath(key);
	}

	/**
	 * Unlike the other panel getters, this one has no derived default, so it returns null until
	 * set.
	 */
	public String getPanelThumbPath() {
		return panelThumbPath;
	}

	public String getPackagePath() {
		return packagePath;
	}

	public boolean hasUpload() {
		return hasUpload;
	}

	public boolean isMy() {
		return isMy;
	}

	public void setLocalSequence(int localSequence) {
		this.localSequence = localSequence;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setPackageIndex(int packageIndex) {
		this.packageIndex = packageIndex;
	}

	public void setBlocksize(int blocksize) {
		this.blocksize = blocksize;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setPanelNorthPath(String panelNorthPath) {
		this.panelNorthPath = panelNorthPath;
	}

	public void setPanelSelectPath(String panelSelectPath) {
		this.panelSelectPath = panelSelectPath;
	}

	public void setPanelThumbPath(String panelThumbPath) {
		this.panelThumbPath = panelThumbPath;
	}

	public void setPackagePath(String packagePath) {
		this.packagePath = packagePath;
	}

	public void setHasUpload(boolean hasUpload) {
		this.hasUpload = hasUpload;
	}

	public void setMy(boolean isMy) {
		this.isMy = isMy;
	}

	
	/**
	 * Header type codes matched against CinHeader.getType() in the parse methods. Each value
	 * decides which field a header fills.
	 */
	public static final byte HEADER_KEY           = 0x01;
	public static final byte HEADER_TOKEN         = 0x02;
	public static final byte HEADER_VERSION       = 0x03;
	public static final byte HEADER_SEQUENCE      = 0x04;
	public static final byte HEADER_NAME          = 0x05;
	public static final byte HEADER_DEVELOPER     = 0x06;
	public static final byte HEADER_DESCRIPTION   = 0x07;
	public static final byte HEADER_FILE_SIZE     = 0x08;
	public static final byte HEADER_PRICE         = 0x09;
	public static final byte HEADER_PAY_TYPE      = 0x0A;
	/**
	 * Fills isNew, not currentStatus, in parseFromGetInfo.
	 */
	public static final byte HEADER_STATUS        = 0x0B;
	
	public static final byte HEADER_THUMB_ID      = 0x0C;
	public static final byte HEADER_THUMB_SIZE    = 0x0D;
	public static final byte HEADER_DESC_IMAGE_ID = 0x0E;
	public static final byte HEADER_DESC_IMAGE_SIZE= 0x0F;
	/**
	 * Appends one block of package data to the file at packagePath and creates the file first if
	 * needed. packagePath must be non-null. The method returns false only when an IOException
	 * occurs; a skipped block still returns true.
	 */
	public boolean appendPkgFileData(int index, byte[] data) {
		FileOutputStream fos = null;
		try {
			File file = new File(packagePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			long fileLength = file.length();
			// If the file is empty, the || stops before the division and always writes. Otherwise
			// integer division counts whole blocks: with blocksize 10240 and a 20480-byte file,
			// 20480/10240 - 1 = 1, so index 2 is appended while index 0 or 1 is skipped. A
			// 25000-byte file also gives 1, because the partial block is dropped.
			if (fileLength == 0 || fileLength / blocksize - 1 < index) {
				// Append mode puts data after the existing bytes no matter what index says. Blocks
				// therefore have to be supplied in index order for the file to come out in
				// sequence.
				fos = new FileOutputStream(file, true);
                fos.write(data);
                fos.flush();
			}//存在文件或者数据不要重新下载
			return true;
		} catch (IOException e) {
			// The stack trace is printed, the finally block closes any open stream, and control
			// falls through to return false.
			e.printStackTrace();
		} finally{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	/**
     * 解析 GetInfo能够得到的信息
     */
    public void parseFromGetInfo(CinMessage message) {
        // Visits every header once. When a type appears more than once the last value wins, and
        // unknown types are ignored. Fields with no matching header keep their previous values, so
        // several messages can refresh the same bean.
        for (CinHeader header : message.getHeaders()) {
            switch (header.getType()) {
                case HEADER_KEY: {
                    key = header.getInt64();
                    break;
                }
                case HEADER_TOKEN: {
                    token = header.getString();
                    break;
                }
                case HEADER_VERSION: {
                    version = header.getInt64();
                    break;
                }
                case HEADER_SEQUENCE: {
                    sequence = header.getInt64();
                    break;
                }
                case HEADER_NAME: {
                    name = header.getString();
                    break;
                }
                case HEADER_DEVELOPER: {
                    developer = header.getString();
                    break;
                }
                case HEADER_DESCRIPTION: {
                    description = header.getString();
                    break;
                }
                case HEADER_FILE_SIZE: {
                    fileSize = header.getInt64();
                    break;
                }
                case HEADER_PRICE: {
                    price = header.getString();
                    break;
                }
                case HEADER_PAY_TYPE: {
                    payType = header.getString();
                    break;
                }
                case HEADER_STATUS: {
                    // Only the first byte of the raw value is checked, and any value other than 1
                    // makes isNew false.
                    isNew = (header.getValue()[0] == 1);
                    break;
                }
                case HEADER_THUMB_ID:
                    mThumbId = header.getString();
                    break;
                case HEADER_DESC_IMAGE_ID:
                    mDescImageId = header.getString();
                    break;
                case HEADER_THUMB_SIZE:
                    // Sizes arrive as 64-bit values and are narrowed to int, so a value above
                    // Integer.MAX_VALUE wraps around.
                    mThumbSize = (int) header.getInt64();
                    break;
                case HEADER_DESC_IMAGE_SIZE:
                    mDescImageSize = (int) header.getInt64();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 从GetList 中解析
     */
    public void parseFromGetList(CinMessage message) {
        // Reads only the key, version and sequence headers. Name, token and the other GetInfo
        // fields keep their current values.
        for (CinHeader header : message.getHeaders()) {
            switch (header.getType()) {
                case HEADER_KEY:{
                    key = header.getInt64();
                    break;
                }
                case HEADER_VERSION:{
                    version = header.getInt64();
                    break;
                }
                case HEADER_SEQUENCE:{
                    sequence = header.getInt64();
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    public void parseFromGetOrderdList(CinMessage message) {
    	// Reads these three headers by direct lookup instead of looping over all of them, and
    	// touches no other field.
    	key = message.getHeader(HEADER_KEY).getInt64();
    	token = message.getHeader(HEADER_TOKEN).getString();
    	version = message.getHeader(HEADER_VERSION).getInt64();
    }

	public void setDescImageId(String mDescImageId) {
		this.mDescImageId = mDescImageId;
	}
	
	public void setThumbId(String mThumbId) {
		this.mThumbId = mThumbId;
	}
	
	public void setThumbSize(int mThumbSize) {
		this.mThumbSize = mThumbSize;
	}
	
	public void setDescImageSize(int mDescImageSize) {
		this.mDescImageSize = mDescImageSize;
	}
	
	public String getDescImageId() {
		return mDescImageId;
	}

	public int getDescImageSize() {
		return mDescImageSize;
	}
	
	public String getThumbId() {
		return mThumbId;
	}
	
	public int getThumbSize() {
		return mThumbSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The write order is the wire format. CREATOR reads the same fields in exactly this order,
		// so any field added or moved here must be added or moved at the same position there.
		// Booleans are stored as one byte, 1 for true and 0 for false.
		dest.writeLong(key);
		dest.writeString(token);
		dest.writeLong(version);
		dest.writeLong(sequence);
		dest.writeString(name);
		dest.writeString(developer);
		dest.writeString(description);
		dest.writeLong(fileSize);
		dest.writeString(price);
		dest.writeString(payType);
		dest.writeByte((byte) (isNew ? 1:0));
		dest.writeByte((byte) (isOrdered ? 1:0));
		dest.writeInt(localSequence);//本地下载顺序
		
		dest.writeInt(progress);
		dest.writeInt(descProgress);
		dest.writeInt(currentStatus);
		dest.writeInt(packageIndex);
		dest.writeInt(blocksize);
		dest.writeString(thumbPath);
		dest.writeString(panelNorthPath);
		dest.writeString(panelSelectPath);
		dest.writeString(panelThumbPath);
		dest.writeString(descImgPath);
		
		dest.writeString(packagePath);
		dest.writeByte((byte) (hasUpload ? 1:0));
		dest.writeByte((byte) (isMy ? 1:0));
		dest.writeString(mThumbId);
		dest.writeString(mDescImageId);
		
		dest.writeInt(mThumbSize);
		dest.writeInt(mDescImageSize);
		
		
	}	
	
	public static final Creator<EmoticonPackageBean> CREATOR = new Creator<EmoticonPackageBean>()
    {
        @Override
        public EmoticonPackageBean createFromParcel(Parcel source) {
        	// The bean starts from the no-argument constructor, and then every parcelled field is
        	// overwritten. Initial values such as progress = 0 are replaced by the parcelled ones.
        	EmoticonPackageBean bean = new EmoticonPackageBean();
            bean.key = source.readLong();
            bean.token = source.readString();
            bean.version = source.readLong();
            bean.sequence = source.readLong();
            bean.name = source.readString();
            
            bean.developer = source.readString();
            bean.description = source.readString();
            bean.fileSize = source.readLong();
            bean.price = source.readString();
            bean.payType = source.readString();
            
            // Any byte other than 1 reads back as false, which matches the 1/0 encoding in
            // writeToParcel.
            bean.isNew = (source.readByte() == 1 ? true:false);
            bean.isOrdered = (source.readByte() == 1 ? true:false);
            bean.localSequence = source.readInt();
            
            bean.progress = source.readInt();
            bean.descProgress = source.readInt();
            bean.currentStatus = source.readInt();
            bean.packageIndex = source.readInt();
            bean.blocksize = source.readInt();
            bean.thumbPath = source.readString();
            
            bean.panelNorthPath = source.readString();
            bean.panelSelectPath = source.readString();
            bean.panelThumbPath = source.readString();
            bean.descImgPath = source.readString();
            
            bean.packagePath = source.readString();
            bean.hasUpload = (source.readByte() == 1 ? true:false);
            bean.isMy = (source.readByte() == 1 ? true:false);
            bean.mThumbId = source.readString();
            bean.mDescImageId = source.readString();
            
            bean.mThumbSize = source.readInt();
            bean.mDescImageSize = source.readInt();
            return bean;
        } 
        @Override
        public EmoticonPackageBean[] newArray(int size) {
            return new EmoticonPackageBean[size];
        } 
    };

	@Override
	public int hashCode() {
		// Combines the same ten fields that equals compares, using 31 as the multiplier. The
		// boolean adds 1231 or 1237, and each long folds its high half into its low half by xor.
		// Paths, progress, sequence and the image ids are left out.
		final int prime = 31;
		int result = 1;
		result = prime * result + currentStatus;
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result
				+ ((developer == null) ? 0 : developer.hashCode());
		result = prime * result + (isNew ? 1231 : 1237);
		result = prime * result + (int) (key ^ (key >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// Reads the packageIndex field directly rather than calling getPackageIndex, so hashing
		// never touches the file system.
		result = prime * result + packageIndex;
		result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		result = prime * result + (int) (version ^ (version >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two beans are equal when status, description, developer, isNew, key, name, packageIndex,
		// fileSize, token and version all match. Status and packageIndex change during a download,
		// so a bean's equality and hash can shift while it sits in a hash-based collection.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmoticonPackageBean other = (EmoticonPackageBean) obj;
		if (currentStatus != other.currentStatus)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (developer == null) {
			if (other.developer != null)
				return false;
		} else if (!developer.equals(other.developer))
			return false;
		if (isNew != other.isNew)
			return false;
		if (key != other.key)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (packageIndex != other.packageIndex)
			return false;
		if (fileSize != other.fileSize)
			return false;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		if (version != other.version)
			return false;
		return true;
	}
}
