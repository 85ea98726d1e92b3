/*
 * Stand-in for the headset's native library dpvr_api (ATW and the device behind AvrAPI). The
 * device is not rebuilt: this keeps the ATW and device state, answers 0 as the device does, and
 * logs each change through android.util.Log, as the real library logs to logcat.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>
#include <sys/syscall.h>
#include "com_welrato_aw_vrsdk_AvrAPI.h"

#define MODE_NORMAL 1
#define MSAA_4X 1024

static int atwMode;
static int atwSkipped;
static int deviceEnabled;

static void logi(JNIEnv *env, const char *what, int value) {
    char msg[64];
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    snprintf(msg, sizeof msg, "%s %d", what, value);
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "dpvr_api"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jint JNICALL Java_com_welrato_aw_vrsdk_AvrAPI_nativeGetTid(JNIEnv *env, jclass cls) {
    return (jint) syscall(SYS_gettid);
}

JNIEXPORT jint JNICALL Java_com_welrato_aw_vrsdk_AvrAPI_nativeAtwInit(JNIEnv *env, jclass cls, jint mode) {
    if (mode == 0 || (mode & ~(MODE_NORMAL | MSAA_4X)) != 0) {
        logi(env, "atwInit unsupported mode", mode);
        return -1;
    }
    atwMode = mode;
    logi(env, "atwInit", mode);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welrato_aw_vrsdk_AvrAPI_nativeSkipAtw(JNIEnv *env, jclass cls, jint skip) {
    atwSkipped = skip;
    logi(env, "skipAtw", skip);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welrato_aw_vrsdk_AvrAPI_nativeEnableDevice(JNIEnv *env, jclass cls) {
    deviceEnabled = 1;
    logi(env, "device enabled", deviceEnabled);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welrato_aw_vrsdk_AvrAPI_nativeDisableDevice(JNIEnv *env, jclass cls) {
    deviceEnabled = 0;
    logi(env, "device enabled", deviceEnabled);
    return 0;
}
