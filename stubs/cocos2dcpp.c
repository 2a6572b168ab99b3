/*
 * Stand-in for the game's C++ library libcocos2dcpp: every native method of BLHelper only
 * reports its call and argument through android.util.Log under the tag "cocos2dcpp", so that
 * runs and tests see what reached the game.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *call, const char *arg)
{
	char line[4096];
	snprintf(line, sizeof line, "%s(%s)", call, arg);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, line));
}

static void reportString(JNIEnv *env, const char *call, jstring arg)
{
	const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
	report(env, call, chars);
	(*env)->ReleaseStringUTFChars(env, arg, chars);
}

#define BLHELPER(name) JNIEXPORT void JNICALL Java_com_JalroNex_speedDiabloLOL_BLHelper_##name

BLHELPER(buyComplete)(JNIEnv *env, jclass cls, jstring id) { reportString(env, "buyComplete", id); }
BLHELPER(buyFailed)(JNIEnv *env, jclass cls) { report(env, "buyFailed", ""); }
BLHELPER(closeShieldLayer)(JNIEnv *env, jclass cls) { report(env, "closeShieldLayer", ""); }
BLHELPER(webout)(JNIEnv *env, jclass cls) { report(env, "webout", ""); }
BLHELPER(connectSuccess)(JNIEnv *env, jclass cls) { report(env, "connectSuccess", ""); }
BLHELPER(receiveData)(JNIEnv *env, jclass cls, jstring data) { reportString(env, "receiveData", data); }
BLHELPER(exitGame)(JNIEnv *env, jclass cls) { report(env, "exitGame", ""); }
BLHELPER(setSoundEffectStatue)(JNIEnv *env, jclass cls, jboolean on) { report(env, "setSoundEffectStatue", on ? "true" : "false"); }
