package com.galvenex.xyzw.h5.provider;

import androidx.core.content.FileProvider;

/**
 * 配置文件共享
 */
public class NebulaDemoFileProvider extends FileProvider {
}
