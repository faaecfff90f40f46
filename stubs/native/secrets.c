/*
 * Stand-in for the app's native library "secrets", which holds the Google Maps Embed API key and is
 * not part of the sources. This one holds no key: getMapsEmbedApiKey returns null, so the form page
 * loads without a maps key. Built by the build into libsecrets.so (gcc -shared -fPIC).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_milerio_android_bluescanner_Secrets_getMapsEmbedApiKey(JNIEnv *env, jobject self, jstring key)
{
    (void) env;
    (void) self;
    (void) key;
    return NULL;
}
