/*
 * Describes one emoticon, either a built-in one identified by resourceId or a GIF one identified
 * by fileId, fileSize and packageToken. equals and hashCode use only fileId, isGifEmoticon,
 * lastUseTime and smileyCode. As a result, resourceId, fileSize and packageToken play no part in
 * equality, while the same emoticon with a different lastUseTime is not equal.
 */
package com.obvalin.teatalk.model;

public class EmoticonModel
{
	public int resourceId;
	public boolean isGifEmoticon = false;
	public String fileId;
	public int fileSize;
	public String smileyCode;
	public String packageToken;
	public long lastUseTime;
	
	public EmoticonModel()
	{
		this.isGifEmoticon = false;
	}
	
	public EmoticonModel(int resourceId)
	{
		this.resourceId = resourceId;
	}
	
	/**
	 * Only this constructor marks the model as a GIF emoticon.
	 */
	public EmoticonModel(int fileSize, String fileId, String packageToken)
	{
		this.isGifEmoticon = true;
		this.fileId = fileId;
		this.fileSize = fileSize;
		this.packageToken = packageToken;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (EmoticonModel.class != obj.getClass())
			return false;
		EmoticonModel other = (EmoticonModel) obj;
		if (fileId == null) {
			if (other.fileId != null)
				return false;
		} else if (!fileId.equals(other.fileId))
			return false;
		if (isGifEmoticon != other.isGifEmoticon)
			return false;
		if (lastUseTime != other.lastUseTime)
			return false;
		if (smileyCode == null) {
			if (other.smileyCode != null)
				return false;
		} else if (!smileyCode.equals(other.smileyCode))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fileId == null) ? 0 : fileId.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false, and the four
		// hashed fields match the fields equals compares.
		result = prime * result + (isGifEmoticon ? 1231 : 1237);
		result = prime * result + (int) (lastUseTime ^ (lastUseTime >>> 32));
		result = prime * result
				+ ((smileyCode == null) ? 0 : smileyCode.hashCode());
		return result;
	}
	
	
}
