/*
 * Stand-in for the app's native library meteosecrets, which NativeSecrets loads. It is not that
 * library: it holds no address or credential of the real weather server. It returns the settings
 * METEO_BASE_URL, METEO_USERNAME and METEO_PASSWORD from the environment and, where one is unset,
 * a default for the stand-in server on this machine (stubs/server.py).
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name, const char *fallback) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL && value[0] != '\0' ? value : fallback);
}

JNIEXPORT jstring JNICALL
Java_com_ixsadex_app_data_security_NativeSecrets_getBaseUrl(JNIEnv *env, jobject self) {
    return setting(env, "METEO_BASE_URL", "http://127.0.0.1:8080/");
}

JNIEXPORT jstring JNICALL
Java_com_ixsadex_app_data_security_NativeSecrets_getUsername(JNIEnv *env, jobject self) {
    return setting(env, "METEO_USERNAME", "meteo");
}

JNIEXPORT jstring JNICALL
Java_com_ixsadex_app_data_security_NativeSecrets_getPassword(JNIEnv *env, jobject self) {
    return setting(env, "METEO_PASSWORD", "meteo");
}
