/*
 * Stand-in for libTordaTiaJni (com.tordatia.common.TordatiaJni), which can't be had.
 * Only decryptPushMessage is called (util/PushMessageDecoder, for the remote config): the
 * stand-in server sends that config in clear, so "decrypting" hands back the bytes it is given.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_tordatia_common_TordatiaJni_decryptPushMessage(JNIEnv *env, jobject self,
        jbyteArray message, jbyteArray key, jbyteArray iv)
{
    jsize length = (*env)->GetArrayLength(env, message);
    jbyteArray result = (*env)->NewByteArray(env, length);
    jbyte *bytes = (*env)->GetByteArrayElements(env, message, NULL);
    (*env)->SetByteArrayRegion(env, result, 0, length, bytes);
    (*env)->ReleaseByteArrayElements(env, message, bytes, JNI_ABORT);
    return result;
}
