/*
 * Describes an image transfer: the ids and sizes of a main file, its thumbnail and an optional
 * original, plus local paths and status values. Two encodings share one header layout. toBody and
 * parseFromBody carry only the seven server headers, while toBody4Blob and parseFromBlob add five
 * local headers for the three paths and two statuses. The ready checks compare a local file's
 * length on disk with the recorded size.
 */
package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;

import java.io.File;

public class ClientImageInfo {

  /**
   * Local-only header codes, written only by toBody4Blob and read only by parseFromBlob.
   */
  private static final byte HEADER_FILE_STATUS = (byte) 123;
  private static final byte HEADER_THUMB_STATUS = (byte) 124;
  private static final byte HEADER_ORIGIN_PATH = (byte) 125;
  private static final byte HEADER_FILE_PATH = (byte) 126;
  private static final byte HEADER_THUMB_PATH = (byte) 127;

  /**
   * Both status values default to 0 and are carried only in the blob form.
   */
  private int mFileStatus = 0;

  private String mFileId;
  private int mFileSize;
  private String mFileName;

  private String mThumbId;
  private int mThumbSize;
  private String mOriginId;
  private int mOriginSize;
  private String mFilePath;
  private String mOriginPath;

  private String mThumbPath;

  private int mThumbStatus = 0;

  public ClientImageInfo() {
  }

  /**
   * constructor for image message
   */
  public ClientImageInfo(String fileId, int fileSize, String fileName, String thumbId, int thumbSize) {
    this.mFileId = fileId;
    this.mFileSize = fileSize;
    this.mFileName = fileName;
    this.mThumbId = thumbId;
    this.mThumbSize = thumbSize;
  }

  /**
   * Codes 1 to 7 map to file id, file size, file name, thumb id, thumb size, origin id and origin
   * size; any other code is skipped, so parseFromBlob can run this over the same message.
   */
  private void parseFromServerBody(CinMessage msg) {
    for (CinHeader header : msg.getHeaders()) {
      switch (header.getType()) {
      case 1:
        mFileId = header.getString();
        break;
      case 2:
        // The 64-bit header value is narrowed to int by the cast, keeping only its low 32 bits.
        mFileSize = (int) header.getInt64();
        break;
      case 3:
        mFileName = header.getString();
        break;
      case 4:
        mThumbId = header.getString();
        break;
      case 5:
        mThumbSize = (int) header.getInt64();
        break;
      case 6:
        mOriginId = header.getString();
        break;
      case 7:
        mOriginSize = (int) header.getInt64();
        break;
      }
    }
  }

  /**
   * Writes all seven server headers in code order, so parseFromBody on toBody output restores the
   * same ids and sizes.
   */
  private CinMessage toServerMessage() {

    CinMessage msg = new CinMessage((byte) 1);
    msg.addHeader(new CinHeader((byte) 1, mFileId));
    msg.addHeader(new CinHeader((byte) 2, mFileSize));
    msg.addHeader(new CinHeader((byte) 3, mFileName));

    msg.addHeader(new CinHeader((byte) 4, mThumbId));
    msg.addHeader(new CinHeader((byte) 5, mThumbSize));

    msg.addHeader(new CinHeader((byte) 6, mOriginId));
    msg.addHeader(new CinHeader((byte) 7, mOriginSize));
    return msg;
  }

  public String getFileId() {
    return mFileId;
  }

  public String getFileName() {
    return mFileName;
  }

  public String getFilePath() {
    return mFilePath;
  }

  public int getFileSize() {
    return mFileSize;
  }

  public int getFileStatus() {
    return mFileStatus;
  }

  public String getOriginId() {
    return mOriginId;
  }

  public String getOriginPath() {
    return mOriginPath;
  }

  public int getOriginSize() {
    return mOriginSize;
  }

  public String getThumbId() {
    return mThumbId;
  }

  public String getThumbPath() {
    return mThumbPath;
  }

  public int getThumbSize() {
    return mThumbSize;
  }

  public int getThumbStatus() {
    return mThumbStatus;
  }

