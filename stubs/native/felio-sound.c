/*
 * Stand-in for the voice codec library libfelio-sound.so (AMR-NB encoder/decoder behind
 * com.obvalin.feiliao.utils.media.voice.OpenCoreAmr), which no registry serves; the real one is an
 * Android (ARM) binary a JVM can't load. This one keeps OpenCoreAmr's framing: 20 ms frames of 160
 * samples (8 kHz mono), each a header byte (mode << 3 | 0x04) followed by the mode's payload size
 * (13..32 bytes per frame, as OpenCoreAmr's table). The payload is a coarse 8-bit sampling of the
 * frame, which its decoder turns back into 160 samples: not AMR, but round-trips through itself.
 * No jni.h is needed: the JNI functions used are called through the JNIEnv function table
 * (indices fixed by the JNI specification).
 * Build: gcc -shared -fPIC -o target/native/libfelio-sound.so stubs/native/felio-sound.c
 */
#include <stdlib.h>
#include <string.h>

typedef int jint;
typedef long long jlong;
typedef signed char jbyte;
typedef short jshort;
typedef float jfloat;
typedef void *jobject;

#define JNI_FN(env, index) ((*(void ***) (env))[index])
#define FRAME_SAMPLES 160

static const int frame_size[] = {13, 14, 16, 18, 20, 21, 27, 32};

static jint array_length(void *env, jobject a)
{
    return ((jint (*)(void *, jobject)) JNI_FN(env, 171))(env, a);
}

static jobject new_byte_array(void *env, jint n)
{
    return ((jobject (*)(void *, jint)) JNI_FN(env, 176))(env, n);
}

static jobject new_short_array(void *env, jint n)
{
    return ((jobject (*)(void *, jint)) JNI_FN(env, 178))(env, n);
}

static void get_bytes(void *env, jobject a, jint n, jbyte *buf)
{
    ((void (*)(void *, jobject, jint, jint, jbyte *)) JNI_FN(env, 200))(env, a, 0, n, buf);
}

static void get_shorts(void *env, jobject a, jint n, jshort *buf)
{
    ((void (*)(void *, jobject, jint, jint, jshort *)) JNI_FN(env, 202))(env, a, 0, n, buf);
}

static void set_bytes(void *env, jobject a, jint n, const jbyte *buf)
{
    ((void (*)(void *, jobject, jint, jint, const jbyte *)) JNI_FN(env, 208))(env, a, 0, n, buf);
}

static void set_shorts(void *env, jobject a, jint n, const jshort *buf)
{
    ((void (*)(void *, jobject, jint, jint, const jshort *)) JNI_FN(env, 210))(env, a, 0, n, buf);
}

struct session {
    int mode;
    int pending;                   /* samples kept from the last call (encoder) */
    jshort buffer[FRAME_SAMPLES];
};

static struct session *open_session(void)
{
    struct session *s = calloc(1, sizeof(struct session));
    s->mode = 7;
    return s;
}

static int mode_of(int mode)
{
    return mode < 0 || mode > 7 ? 7 : mode;
}

int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}

/* ---- encoder ---- */

jlong Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_openEncodeSession(void *env, jobject cls)
{
    return (jlong) (long) open_session();
}

void Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_closeEncodeSession(void *env, jobject cls, jlong h)
{
    free((struct session *) (long) h);
}

void Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_encodeSessionSetAmrMode(void *env, jobject cls, jlong h,
        jint mode, jfloat bitrateControl)
{
    ((struct session *) (long) h)->mode = mode_of(mode);
}

jint Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_encodeSessionComputeAmrSizeInByte(void *env, jobject cls,
        jlong h, jint pcmShorts)
{
    struct session *s = (struct session *) (long) h;
    return (s->pending + pcmShorts) / FRAME_SAMPLES * frame_size[s->mode];
}

void Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_encodeSessionEnableSoundTouch(void *env, jobject cls,
        jlong h, jint pitchSemiTones, jfloat tempoChange)
{
}

void Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_encodeSessionDisableSoundTouch(void *env, jobject cls,
        jlong h)
{
}

jobject Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_encodeSessionEncode(void *env, jobject cls, jlong h,
        jobject pcm, jint rate, jint channels)
{
    struct session *s = (struct session *) (long) h;
    jint n = array_length(env, pcm);
    jshort *in = malloc(sizeof(jshort) * (n + 1));
    get_shorts(env, pcm, n, in);
    int size = frame_size[s->mode];
    int frames = (s->pending + n) / FRAME_SAMPLES;
    jbyte *out = malloc(frames * size + 1);
    int used = 0;
    for (int f = 0; f < frames; f++) {
        while (s->pending < FRAME_SAMPLES) {
            s->buffer[s->pending++] = in[used++];
        }
        jbyte *frame = out + f * size;
        frame[0] = (jbyte) ((s->mode << 3) | 0x04);
        for (int k = 0; k < size - 1; k++) {
            frame[1 + k] = (jbyte) (s->buffer[k * FRAME_SAMPLES / (size - 1)] >> 8);
        }
        s->pending = 0;
    }
    while (used < n) {
        s->buffer[s->pending++] = in[used++];
    }
    jobject result = new_byte_array(env, frames * size);
    set_bytes(env, result, frames * size, out);
    free(in);
    free(out);
    return result;
}

/* ---- decoder ---- */

jlong Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_openDecodeSession(void *env, jobject cls)
{
    return (jlong) (long) open_session();
}

void Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_closeDecodeSession(void *env, jobject cls, jlong h)
{
    free((struct session *) (long) h);
}

void Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_decodeSessionSetAmrMode(void *env, jobject cls, jlong h,
        jint mode)
{
    ((struct session *) (long) h)->mode = mode_of(mode);
}

jint Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_decodeSessionComputePcmSizeInShort(void *env, jobject cls,
        jlong h, jint amrBytes)
{
    return amrBytes / frame_size[((struct session *) (long) h)->mode] * FRAME_SAMPLES;
}

jobject Java_com_obvalin_feiliao_utils_media_voice_OpenCoreAmr_decodeSessionDecode(void *env, jobject cls, jlong h,
        jobject amr, jint rate, jint channels)
{
    jint n = array_length(env, amr);
    jbyte *in = malloc(n + 1);
    get_bytes(env, amr, n, in);
    jshort *out = malloc(sizeof(jshort) * (n / 13 + 1) * FRAME_SAMPLES);
    int samples = 0;
    int pos = 0;
    while (pos < n) {
        int size = frame_size[mode_of((in[pos] >> 3) & 0x0F)];
        if (pos + size > n) {
            break;
        }
        for (int k = 0; k < FRAME_SAMPLES; k++) {
            out[samples++] = (jshort) (in[pos + 1 + k * (size - 1) / FRAME_SAMPLES] << 8);
        }
        pos += size;
    }
    jobject result = new_short_array(env, samples);
    set_shorts(env, result, samples, out);
    free(in);
    free(out);
    return result;
}
