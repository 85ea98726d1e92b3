/*
 * Stand-in for the headset's native library seldator_sdk (the device SDK behind DpSdkApi) and
 * for the game's native side of DpPay's callbacks. The device is not rebuilt: this keeps plain
 * state (settings, the pose, init and pause flags) and answers from it, and logs what it receives
 * through android.util.Log, as the real library logs to logcat.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include "com_seldator_sdk_DpSdkApi.h"
#include "com_seldator_sdk_DpPay.h"

#define SDK_VERSION 21
#define MAX_SETTINGS 64

/* GetLastError answers the number of the last call that failed, in DpSdkApi's order; 0 is none. */
enum { CALL_INIT = 1, CALL_DEINIT, CALL_GET_INT, CALL_SET_INT, CALL_RESET_POSE, CALL_RECORD_POSE,
       CALL_UPDATE_POSE, CALL_GET_POSE, CALL_GET_POSITION, CALL_SET_TEXTURE, CALL_COMPOSE,
       CALL_GET_DEVICE_INFO, CALL_GET_VERSION, CALL_GET_LAST_ERROR, CALL_PAUSE, CALL_RESUME,
       CALL_SKIP_SET_FULL_SCREEN };

static int initialized;
static int lastError;
static int paused;
static int pauseHandle;
static int skipFullScreen;
static float quat[4] = { 0, 0, 0, 1 };
static float pos[3];
static char settingNames[MAX_SETTINGS][64];
static int settingValues[MAX_SETTINGS];
static int settingCount;

static void logi(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "seldator_sdk"), (*env)->NewStringUTF(env, msg));
}

static jboolean checkInit(JNIEnv *env, int call) {
    if (initialized)
        return JNI_TRUE;
    lastError = call;
    logi(env, "call before init");
    return JNI_FALSE;
}

static float getFloat(JNIEnv *env, jobject obj, const char *getter) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), getter, "()F");
    return (*env)->CallFloatMethod(env, obj, m);
}

static void setFloat(JNIEnv *env, jobject obj, const char *setter, float value) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), setter, "(F)V");
    (*env)->CallVoidMethod(env, obj, m, value);
}

static void setInt(JNIEnv *env, jobject obj, const char *setter, int value) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), setter, "(I)V");
    (*env)->CallVoidMethod(env, obj, m, value);
}

static int findSetting(const char *name) {
    for (int i = 0; i < settingCount; i++)
        if (strcmp(settingNames[i], name) == 0)
            return i;
    return -1;
}