  /**
   * Ready means a path is set, the file exists and its length equals mFileSize; with 1024
   * recorded, a 1000-byte file returns false.
   */
  public boolean isFileReady() {
    // Besides null and blank, the literal text "null" is rejected as a path, a check the thumb and
    // origin methods do not make.
    if (mFilePath == null || "".equals(mFilePath.trim()) || "null".equals(mFilePath)) {
      return false;
    }

    File f = new File(mFilePath);
    if (!f.exists()) {
      return false;
    }

    if (f.length() != mFileSize) {
      return false;
    }
    return true;
  }

  public boolean isOrigin() {
    // An original counts as present only when its id is non-empty; the image-message constructor
    // never sets that id.
    return !CinHelper.isEmpty(mOriginId);
  }

  public boolean isOriginReady() {

    if (CinHelper.isEmpty(mOriginPath)) {
      return false;
    }

    File f = new File(mOriginPath);
    if (!f.exists()) {
      return false;
    }

    if (f.length() != mOriginSize) {
      return false;
    }
    return true;
  }

  public boolean isThumbReady() {
    if (CinHelper.isEmpty(mThumbPath)) {
      return false;
    }

    File f = new File(mThumbPath);
    if (!f.exists()) {
      return false;
    }

    if (f.length() != mThumbSize) {
      return false;
    }
    return true;
  }

  public void parseFromBlob(CinBody b) {

    // The blob is read directly with CinMessageReader, whereas parseFromBody unwraps its body
    // through CinHelper.
    CinMessage msg = CinMessageReader.parse(b.getValue());

    parseFromServerBody(msg);

    // A second pass over the same headers picks up the local codes that the server parse skips.
    for (CinHeader header : msg.getHeaders()) {
      switch (header.getType()) {
      case HEADER_THUMB_PATH:
        mThumbPath = header.getString();
        break;
      case HEADER_FILE_PATH:
        mFilePath = header.getString();
        break;
      case HEADER_ORIGIN_PATH:
        mOriginPath = header.getString();
        break;
      case HEADER_THUMB_STATUS:
        mThumbStatus = (int) header.getInt64();
        break;
      case HEADER_FILE_STATUS:
        mFileStatus = (int) header.getInt64();
        break;
      }
    }
  }

  /**
   * Reads only the server headers, so paths and statuses keep their current values.
   */
  public void parseFromBody(CinBody b) {
    parseFromServerBody(CinHelper.parseMsgFromBody(b));
  }

  public void setFileId(String mFileId) {
    this.mFileId = mFileId;
  }

  public void setFileName(String mFileName) {
    this.mFileName = mFileName;
  }

  public void setFilePath(String filePath) {
    this.mFilePath = filePath;
  }

  public void setFileSize(int mFileSize) {
    this.mFileSize = mFileSize;
  }

  public void setFileStatus(int status) {
    this.mFileStatus = status;
  }

  public void setOriginId(String mOriginId) {
    this.mOriginId = mOriginId;
  }

  public void setOriginPath(String originPath) {
    this.mOriginPath = originPath;
  }

  public void setOriginSize(int mOriginSize) {
    this.mOriginSize = mOriginSize;
  }

  public void setThumbId(String mThumbId) {
    this.mThumbId = mThumbId;
  }

  public void setThumbPath(String thumbPath) {
    this.mThumbPath = thumbPath;
  }

  public void setThumbSize(int mThumbSize) {
    this.mThumbSize = mThumbSize;
  }

  public void setThumbStatus(int status) {
    this.mThumbStatus = status;
  }

  public CinBody toBody() {
    CinMessage msg = toServerMessage();
    return new CinBody(msg.toBytes());
  }

  public CinBody toBody4Blob() {
    CinMessage msg = toServerMessage();

    // Local codes 123 to 127 do not overlap 1 to 7, so one message serves both parse passes.
    msg.addHeader(new CinHeader(HEADER_THUMB_PATH, mThumbPath));
    msg.addHeader(new CinHeader(HEADER_FILE_PATH, mFilePath));
    msg.addHeader(new CinHeader(HEADER_ORIGIN_PATH, mOriginPath));
    msg.addHeader(new CinHeader(HEADER_THUMB_STATUS, mThumbStatus));
    msg.addHeader(new CinHeader(HEADER_FILE_STATUS, mFileStatus));
    return new CinBody(msg.toBytes());
  }

}
