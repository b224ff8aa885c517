/*
 * Stand-in for the e-card SDK's native library libnllvm1624117532.so, which
 * EcardSdkManager.loadNativeLib() loads with System.loadLibrary before EsscSDK.init.
 * The real library is an Android (ARM) binary a JVM can't load; this one loads,
 * answers JNI_OnLoad with the JNI version and registers nothing.
 * Build: gcc -shared -fPIC -o target/native/libnllvm1624117532.so stubs/native/nllvm1624117532.c
 * and run the JVM with -Djava.library.path=target/native.
 */
int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
