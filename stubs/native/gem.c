/* Stand-in for libGEM, the map SDK's engine (see engine.c). Beside the defaults, it makes the calls that
 * GemSdk's start-up waits for: nInitialize registers the engine's timer listener with the TimerService it is
 * given and starts it (so the SDK thread ticks), reports the start-up as complete to the progress listener,
 * and from then on isInitialized() holds until nRelease. Screen and MapView producers hand back a new object
 * over a fresh engine address, as the engine does for each screen and view it makes; so does the content
 * store for each content updater it creates (with error 0). The default position tracker is one engine
 * object, handed back (with error 0) over the same address each time. */
#include "engine.h"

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
    { NULL, NULL, NULL, NULL }
};
