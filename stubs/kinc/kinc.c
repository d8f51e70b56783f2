/*
 * Stand-in for the native game engine libkinc (not the engine itself): it implements every
 * `external` function that the Kotlin code declares, answers jniInit with true, and prints each
 * call it receives as one line "kinc: <function> <arguments>" on the JVM's System.out, so the
 * start command and the tests see what the engine got. Built by the Maven build with gcc.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>

static void append(char **buf, size_t *len, size_t *cap, const char *s) {
    size_t n = strlen(s);
    if (*len + n + 1 > *cap) {
        *cap = (*len + n + 1) * 2;
        *buf = realloc(*buf, *cap);
    }
    memcpy(*buf + *len, s, n + 1);
    *len += n;
}

static void append_jstring(JNIEnv *env, char **buf, size_t *len, size_t *cap, jstring s) {
    if (s == NULL) {
        append(buf, len, cap, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    append(buf, len, cap, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Prints "kinc: name arg1 arg2 ..." through System.out.println. */
static void say(JNIEnv *env, const char *name, const char *types, ...) {
    size_t len = 0, cap = 256;
    char *buf = malloc(cap);
    char num[64];
    buf[0] = 0;
    append(&buf, &len, &cap, "kinc: ");
    append(&buf, &len, &cap, name);
    va_list ap;
    va_start(ap, types);
    for (const char *t = types; *t; t++) {
        append(&buf, &len, &cap, " ");
        switch (*t) {
            case 'I': case 'J':
                snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong));
                append(&buf, &len, &cap, num);
                break;
            case 'Z':
                append(&buf, &len, &cap, va_arg(ap, jlong) ? "true" : "false");
                break;
            case 'D':
                snprintf(num, sizeof num, "%g", va_arg(ap, double));
                append(&buf, &len, &cap, num);
                break;
            case 'S':
                append_jstring(env, &buf, &len, &cap, va_arg(ap, jstring));
                break;
            case 'A': {
                jobjectArray arr = va_arg(ap, jobjectArray);
                jsize n = arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);
                append(&buf, &len, &cap, "[");
                for (jsize i = 0; i < n; i++) {
                    if (i > 0) append(&buf, &len, &cap, ", ");
                    jstring item = (jstring) (*env)->GetObjectArrayElement(env, arr, i);
                    append_jstring(env, &buf, &len, &cap, item);
                    (*env)->DeleteLocalRef(env, item);
                }
                append(&buf, &len, &cap, "]");
                break;
            }
        }
    }
    va_end(ap);

    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    jstring line = (*env)->NewStringUTF(env, buf);
    (*env)->CallVoidMethod(env, out, println, line);
    (*env)->DeleteLocalRef(env, line);
    free(buf);
}

/* BananActivity's companion externals (a @JvmStatic external is native on both classes). */
#define BANAN(ret, name, params, ...) \
    JNIEXPORT ret JNICALL Java_com_evriro_banan_BananActivity_##name(JNIEnv *env, jclass cls params) { __VA_ARGS__ } \
    JNIEXPORT ret JNICALL Java_com_evriro_banan_BananActivity_00024Companion_##name(JNIEnv *env, jobject self params) { __VA_ARGS__ }
#define P(...) , __VA_ARGS__

BANAN(void, onDeviceInfo, P(jstring json), say(env, "onDeviceInfo", "S", json);)
BANAN(void, onActivityDestroy, , say(env, "onActivityDestroy", "");)
BANAN(void, setLogSessionName, P(jlong seconds), say(env, "setLogSessionName", "J", seconds);)
BANAN(void, newThreadEntryPoint, P(jlong id), say(env, "newThreadEntryPoint", "J", id);)

/* JnioEntry's externals are internal, so Kotlin adds the module name: jniX$taonga. */
JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniConsumeMessages_00024taonga(JNIEnv *env, jobject self) {

}

