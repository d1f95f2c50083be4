/* Stand-in for libGEM, the map SDK's engine (see engine.c). Beside the defaults, it makes the calls that
 * GemSdk's start-up waits for: nInitialize registers the engine's timer listener with the TimerService it is
 * given and starts it (so the SDK thread ticks), reports the start-up as complete to the progress listener,
 * and from then on isInitialized() holds until nRelease. Screen and MapView producers hand back a new object
 * over a fresh engine address, as the engine does for each screen and view it makes; so does the content
 * store for each content updater it creates (with error 0). The default position tracker is one engine
 * object, handed back (with error 0) over the same address each time. The settings service keeps each
 * settings file's values, in memory, for the process's life (see below). A test or example that plays the engine's
 * part gives its answers through a class com.lorvonex.sdk.EngineScript of its own (script.c). */
#include "engine.h"
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

static int initialized = 0;
static jobject timer_service = NULL; /* global ref to the TimerService given to nInitialize */

static jint gem_initialize(JNIEnv *env, jobject self, jobject context, jobject activity, jobject timer,
                           jstring token, jstring internal_path, jstring external_path, jstring language,
                           jstring language_tts, jchar thousands, jchar decimal, jint save_policy,
                           jobject progress, jint app_variant, jboolean use_exceptions, jboolean gps_log,
                           jobject logger, jobject exceptions_callback) {
    if (timer != NULL) {
        jclass listener_class = (*env)->FindClass(env, "com/lorvonex/sdk/core/ITimerListener");
        if (listener_class == NULL) return -1;
        jmethodID ctor = (*env)->GetMethodID(env, listener_class, "<init>", "(J)V");
        /* any non-zero address: the engine's own listener object */
        jobject listener = (*env)->NewObject(env, listener_class, ctor, (jlong) 1);
        if (listener == NULL) return -1;
        jclass timer_class = (*env)->GetObjectClass(env, timer);
        jmethodID reg = (*env)->GetMethodID(env, timer_class, "onRegisterListener", "(Lcom/lorvonex/sdk/core/ITimerListener;)I");
        jmethodID start = (*env)->GetMethodID(env, timer_class, "onStartTimer", "(I)I");
        if (reg == NULL || start == NULL) return -1;
        jint err = (*env)->CallIntMethod(env, timer, reg, listener);
        if (err == 0) err = (*env)->CallIntMethod(env, timer, start, (jint) 25);
        if ((*env)->ExceptionCheck(env) || err != 0) return err != 0 ? err : -1;
        if (timer_service != NULL) (*env)->DeleteGlobalRef(env, timer_service);
        timer_service = (*env)->NewGlobalRef(env, timer);
    }
    initialized = 1;
    if (progress != NULL) {
        jclass progress_class = (*env)->GetObjectClass(env, progress);
        jmethodID complete = (*env)->GetMethodID(env, progress_class, "notifyComplete", "(ILjava/lang/String;)V");
        if (complete != NULL) (*env)->CallVoidMethod(env, progress, complete, (jint) 0, (*env)->NewStringUTF(env, ""));
    }
    return 0;
}

static jboolean gem_is_initialized(JNIEnv *env, jobject self) { return initialized ? JNI_TRUE : JNI_FALSE; }

static void gem_release(JNIEnv *env, jobject self) {
    if (timer_service != NULL) {
        jclass timer_class = (*env)->GetObjectClass(env, timer_service);
        jmethodID stop = (*env)->GetMethodID(env, timer_class, "onStopTimer", "()I");
        jmethodID unreg = (*env)->GetMethodID(env, timer_class, "onUnregisterListener", "()V");
        if (stop != NULL) (*env)->CallIntMethod(env, timer_service, stop);
        if (unreg != NULL) (*env)->CallVoidMethod(env, timer_service, unreg);
        (*env)->DeleteGlobalRef(env, timer_service);
        timer_service = NULL;
    }
    initialized = 0;
}

static jlong next_address = 0x1000; /* engine objects' addresses: nonzero and distinct */

static jobject new_engine_object(JNIEnv *env, const char *class_name) {
    jclass klass = (*env)->FindClass(env, class_name);
    if (klass == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, klass, "<init>", "(J)V");
    if (ctor == NULL) return NULL;
    return (*env)->NewObject(env, klass, ctor, ++next_address);
}

static jobject gem_screen_produce(JNIEnv *env, jobject self, jobject context, jint render_rule) {
    return new_engine_object(env, "com/lorvonex/sdk/d3scene/Screen");
}

static jobject gem_map_view_produce(JNIEnv *env, jobject self, jobject screen, jobject ratio, jobject listener,
                                    jobject camera) {
    return new_engine_object(env, "com/lorvonex/sdk/d3scene/MapView");
}

