/*
 * Stand-in for libjwrapper, the native Zixi proxy behind ZenraNex.Interface. It streams nothing:
 * it keeps the proxy's started flag and bitrate index, so the Java wrapper and the player run.
 */
#include <jni.h>

static int started = 0;
static int bitrateIndex = 0;

JNIEXPORT jint JNICALL Java_ZenraNex_Interface_StartProxy(JNIEnv *env, jobject self)
{
	if (started)
		return 1; /* AlreadyStarted */
	started = 1;
	return 0; /* StartOk */
}

JNIEXPORT void JNICALL Java_ZenraNex_Interface_StopProxy(JNIEnv *env, jobject self)
{
	started = 0;
}

JNIEXPORT void JNICALL Java_ZenraNex_Interface_Disconnect(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_ZenraNex_Interface_Pause(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_ZenraNex_Interface_GetLastError(JNIEnv *env, jobject self)
{
	return 0;
}

/* Nothing is streamed, so every counter is 0. */
JNIEXPORT jintArray JNICALL Java_ZenraNex_Interface_GetStatistics(JNIEnv *env, jobject self)
{
	return (*env)->NewIntArray(env, 26);
}

JNIEXPORT jint JNICALL Java_ZenraNex_Interface_GetBitrateIndex(JNIEnv *env, jobject self)
{
	return bitrateIndex;
}

JNIEXPORT void JNICALL Java_ZenraNex_Interface_SetBitrateIndex(JNIEnv *env, jobject self, jint index)
{
	bitrateIndex = index;
}

JNIEXPORT jint JNICALL Java_ZenraNex_Interface_SetHLSConfig(JNIEnv *env, jobject self, jfloat minBuffering,
		jfloat maxBuffering, jint initialBitrate, jint maxBitrate, jobject enableLowLatency)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_ZenraNex_Interface_Version(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "jwrapper stand-in 1.0");
}
