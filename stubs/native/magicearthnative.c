/* Stand-in for libMagicEarthNative, the engine of com.cyvelio.android, which also carries the dam natives (see engine.c). */
#include "engine.h"

/* Also served: the platform's EGL (com.google.android.gles_jni, whose natives the JVM lacks). Its defaults answer as
 * the EGL of a device without a usable GPU does: no display (EGL_NO_DISPLAY), nothing initialized, no config, so the
 * program takes its own "no GPU" branches (GpuConfigActivity stores the default attribute 0). Bound when the library
 * is loaded, so it must be loaded before the first EGL call (a test loads it before it starts the program). */
const char *engine_packages[] = { "com/cyvelio/", "com/google/android/gles_jni/", NULL };

/* Native.JNIInitializePlatform: the engine comes up with its resources in place (KNoError) and with map content to
 * show, and says so the way the real engine does, through the static callbacks OnEngineInitFinished(0) and
 * OnMapContentUpdated(true) of com.cyvelio.android.engine.Native. Its own arguments are not read. */
static void initialize_platform(JNIEnv *env, jclass native_class) {
    jmethodID finished = (*env)->GetStaticMethodID(env, native_class, "OnEngineInitFinished", "(I)V");
    if (finished == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallStaticVoidMethod(env, native_class, finished, 0);
    if ((*env)->ExceptionCheck(env)) return;
    jmethodID content = (*env)->GetStaticMethodID(env, native_class, "OnMapContentUpdated", "(Z)V");
    if (content == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallStaticVoidMethod(env, native_class, content, JNI_TRUE);
}

const struct engine_call engine_calls[] = {
    { "com/cyvelio/android/engine/Native", "JNIInitializePlatform", NULL, (void *) initialize_platform },
    { NULL, NULL, NULL, NULL }
};
