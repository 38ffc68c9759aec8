/*
 * Stand-in for the native "dict-parser" library behind com.youdao.sdk.ydtranslate.DictParser.
 * The dictionary's index yddict.idx is read as UTF-8 "headword<TAB>interp" lines, from a file or
 * from the app's assets, and looked up by head word. check(), the library's authorisation check,
 * always refuses.
 */
#include <jni.h>

#include "phrase_table.h"

static phrase_table_t dictionary;

/* Reads an asset through the AssetManager handed in: open(path).readAllBytes(). */
static char *read_asset(JNIEnv *env, jobject asset_manager, jstring path, size_t *length) {
    jclass manager_class = (*env)->GetObjectClass(env, asset_manager);
    jmethodID open = (*env)->GetMethodID(env, manager_class, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject stream = (*env)->CallObjectMethod(env, asset_manager, open, path);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass stream_class = (*env)->GetObjectClass(env, stream);
    jmethodID read_all = (*env)->GetMethodID(env, stream_class, "readAllBytes", "()[B");
    jbyteArray bytes = (*env)->CallObjectMethod(env, stream, read_all);
    jmethodID close = (*env)->GetMethodID(env, stream_class, "close", "()V");
    (*env)->CallVoidMethod(env, stream, close);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    *length = (*env)->GetArrayLength(env, bytes);
    char *data = malloc(*length + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, *length, (jbyte *) data);
    data[*length] = '\0';
    return data;
}

/* 0 opened, -1 the index can't be read, -2 the index is corrupt. */
JNIEXPORT jint JNICALL Java_com_youdao_sdk_ydtranslate_DictParser_open(JNIEnv *env, jclass clazz,
        jobject asset_manager, jstring index_path, jstring dict_dir, jboolean asset) {
    if (index_path == NULL) {
        return -1;
    }
    size_t length = 0;
    char *data = NULL;
    if (asset && asset_manager != NULL) {
        data = read_asset(env, asset_manager, index_path, &length);
    } else {
        const char *path = (*env)->GetStringUTFChars(env, index_path, NULL);
        data = read_file(path, &length);
        (*env)->ReleaseStringUTFChars(env, index_path, path);
    }
    if (data == NULL) {
        return -1;
    }
    int result = phrase_table_parse(&dictionary, data, length);
    free(data);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_youdao_sdk_ydtranslate_DictParser_check(JNIEnv *env, jclass clazz,
        jobject context) {
    return JNI_FALSE;
}

/* Up to max entries whose head word is the word, letters in any case, as SYDDictResult(word, interp). */
JNIEXPORT jobject JNICALL Java_com_youdao_sdk_ydtranslate_DictParser_lookUp(JNIEnv *env, jclass clazz,
        jobject context, jstring word, jint max, jboolean asset) {
    jclass list_class = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, list_class, (*env)->GetMethodID(env, list_class, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
    jclass result_class = (*env)->FindClass(env, "com/youdao/sdk/ydtranslate/SYDDictResult");
    jmethodID result_init = (*env)->GetMethodID(env, result_class, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");

    const char *text = (*env)->GetStringUTFChars(env, word, NULL);
    int found = 0;
    for (int i = 0; i < dictionary.count && found < max; i++) {
        if (strcasecmp(dictionary.phrases[i].source, text) != 0) {
            continue;
        }
        jstring head = (*env)->NewStringUTF(env, dictionary.phrases[i].source);
        jstring interp = (*env)->NewStringUTF(env, dictionary.phrases[i].target);
        jobject result = (*env)->NewObject(env, result_class, result_init, head, interp);
        (*env)->CallBooleanMethod(env, list, add, result);
        found++;
    }
    (*env)->ReleaseStringUTFChars(env, word, text);
    return list;
}
