/*
 * Stand-in for the native "localTransEngine" library behind com.youdao.localtransengine.TransEngine,
 * the statistical sentence engine. A real translation model can't be had here: the engine
 * translates from the phrase table <dir>/<lang>/<lang>.ini of UTF-8 "source<TAB>target" lines,
 * a whole sentence where it is listed, else phrase by phrase.
 */
#include <jni.h>

#include "phrase_table.h"

static phrase_table_t phrases;

/* 0 when the language's phrase table loaded, else -1. */
JNIEXPORT jint JNICALL Java_com_youdao_localtransengine_TransEngine_init(JNIEnv *env, jobject engine,
        jbyteArray lang, jbyteArray dir, jint max_length) {
    jsize lang_length = (*env)->GetArrayLength(env, lang);
    jsize dir_length = (*env)->GetArrayLength(env, dir);
    char *path = malloc(dir_length + 2 * lang_length + 8);
    (*env)->GetByteArrayRegion(env, dir, 0, dir_length, (jbyte *) path);
    char *code = malloc(lang_length + 1);
    (*env)->GetByteArrayRegion(env, lang, 0, lang_length, (jbyte *) code);
    code[lang_length] = '\0';
    sprintf(path + dir_length, "/%s/%s.ini", code, code);
    int result = phrase_table_load(&phrases, path);
    free(code);
    free(path);
    return result == 0 ? 0 : -1;
}

/* Writes the translation of input into output; the number of bytes written, 0 when none. */
JNIEXPORT jint JNICALL Java_com_youdao_localtransengine_TransEngine_translatorPara(JNIEnv *env, jobject engine,
        jbyteArray input, jbyteArray output) {
    jsize input_length = (*env)->GetArrayLength(env, input);
    char *text = malloc(input_length + 1);
    (*env)->GetByteArrayRegion(env, input, 0, input_length, (jbyte *) text);
    text[input_length] = '\0';
    char *translation = phrase_table_translate(&phrases, text);
    jsize length = strlen(translation);
    if (length > (*env)->GetArrayLength(env, output)) {
        length = (*env)->GetArrayLength(env, output);
    }
    (*env)->SetByteArrayRegion(env, output, 0, length, (jbyte *) translation);
    free(translation);
    free(text);
    return length;
}

JNIEXPORT jint JNICALL Java_com_youdao_localtransengine_TransEngine_destroy(JNIEnv *env, jobject engine) {
    phrase_table_free(&phrases);
    return 0;
}
