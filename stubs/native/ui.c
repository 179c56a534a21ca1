/*
 * Stand-in for the native "ui" library that NativeUiBridge loads. The library is not rebuilt:
 * the one native method the app calls is here and does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_velnovel_android_nativeui_NativeUiBridge_b(JNIEnv *env, jclass clazz,
        jobject shareWebViewObject, jobject asset, jint transferEncoding)
{
}
