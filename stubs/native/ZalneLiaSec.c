/* Stand-in for the app's native signing library libZalneLiaSec.so (class
 * com.zalnelia.app.base.net.ZalneLiaSec), which can't be had. It computes a plain request
 * signature: the lowercase hex MD5 of the string it is given (HttpUtils hands it the sorted
 * "k1=v1&k2=v2" query). The stand-in servers check it the same way
 * (com.zalnelia.standin.RequestSignature). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#include "md5.h"

/* The device id handed over by setMessage; kept, the signature doesn't use it. */
static char *message;

static jstring sign(JNIEnv *env, jstring input) {
    if (input == NULL) return NULL;
    const char *text = (*env)->GetStringUTFChars(env, input, NULL);
    if (text == NULL) return NULL;
    char out[33];
    md5_hex((const unsigned char *)text, strlen(text), out);
    (*env)->ReleaseStringUTFChars(env, input, text);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_zalnelia_app_base_net_ZalneLiaSec_getSec(JNIEnv *env, jclass cls, jstring key) {
    return sign(env, key);
}

JNIEXPORT jstring JNICALL Java_com_zalnelia_app_base_net_ZalneLiaSec_getSecNew(JNIEnv *env, jclass cls, jstring key) {
    return sign(env, key);
}

JNIEXPORT void JNICALL Java_com_zalnelia_app_base_net_ZalneLiaSec_setMessage(JNIEnv *env, jclass cls, jobject context, jstring imei) {
    free(message);
    message = NULL;
    if (imei == NULL) return;
    const char *text = (*env)->GetStringUTFChars(env, imei, NULL);
    if (text == NULL) return;
    message = strdup(text);
    (*env)->ReleaseStringUTFChars(env, imei, text);
}