/* kotlin.Pair(first, Integer(error)), as the engine answers an object with its error code */
static jobject new_pair(JNIEnv *env, jobject first, jint error) {
    jclass integer_class = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID value_of = (*env)->GetStaticMethodID(env, integer_class, "valueOf", "(I)Ljava/lang/Integer;");
    jobject code = (*env)->CallStaticObjectMethod(env, integer_class, value_of, error);
    jclass pair_class = (*env)->FindClass(env, "kotlin/Pair");
    if (pair_class == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, pair_class, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    return (*env)->NewObject(env, pair_class, ctor, first, code);
}

static jobject gem_create_content_updater(JNIEnv *env, jobject self, jint type) {
    jobject updater = new_engine_object(env, "com/lorvonex/sdk/content/ContentUpdater");
    if (updater == NULL) return NULL;
    return new_pair(env, updater, 0);
}

static jlong def_tracker_address = 0; /* the engine keeps one default position tracker */

static jobject gem_get_def_position_tracker(JNIEnv *env, jobject self) {
    if (def_tracker_address == 0) def_tracker_address = ++next_address;
    jclass klass = (*env)->FindClass(env, "com/lorvonex/sdk/d3scene/MapSceneObject");
    if (klass == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, klass, "<init>", "(J)V");
    if (ctor == NULL) return NULL;
    jobject tracker = (*env)->NewObject(env, klass, ctor, def_tracker_address);
    if (tracker == NULL) return NULL;
    return new_pair(env, tracker, 0);
}

/* SettingsService: the engine keeps one store per settings file, named by its path; each service
 * produced for a path works on that file's store. Values live in a java.util.HashMap under "path\nkey". */
#define MAX_SETTINGS_FILES 32
#define SETTINGS_BASE ((jlong) 0x40000000)
static char *settings_paths[MAX_SETTINGS_FILES];
static int settings_count = 0;
static jobject settings_store = NULL; /* global ref to the HashMap */

static jobject gem_settings_produce(JNIEnv *env, jobject self, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int i;
    for (i = 0; i < settings_count && strcmp(settings_paths[i], chars) != 0; i++);
    if (i == settings_count) {
        if (settings_count == MAX_SETTINGS_FILES) { (*env)->ReleaseStringUTFChars(env, path, chars); return NULL; }
        settings_paths[settings_count++] = strdup(chars);
    }
    (*env)->ReleaseStringUTFChars(env, path, chars);
    jclass klass = (*env)->FindClass(env, "com/lorvonex/sdk/core/SettingsService");
    if (klass == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, klass, "<init>", "(J)V");
    if (ctor == NULL) return NULL;
    return (*env)->NewObject(env, klass, ctor, SETTINGS_BASE + i);
}

/* the store's key for [key] in the file of the service [self] */
static jstring settings_key(JNIEnv *env, jobject self, jstring key) {
    jclass klass = (*env)->GetObjectClass(env, self);
    jlong address = (*env)->CallLongMethod(env, self, (*env)->GetMethodID(env, klass, "getAddress", "()J"));
    int i = (int) (address - SETTINGS_BASE);
    if (i < 0 || i >= settings_count) return NULL;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    size_t n = strlen(settings_paths[i]) + strlen(k) + 2;
    char *full = malloc(n);
    snprintf(full, n, "%s\n%s", settings_paths[i], k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    jstring result = (*env)->NewStringUTF(env, full);
    free(full);
    return result;
}

static jobject settings_map(JNIEnv *env) {
    if (settings_store == NULL) {
        jclass klass = (*env)->FindClass(env, "java/util/HashMap");
        jobject map = (*env)->NewObject(env, klass, (*env)->GetMethodID(env, klass, "<init>", "()V"));
        settings_store = (*env)->NewGlobalRef(env, map);
    }
    return settings_store;
}

static void settings_put(JNIEnv *env, jobject self, jstring key, jobject value) {
    jstring full = settings_key(env, self, key);
    if (full == NULL) return;
    jobject map = settings_map(env);
    jmethodID put = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, map), "put",
                                        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    (*env)->CallObjectMethod(env, map, put, full, value);
}

/* the stored value if it is of class [class_name], else NULL */
static jobject settings_get(JNIEnv *env, jobject self, jstring key, const char *class_name) {
    jstring full = settings_key(env, self, key);
    if (full == NULL) return NULL;
    jobject map = settings_map(env);
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, map), "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jobject value = (*env)->CallObjectMethod(env, map, get, full);
    return value != NULL && (*env)->IsInstanceOf(env, value, (*env)->FindClass(env, class_name)) ? value : NULL;
}

static jobject box(JNIEnv *env, const char *class_name, const char *sig, jvalue value) {
    jclass klass = (*env)->FindClass(env, class_name);
    return (*env)->CallStaticObjectMethodA(env, klass, (*env)->GetStaticMethodID(env, klass, "valueOf", sig), &value);
}

