package com.galvenex.xyzw.utils.storage;

/**
 * 存储目录类型: each one is a sub-directory of StorageUtil's base directory.
 */
public enum ESTypeEnum {
    download, doc, picture, temp
}
