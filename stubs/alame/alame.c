/*
 * Stand-in for the native library "alame" that com.solsalia.naudio.Conf loads. The phone's library
 * hooks into the audio stack; this one exports Conf's native methods, reports success and touches
 * no audio, so Conf and CallRecorder run as on a phone that ships it.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_solsalia_naudio_Conf_init(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_solsalia_naudio_Conf_phase1(JNIEnv *env, jobject self, jobject record, jint pid) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_solsalia_naudio_Conf_phase2(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_solsalia_naudio_Conf_destroy(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_solsalia_naudio_Conf_setPhase(JNIEnv *env, jobject self, jint phase) {
}

JNIEXPORT jboolean JNICALL Java_com_solsalia_naudio_Conf_init_1recorder(JNIEnv *env, jobject self, jint rate, jobject reader, jint unitSize) {
    return JNI_TRUE;
}