JNIEXPORT jboolean JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniInit_00024taonga(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleJavaError_00024taonga(JNIEnv *env, jobject self, jstring msg, jstring pos, jstring stackTrace) {
    say(env, "jniHandleJavaError", "SSS", msg, pos, stackTrace);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniNativeTrace_00024taonga(JNIEnv *env, jobject self, jstring msg, jstring pos) {
    say(env, "jniNativeTrace", "SS", msg, pos);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniSendLog_00024taonga(JNIEnv *env, jobject self, jint level, jstring msg, jstring errorType, jstring pos, jstring logId) {
    say(env, "jniSendLog", "ISSSS", (jlong)level, msg, errorType, pos, logId);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleMemoryStats_00024taonga(JNIEnv *env, jobject self, jstring memoryStats) {
    say(env, "jniHandleMemoryStats", "S", memoryStats);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnFirebaseAnalyticsInitFail_00024taonga(JNIEnv *env, jobject self) {
    say(env, "jniOnFirebaseAnalyticsInitFail", "");
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnClipboardReadResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnClipboardReadResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleBackPressed_00024taonga(JNIEnv *env, jobject self) {
    say(env, "jniHandleBackPressed", "");
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnIsNeedStartScreenResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jboolean value) {
    say(env, "jniOnIsNeedStartScreenResponse", "IZ", (jlong)requestId, (jlong)value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnIsActivityRestartSameProcessResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jboolean value) {
    say(env, "jniOnIsActivityRestartSameProcessResponse", "IZ", (jlong)requestId, (jlong)value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnGetDeviceInfoResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnGetDeviceInfoResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnIsUpdateAvailableResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jboolean value) {
    say(env, "jniOnIsUpdateAvailableResponse", "IZ", (jlong)requestId, (jlong)value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleNetworkStateChanged_00024taonga(JNIEnv *env, jobject self, jboolean isConnected) {
    say(env, "jniHandleNetworkStateChanged", "Z", (jlong)isConnected);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnPackStatus_00024taonga(JNIEnv *env, jobject self, jstring packName, jstring status) {
    say(env, "jniOnPackStatus", "SS", packName, status);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleSocialAuth_00024taonga(JNIEnv *env, jobject self, jstring accessToken, jstring userId, jboolean isCanceled, jstring exception) {
    say(env, "jniHandleSocialAuth", "SSZS", accessToken, userId, (jlong)isCanceled, exception);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnGetInitInfoResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnGetInitInfoResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnIsNetworkConnectedResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jboolean value) {
    say(env, "jniOnIsNetworkConnectedResponse", "IZ", (jlong)requestId, (jlong)value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleSupportNotificationsCountChanged_00024taonga(JNIEnv *env, jobject self, jint count) {
    say(env, "jniHandleSupportNotificationsCountChanged", "I", (jlong)count);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnGetBatteryTemperatureResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jdouble value) {
    say(env, "jniOnGetBatteryTemperatureResponse", "ID", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnAcquireConsentResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnAcquireConsentResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnGetSupportNotificationsCountResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jint value) {
    say(env, "jniOnGetSupportNotificationsCountResponse", "II", (jlong)requestId, (jlong)value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnGetGdprUiDataResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnGetGdprUiDataResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandlePrivacyConsent_00024taonga(JNIEnv *env, jobject self, jstring consentJson) {
    say(env, "jniHandlePrivacyConsent", "S", consentJson);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandlePurchaseCanceled_00024taonga(JNIEnv *env, jobject self) {
    say(env, "jniHandlePurchaseCanceled", "");
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnGetPackStorageMethodResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jint value) {
    say(env, "jniOnGetPackStorageMethodResponse", "II", (jlong)requestId, (jlong)value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnGetDisplayMetricsResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnGetDisplayMetricsResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnApplyExplicitConsentResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnApplyExplicitConsentResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnRemoveNotificationsResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnRemoveNotificationsResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleOnText_00024taonga(JNIEnv *env, jobject self, jint id, jstring text) {
    say(env, "jniHandleOnText", "IS", (jlong)id, text);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniPurchaseCallback_00024taonga(JNIEnv *env, jobject self, jint cbIndex, jstring caller, jobjectArray data) {
    say(env, "jniPurchaseCallback", "ISA", (jlong)cbIndex, caller, data);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnRemoveScheduledSessionEndResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnRemoveScheduledSessionEndResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleOnInputDone_00024taonga(JNIEnv *env, jobject self, jint id) {
    say(env, "jniHandleOnInputDone", "I", (jlong)id);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandleOnInputLost_00024taonga(JNIEnv *env, jobject self, jint id) {
    say(env, "jniHandleOnInputLost", "I", (jlong)id);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniHandlePurchase_00024taonga(JNIEnv *env, jobject self, jstring sku, jstring orderId, jstring token, jdouble time, jstring jsonData) {
    say(env, "jniHandlePurchase", "SSSDS", sku, orderId, token, time, jsonData);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniRegisterUiThreadInAnrWatchDogCallback_00024taonga(JNIEnv *env, jobject self) {
    say(env, "jniRegisterUiThreadInAnrWatchDogCallback", "");
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnGetAttributionSourceResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jstring value) {
    say(env, "jniOnGetAttributionSourceResponse", "IS", (jlong)requestId, value);
}

JNIEXPORT void JNICALL Java_com_evriro_taonga_jni_generated_JnioEntry_jniOnNeedToAcquireConsentResponse_00024taonga(JNIEnv *env, jobject self, jint requestId, jint value) {
    say(env, "jniOnNeedToAcquireConsentResponse", "II", (jlong)requestId, (jlong)value);
}
