/*
 * Stand-in for the native key library "melnelor" (libmelnelor.so), which the app loads but the
 * project does not hold. It hides nothing: it hands back the key setting that the run gives as Java
 * system properties ("melnelor.key" for Hmac.getKey, "melnelor.key.<i>" for NativeClass.getKey),
 * the same setting that the stand-in server reads.
 */
#include <jni.h>
#include <stdio.h>

static jstring property(JNIEnv *env, const char *name)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

JNIEXPORT jstring JNICALL Java_com_melnelor_client_util_Hmac_getKey(JNIEnv *env, jclass cls, jobject context)
{
    return property(env, "melnelor.key");
}

JNIEXPORT jstring JNICALL Java_com_melnelor_client_nat_NativeClass_getKey(JNIEnv *env, jclass cls, jint i)
{
    char name[32];
    snprintf(name, sizeof name, "melnelor.key.%d", (int) i);
    return property(env, name);
}
