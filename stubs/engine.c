/*
 * Stand-in for the game's C++ side (cocos2d-x and the game are not rebuilt here): one JNI function
 * for each native method of the app, each handing its call to org.cocos2dx.lib.NativeEngine, which
 * prints and keeps it, and answers the calls that return a value.
 */
#include <stdio.h>
#include <jni.h>
#include "jp_cytatix_pocolondungeons_MainActivity.h"
#include "jp_cytatix_pocolondungeons_GRUtility.h"
#include "jp_cytatix_pocolondungeons_GRWebViewHelper.h"
#include "jp_cytatix_pocolondungeons_GoogleSignInHelper.h"
#include "jp_cytatix_pocolondungeons_FacebookSignInHelper.h"
#include "jp_cytatix_pocolondungeons_lib_GRDeviceInfo.h"
#include "jp_cytatix_pocolondungeons_lib_GRStoreKit.h"
#include "jp_cytatix_pocolondungeons_lib_GRVideoActivity.h"

static jvalue hand(JNIEnv *env, char kind, const char *name, int count, const jstring *args)
{
    jclass engine = (*env)->FindClass(env, "org/cocos2dx/lib/NativeEngine");
    jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, args[i]);
    }
    jstring jname = (*env)->NewStringUTF(env, name);
    jvalue result;
    result.j = 0;
    switch (kind) {
    case 'I':
        result.i = (*env)->CallStaticIntMethod(env, engine, (*env)->GetStaticMethodID(env, engine,
                "callInt", "(Ljava/lang/String;[Ljava/lang/String;)I"), jname, array);
        break;
    case 'Z':
        result.z = (*env)->CallStaticBooleanMethod(env, engine, (*env)->GetStaticMethodID(env, engine,
                "callBoolean", "(Ljava/lang/String;[Ljava/lang/String;)Z"), jname, array);
        break;
    case 'L':
        result.l = (*env)->CallStaticObjectMethod(env, engine, (*env)->GetStaticMethodID(env, engine,
                "callList", "(Ljava/lang/String;[Ljava/lang/String;)[Ljava/lang/String;"), jname, array);
        break;
    default:
        (*env)->CallStaticObjectMethod(env, engine, (*env)->GetStaticMethodID(env, engine,
                "call", "(Ljava/lang/String;[Ljava/lang/String;)Ljava/lang/Object;"), jname, array);
    }
    return result;
}

static jstring number(JNIEnv *env, jint value)
{
    char text[16];
    snprintf(text, sizeof text, "%d", (int) value);
    return (*env)->NewStringUTF(env, text);
}

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_jp_cytatix_pocolondungeons_##cls##_##name
#define V0(cls, shown, name) FN(void, cls, name)(JNIEnv *env, jclass c) \
    { hand(env, 'V', shown "." #name, 0, NULL); }
#define V1(cls, shown, name) FN(void, cls, name)(JNIEnv *env, jclass c, jstring a) \
    { jstring v[] = {a}; hand(env, 'V', shown "." #name, 1, v); }
#define V2(cls, shown, name) FN(void, cls, name)(JNIEnv *env, jclass c, jstring a, jstring b) \
    { jstring v[] = {a, b}; hand(env, 'V', shown "." #name, 2, v); }
#define N1(cls, shown, name) FN(void, cls, name)(JNIEnv *env, jclass c, jint a) \
    { jstring v[] = {number(env, a)}; hand(env, 'V', shown "." #name, 1, v); }
#define NV(cls, shown, name) FN(void, cls, name)(JNIEnv *env, jclass c, jint a, jstring b) \
    { jstring v[] = {number(env, a), b}; hand(env, 'V', shown "." #name, 2, v); }

V1(MainActivity, "MainActivity", webviewCallCpp)
V2(MainActivity, "MainActivity", customUrlInviteCallback)
V2(MainActivity, "MainActivity", customUrlMultiCallback)
FN(void, MainActivity, customUrlAppCoopCallback)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d)
    { jstring v[] = {a, b, d}; hand(env, 'V', "MainActivity.customUrlAppCoopCallback", 3, v); }
V1(MainActivity, "MainActivity", prepareIntegrityFailureCallback)
V1(MainActivity, "MainActivity", standardIntegrityTokenRequestSuccessCallback)
V1(MainActivity, "MainActivity", standardIntegrityTokenRequestFailureCallback)
V0(MainActivity, "MainActivity", soundRestart)
V0(MainActivity, "MainActivity", soundMute)
V1(MainActivity, "MainActivity", sendReferralCampaignUrlCallback)
V1(MainActivity, "MainActivity", setInternalPath)
V1(MainActivity, "MainActivity", setCachePath)
V0(MainActivity, "MainActivity", memoryWarningCallback)
V0(MainActivity, "MainActivity", notSupportShareImageCallback)
V0(MainActivity, "MainActivity", notFoundTwitterCallback)
V1(MainActivity, "MainActivity", SocketIOonMessage)
V2(MainActivity, "MainActivity", SocketIOonEventMessage)
V0(MainActivity, "MainActivity", SocketIOonConnect)
V0(MainActivity, "MainActivity", SocketIOonClose)
V0(MainActivity, "MainActivity", SocketIOonError)
FN(jobjectArray, MainActivity, getClientProductIdList)(JNIEnv *env, jclass c)
    { return hand(env, 'L', "MainActivity.getClientProductIdList", 0, NULL).l; }
FN(jboolean, MainActivity, SocketIOReconnect)(JNIEnv *env, jclass c)
    { return hand(env, 'Z', "MainActivity.SocketIOReconnect", 0, NULL).z; }
FN(jint, MainActivity, SocketIOgetReconnectCount)(JNIEnv *env, jclass c)
    { return hand(env, 'I', "MainActivity.SocketIOgetReconnectCount", 0, NULL).i; }
FN(jint, GRUtility, getBuildModeJNI)(JNIEnv *env, jclass c)
    { return hand(env, 'I', "GRUtility.getBuildModeJNI", 0, NULL).i; }
NV(GRWebViewHelper, "GRWebViewHelper", didFinishLoad)
NV(GRWebViewHelper, "GRWebViewHelper", didFailLoadWithError)
V2(GoogleSignInHelper, "GoogleSignInHelper", signInSuccess)
V0(GoogleSignInHelper, "GoogleSignInHelper", signInFail)
V2(FacebookSignInHelper, "FacebookSignInHelper", signInSuccess)
V0(FacebookSignInHelper, "FacebookSignInHelper", signInFail)
V1(lib_GRDeviceInfo, "GRDeviceInfo", setDeviceAdID)
N1(lib_GRStoreKit, "GRStoreKit", storeResult)
N1(lib_GRStoreKit, "GRStoreKit", consumeResult)
N1(lib_GRStoreKit, "GRStoreKit", checkUnfinishedPurchaseResult)
FN(jint, lib_GRVideoActivity, videoFinish)(JNIEnv *env, jobject self)
    { return hand(env, 'I', "GRVideoActivity.videoFinish", 0, NULL).i; }
