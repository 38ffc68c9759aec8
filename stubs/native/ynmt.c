/*
 * Stand-in for the native "ynmt" library behind com.youdao.nmt.YoudaoNMT, the neural sentence
 * engine. A real neural model is out of reach and would outgrow its callers: the model file
 * <datapath>/nmt_<lang>/model.npz is read as a phrase table of UTF-8 "source<TAB>target" lines,
 * and each sentence is translated whole where it is listed, else phrase by phrase.
 */
#include <jni.h>

#include "phrase_table.h"

static phrase_table_t model;

JNIEXPORT jboolean JNICALL Java_com_youdao_nmt_YoudaoNMT_nativeInit(JNIEnv *env, jclass clazz,
        jobject context, jstring lang, jstring datapath, jint threads) {
    const char *code = (*env)->GetStringUTFChars(env, lang, NULL);
    const char *dir = (*env)->GetStringUTFChars(env, datapath, NULL);
    char *path = malloc(strlen(dir) + strlen(code) + 32);
    sprintf(path, "%s/nmt_%s/model.npz", dir, code);
    int result = phrase_table_load(&model, path);
    free(path);
    (*env)->ReleaseStringUTFChars(env, datapath, dir);
    (*env)->ReleaseStringUTFChars(env, lang, code);
    return result == 0 ? JNI_TRUE : JNI_FALSE;
}

/* Each sentence's translation keeps the white space that followed the sentence. */
JNIEXPORT jobject JNICALL Java_com_youdao_nmt_YoudaoNMT_nativeTranslateSentences(JNIEnv *env, jclass clazz,
        jobject sentences) {
    jclass list_class = (*env)->FindClass(env, "java/util/ArrayList");
    jobject results = (*env)->NewObject(env, list_class, (*env)->GetMethodID(env, list_class, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
    jmethodID size = (*env)->GetMethodID(env, list_class, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, list_class, "get", "(I)Ljava/lang/Object;");
    jint count = (*env)->CallIntMethod(env, sentences, size);
    for (jint i = 0; i < count; i++) {
        jstring sentence = (*env)->CallObjectMethod(env, sentences, get, i);
        const char *text = (*env)->GetStringUTFChars(env, sentence, NULL);
        char *translation = phrase_table_translate(&model, text);
        size_t end = strlen(text), space = end;
        while (space > 0 && isspace((unsigned char) text[space - 1])) space--;
        size_t length = strlen(translation);
        translation = realloc(translation, length + (end - space) + 1);
        memcpy(translation + length, text + space, end - space + 1);
        (*env)->CallBooleanMethod(env, results, add, (*env)->NewStringUTF(env, translation));
        free(translation);
        (*env)->ReleaseStringUTFChars(env, sentence, text);
    }
    return results;
}

JNIEXPORT void JNICALL Java_com_youdao_nmt_YoudaoNMT_nativeRelease(JNIEnv *env, jclass clazz) {
    phrase_table_free(&model);
}
