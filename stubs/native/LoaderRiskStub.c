/*
 * Stand-in for the risk SDK's loader library libLoaderRiskStub.so, which LibProc.init loads with
 * System.loadLibrary("LoaderRiskStub" + Conf.getMultiSdkID()) (the id is ""). The real library is an
 * Android binary a JVM can't load. Its natives, as the Java side declares them
 * (com.misarel.everisk.core.loaderUtils.a: e, ee, d, de, each (byte[], int) -> byte[]), are the SDK's
 * white-box crypto; without the white-box tables nothing can be encrypted or decrypted, so each refuses
 * with null, which BaseEncrypt reports as a failure.
 * Built by build/res.sh into target/native (java.library.path); no JNI header is needed: jbyteArray is a
 * pointer and jint a 32-bit int.
 */
#include <stdint.h>

int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}

static void *refuse(void *pt, int32_t encType)
{
    (void) pt;
    (void) encType;
    return 0;
}

void *Java_com_misarel_everisk_core_loaderUtils_a_e(void *env, void *cls, void *pt, int32_t encType)
{
    (void) env; (void) cls;
    return refuse(pt, encType);
}

void *Java_com_misarel_everisk_core_loaderUtils_a_ee(void *env, void *cls, void *pt, int32_t encType)
{
    (void) env; (void) cls;
    return refuse(pt, encType);
}

void *Java_com_misarel_everisk_core_loaderUtils_a_d(void *env, void *cls, void *ct, int32_t encType)
{
    (void) env; (void) cls;
    return refuse(ct, encType);
}

void *Java_com_misarel_everisk_core_loaderUtils_a_de(void *env, void *cls, void *ct, int32_t encType)
{
    (void) env; (void) cls;
    return refuse(ct, encType);
}
