/*
 * Stand-in for the game's C++ library (libgame.so), whose source is not here. Each native method of
 * RoN and Receiver logs its name and arguments through android.util.Log under the tag "libgame",
 * so that a run or a test can read which callback fired with what. nativeGetServiceid returns 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

/* Logs "name(a, b, ...)"; each vararg is a jstring. */
static void say(JNIEnv *env, const char *name, int count, ...)
{
	char line[2048];
	size_t used = (size_t) snprintf(line, sizeof line, "%s(", name);
	va_list args;
	va_start(args, count);
	for (int i = 0; i < count; i++) {
		jstring arg = va_arg(args, jstring);
		const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
		if (used < sizeof line)
			used += (size_t) snprintf(line + used, sizeof line - used, "%s%s", i ? ", " : "", text ? text : "null");
		if (text)
			(*env)->ReleaseStringUTFChars(env, arg, text);
	}
	va_end(args);
	if (used < sizeof line)
		snprintf(line + used, sizeof line - used, ")");
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "libgame"), (*env)->NewStringUTF(env, line));
}

#define RON(name) JNIEXPORT void JNICALL Java_com_garrivo_ron_RoN_##name
typedef jstring S;

RON(appDestory)(JNIEnv *e, jclass c) { say(e, "appDestory", 0); }
RON(nativeLoginCallback)(JNIEnv *e, jclass c, S a, S b, S d, S f, S g) { say(e, "nativeLoginCallback", 5, a, b, d, f, g); }
RON(nativeRegistCallback)(JNIEnv *e, jclass c, S a, S b, S d, S f, S g) { say(e, "nativeRegistCallback", 5, a, b, d, f, g); }
RON(nativeChangeCallback)(JNIEnv *e, jclass c, S a, S b) { say(e, "nativeChangeCallback", 2, a, b); }
RON(nativeBindCallback)(JNIEnv *e, jclass c, S a, S b, S d, S f, S g) { say(e, "nativeBindCallback", 5, a, b, d, f, g); }
RON(nativeGuestLoginCallback)(JNIEnv *e, jclass c, S a, S b, S d, S f) { say(e, "nativeGuestLoginCallback", 4, a, b, d, f); }
RON(nativeGuestSecondCallback)(JNIEnv *e, jclass c, S a, S b, S d, S f) { say(e, "nativeGuestSecondCallback", 4, a, b, d, f); }
RON(nativeOnloginOK)(JNIEnv *e, jclass c, S a, S b, S d, jint type)
{
	char number[16];
	snprintf(number, sizeof number, "%d", (int) type);
	say(e, "nativeOnloginOK", 4, a, b, d, (*e)->NewStringUTF(e, number));
}
RON(nativeMessageCallback)(JNIEnv *e, jclass c, S a) { say(e, "nativeMessageCallback", 1, a); }
RON(nativeLogoutHandler)(JNIEnv *e, jclass c) { say(e, "nativeLogoutHandler", 0); }
RON(OnBuyErr)(JNIEnv *e, jclass c) { say(e, "OnBuyErr", 0); }
RON(OnBuyOK)(JNIEnv *e, jclass c) { say(e, "OnBuyOK", 0); }
RON(OnUserInfoChange)(JNIEnv *e, jclass c, S a) { say(e, "OnUserInfoChange", 1, a); }

JNIEXPORT jint JNICALL Java_com_garrivo_ron_RoN_nativeGetServiceid(JNIEnv *e, jclass c)
{
	say(e, "nativeGetServiceid", 0);
	return 0;
}

JNIEXPORT void JNICALL Java_com_garrivo_ron_Receiver_nativeOnShutDown(JNIEnv *e, jclass c) { say(e, "nativeOnShutDown", 0); }