static void resetPose(void) {
    quat[0] = quat[1] = quat[2] = 0;
    quat[3] = 1;
    pos[0] = pos[1] = pos[2] = 0;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnInit(JNIEnv *env, jobject self, jint apiVer, jobject usage, jobject deviceType, jobject context) {
    char msg[64];
    if (usage == NULL || deviceType == NULL) {
        lastError = CALL_INIT;
        return JNI_FALSE;
    }
    initialized = 1;
    resetPose();
    snprintf(msg, sizeof msg, "init apiVer %d", apiVer);
    logi(env, msg);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnDeinit(JNIEnv *env, jobject self) {
    if (!checkInit(env, CALL_DEINIT))
        return JNI_FALSE;
    initialized = 0;
    logi(env, "deinit");
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetIntValue(JNIEnv *env, jobject self, jstring setting, jint def) {
    const char *name = (*env)->GetStringUTFChars(env, setting, NULL);
    int i = findSetting(name);
    (*env)->ReleaseStringUTFChars(env, setting, name);
    return i < 0 ? def : settingValues[i];
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnSetIntValue(JNIEnv *env, jobject self, jstring setting, jint value) {
    const char *name = (*env)->GetStringUTFChars(env, setting, NULL);
    int i = findSetting(name);
    if (i < 0 && settingCount < MAX_SETTINGS && strlen(name) < sizeof settingNames[0]) {
        i = settingCount++;
        strcpy(settingNames[i], name);
    }
    (*env)->ReleaseStringUTFChars(env, setting, name);
    if (i < 0) {
        lastError = CALL_SET_INT;
        return JNI_FALSE;
    }
    settingValues[i] = value;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnResetPose(JNIEnv *env, jobject self) {
    if (!checkInit(env, CALL_RESET_POSE))
        return JNI_FALSE;
    resetPose();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnRecordPose(JNIEnv *env, jobject self, jobject eye) {
    return checkInit(env, CALL_RECORD_POSE);
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnUpdatePose(JNIEnv *env, jobject self, jobject q, jobject p) {
    if (!checkInit(env, CALL_UPDATE_POSE))
        return JNI_FALSE;
    quat[0] = getFloat(env, q, "getX");
    quat[1] = getFloat(env, q, "getY");
    quat[2] = getFloat(env, q, "getZ");
    quat[3] = getFloat(env, q, "getW");
    pos[0] = getFloat(env, p, "getX");
    pos[1] = getFloat(env, p, "getY");
    pos[2] = getFloat(env, p, "getZ");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetPose(JNIEnv *env, jobject self, jobject q) {
    if (!checkInit(env, CALL_GET_POSE))
        return;
    setFloat(env, q, "setX", quat[0]);
    setFloat(env, q, "setY", quat[1]);
    setFloat(env, q, "setZ", quat[2]);
    setFloat(env, q, "setW", quat[3]);
}

JNIEXPORT void JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetPosition(JNIEnv *env, jobject self, jobject p) {
    if (!checkInit(env, CALL_GET_POSITION))
        return;
    setFloat(env, p, "setX", pos[0]);
    setFloat(env, p, "setY", pos[1]);
    setFloat(env, p, "setZ", pos[2]);
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnSetTexture(JNIEnv *env, jobject self, jint handle, jobject eye, jobject tex) {
    return checkInit(env, CALL_SET_TEXTURE);
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnCompose(JNIEnv *env, jobject self) {
    if (!checkInit(env, CALL_COMPOSE))
        return JNI_FALSE;
    if (paused) {
        lastError = CALL_COMPOSE;
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

/* A fixed headset: 64 mm between the eyes, 1440x1440 a eye, 100 degrees each way. */
JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetDeviceInfo(JNIEnv *env, jobject self, jobject info) {
    if (!checkInit(env, CALL_GET_DEVICE_INFO))
        return JNI_FALSE;
    setFloat(env, info, "setIpd", 0.064f);
    setInt(env, info, "setResolution_x", 1440);
    setInt(env, info, "setResolution_y", 1440);
    setFloat(env, info, "setFov_x", 1.7453293f);
    setFloat(env, info, "setFov_y", 1.7453293f);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetVersion(JNIEnv *env, jobject self) {
    return SDK_VERSION;
}

JNIEXPORT jint JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetLastError(JNIEnv *env, jobject self) {
    return lastError;
}

static jboolean setPaused(JNIEnv *env, int call, int handle, int value) {
    if (!checkInit(env, call))
        return JNI_FALSE;
    paused = value;
    pauseHandle = handle;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnPause(JNIEnv *env, jobject self, jint handle) {
    return setPaused(env, CALL_PAUSE, handle, 1);
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnResume(JNIEnv *env, jobject self, jint handle) {
    return setPaused(env, CALL_RESUME, handle, 0);
}

JNIEXPORT jint JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnSkipSetFullScreen(JNIEnv *env, jobject self, jboolean flag) {
    int previous = skipFullScreen;
    skipFullScreen = flag ? 1 : 0;
    return previous;
}

static void logUser(JNIEnv *env, const char *what, jint result, jstring username, jstring nickname, jstring userid, int oneKey) {
    char msg[512];
    const char *u = username ? (*env)->GetStringUTFChars(env, username, NULL) : NULL;
    const char *n = nickname ? (*env)->GetStringUTFChars(env, nickname, NULL) : NULL;
    const char *id = userid ? (*env)->GetStringUTFChars(env, userid, NULL) : NULL;
    snprintf(msg, sizeof msg, "%s result %d username %s nickname %s userid %s isOneKeyRegister %d",
             what, result, u ? u : "", n ? n : "", id ? id : "", oneKey);
    if (u) (*env)->ReleaseStringUTFChars(env, username, u);
    if (n) (*env)->ReleaseStringUTFChars(env, nickname, n);
    if (id) (*env)->ReleaseStringUTFChars(env, userid, id);
    logi(env, msg);
}

JNIEXPORT void JNICALL Java_com_seldator_sdk_DpPay_nativeLoginCallback(JNIEnv *env, jclass cls, jint result, jstring username, jstring nickname, jstring userid, jboolean isOneKeyRegister) {
    logUser(env, "loginCallback", result, username, nickname, userid, isOneKeyRegister ? 1 : 0);
}

JNIEXPORT void JNICALL Java_com_seldator_sdk_DpPay_nativeChangeOneKeyRegisterCallback(JNIEnv *env, jclass cls, jint result, jstring username, jstring nickname, jstring userid) {
    logUser(env, "changeOneKeyRegisterCallback", result, username, nickname, userid, -1);
}
