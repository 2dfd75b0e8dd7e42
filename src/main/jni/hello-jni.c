#include <jni.h>

/* 请求签名所用的密钥 */
JNIEXPORT jstring JNICALL
Java_com_valrelia_client_app_model_NativeClass_signkey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "c2f8a6e1b7d94e05");
}