static void gem_settings_set_string(JNIEnv *env, jobject self, jstring key, jstring value) { settings_put(env, self, key, value); }
static void gem_settings_set_int(JNIEnv *env, jobject self, jstring key, jint value) {
    settings_put(env, self, key, box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", (jvalue) { .i = value }));
}
static void gem_settings_set_double(JNIEnv *env, jobject self, jstring key, jdouble value) {
    settings_put(env, self, key, box(env, "java/lang/Double", "(D)Ljava/lang/Double;", (jvalue) { .d = value }));
}
static void gem_settings_set_long(JNIEnv *env, jobject self, jstring key, jlong value) {
    settings_put(env, self, key, box(env, "java/lang/Long", "(J)Ljava/lang/Long;", (jvalue) { .j = value }));
}
static void gem_settings_set_boolean(JNIEnv *env, jobject self, jstring key, jboolean value) {
    settings_put(env, self, key, box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", (jvalue) { .z = value }));
}

static jstring gem_settings_get_string(JNIEnv *env, jobject self, jstring key, jstring def) {
    jobject value = settings_get(env, self, key, "java/lang/String");
    return value != NULL ? value : def;
}
static jint gem_settings_get_int(JNIEnv *env, jobject self, jstring key, jint def) {
    jobject value = settings_get(env, self, key, "java/lang/Integer");
    return value == NULL ? def : (*env)->CallIntMethod(env, value, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Integer"), "intValue", "()I"));
}
static jdouble gem_settings_get_double(JNIEnv *env, jobject self, jstring key, jdouble def) {
    jobject value = settings_get(env, self, key, "java/lang/Double");
    return value == NULL ? def : (*env)->CallDoubleMethod(env, value, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Double"), "doubleValue", "()D"));
}
static jlong gem_settings_get_long(JNIEnv *env, jobject self, jstring key, jlong def) {
    jobject value = settings_get(env, self, key, "java/lang/Long");
    return value == NULL ? def : (*env)->CallLongMethod(env, value, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Long"), "longValue", "()J"));
}
static jboolean gem_settings_get_boolean(JNIEnv *env, jobject self, jstring key, jboolean def) {
    jobject value = settings_get(env, self, key, "java/lang/Boolean");
    return value == NULL ? def : (*env)->CallBooleanMethod(env, value, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Boolean"), "booleanValue", "()Z"));
}

const char *engine_packages[] = { "com/lorvonex/", NULL };
const struct engine_call engine_calls[] = {
    /* internal in Kotlin, so its JVM name carries the module name */
    { "com/lorvonex/sdk/core/GemSdk", "nInitialize$sdk", NULL, (void *) gem_initialize },
    { "com/lorvonex/sdk/core/GemSdk", "isInitialized", "()Z", (void *) gem_is_initialized },
    { "com/lorvonex/sdk/core/GemSdk", "nRelease", "()V", (void *) gem_release },
    /* companion functions: instance methods of the Companion class */
    { "com/lorvonex/sdk/d3scene/Screen$Companion", "nProduce", NULL, (void *) gem_screen_produce },
    { "com/lorvonex/sdk/d3scene/MapView$Companion", "nProduce", NULL, (void *) gem_map_view_produce },
    { "com/lorvonex/sdk/content/ContentStore", "createContentUpdater", "(I)Lkotlin/Pair;", (void *) gem_create_content_updater },
    { "com/lorvonex/sdk/d3scene/MapSceneObject$Companion", "getDefPositionTracker", "()Lkotlin/Pair;", (void *) gem_get_def_position_tracker },
    { "com/lorvonex/sdk/core/SettingsService$Companion", "produce", NULL, (void *) gem_settings_produce },
    { "com/lorvonex/sdk/core/SettingsService", "setStringValue", NULL, (void *) gem_settings_set_string },
    { "com/lorvonex/sdk/core/SettingsService", "setIntValue", NULL, (void *) gem_settings_set_int },
    { "com/lorvonex/sdk/core/SettingsService", "setDoubleValue", NULL, (void *) gem_settings_set_double },
    { "com/lorvonex/sdk/core/SettingsService", "setLongValue", NULL, (void *) gem_settings_set_long },
    { "com/lorvonex/sdk/core/SettingsService", "setBooleanValue", NULL, (void *) gem_settings_set_boolean },
    { "com/lorvonex/sdk/core/SettingsService", "getStringValue", NULL, (void *) gem_settings_get_string },
    { "com/lorvonex/sdk/core/SettingsService", "getIntValue", NULL, (void *) gem_settings_get_int },
    { "com/lorvonex/sdk/core/SettingsService", "getDoubleValue", NULL, (void *) gem_settings_get_double },
    { "com/lorvonex/sdk/core/SettingsService", "getLongValue", NULL, (void *) gem_settings_get_long },
    { "com/lorvonex/sdk/core/SettingsService", "getBooleanValue", NULL, (void *) gem_settings_get_boolean },
    { "com/lorvonex/sdk/EngineScript", "install", "()V", (void *) install_script },
    { NULL, NULL, NULL, NULL }
};
