/*
 * Stand-in for the launcher's native library (CatDV64), which is the maker's and can't be had:
 * it defines the ".jad" bytes it is given as they are, with the given loader, and decodes nothing.
 */
#include <jni.h>

JNIEXPORT jclass JNICALL Java_telvabex_catdv_SecureLauncher_defineClass(JNIEnv *env, jclass cls,
        jstring name, jbyteArray b, jint off, jint len, jobject loader) {
    const char *className = (*env)->GetStringUTFChars(env, name, NULL);
    jbyte *bytes = (*env)->GetByteArrayElements(env, b, NULL);
    // A JNI exception such as ClassFormatError stays pending and is thrown on return to Java
    jclass c = (*env)->DefineClass(env, className, loader, bytes + off, len);
    (*env)->ReleaseByteArrayElements(env, b, bytes, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, name, className);
    return c;
}
