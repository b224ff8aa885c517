package com.misarel.everisk.core.loaderUtils;

/**
 * Key events of the loader, logged by LogS.key.
 */
public enum LogKey {
    LoaderInitSuccess,
    LoaderInitFailedAsCtxError,
    LoaderInitFailedAsEnvCheckFailed,
    LoaderInitFailedAsParseKeyFailed,
    LoaderInitFailedAsLoadPluginFailed,
    LoaderEncryptSoLoadFailed,
    OfflineCallerNameGetFailed,
    OfflinePackageBindCheckFailed,
    OfflinePackageBindCheckSuccess,
    PluginLoadSuccess
}
