/* Stand-in for the photo-filter library's native part: the tone curve of its filters. */
#include <jni.h>

static unsigned int clamp(float value) {
    return value < 0 ? 0 : value > 255 ? 255 : (unsigned int) value;
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_applyTone(
        JNIEnv *env, jclass cls, jintArray pixels, jfloatArray tone) {
    jsize count = (*env)->GetArrayLength(env, pixels);
    jint *pixel = (*env)->GetIntArrayElements(env, pixels, NULL);
    jfloat *k = (*env)->GetFloatArrayElements(env, tone, NULL);
    for (jsize i = 0; i < count; i++) {
        unsigned int c = (unsigned int) pixel[i];
        float channel[3] = {(c >> 16) & 255, (c >> 8) & 255, c & 255};
        for (int j = 0; j < 3; j++) channel[j] = (channel[j] * k[j] + k[3 + j] - 128) * k[7] + 128;
        float gray = 0.299f * channel[0] + 0.587f * channel[1] + 0.114f * channel[2];
        for (int j = 0; j < 3; j++) channel[j] = gray + (channel[j] - gray) * k[6];
        pixel[i] = (jint) ((c & 0xff000000u) | clamp(channel[0]) << 16 | clamp(channel[1]) << 8 | clamp(channel[2]));
    }
    (*env)->ReleaseFloatArrayElements(env, tone, k, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pixels, pixel, 0);
}
