/* Stand-in for the live-broadcast module's native signing library libSFBroadCastSec.so (class
 * com.pelmetro.livevideo.http.SFBroadCastSec), which can't be had. It computes a plain request
 * signature: the lowercase hex MD5 of the string it is given (HttpClient2.buildQuery hands it the
 * sorted "k1=v1&k2=v2" query). The stand-in servers check it the same way
 * (com.zalnelia.standin.RequestSignature). */
#include <jni.h>
#include <string.h>

#include "md5.h"

static jstring sign(JNIEnv *env, jstring input) {
    if (input == NULL) return NULL;
    const char *text = (*env)->GetStringUTFChars(env, input, NULL);
    if (text == NULL) return NULL;
    char out[33];
    md5_hex((const unsigned char *)text, strlen(text), out);
    (*env)->ReleaseStringUTFChars(env, input, text);
    return (*env)->NewStringUTF(env, out);
}

/* Nothing of the context enters the signature, so nothing is kept. */
JNIEXPORT void JNICALL Java_com_pelmetro_livevideo_http_SFBroadCastSec_setMessage(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT jstring JNICALL Java_com_pelmetro_livevideo_http_SFBroadCastSec_getSecNew(JNIEnv *env, jclass cls, jstring value) {
    return sign(env, value);
}

JNIEXPORT jstring JNICALL Java_com_pelmetro_livevideo_http_SFBroadCastSec_getSec(JNIEnv *env, jclass cls, jstring value) {
    return sign(env, value);
}
