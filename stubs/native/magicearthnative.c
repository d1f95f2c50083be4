/* Stand-in for libMagicEarthNative, the engine of com.cyvelio.android, which also carries the dam natives (see engine.c). */
#include "engine.h"

/* Also served: the platform's EGL (com.google.android.gles_jni, whose natives the JVM lacks). Its defaults answer as
 * the EGL of a device without a usable GPU does: no display (EGL_NO_DISPLAY), nothing initialized, no config, so the
 * program takes its own "no GPU" branches (GpuConfigActivity stores the default attribute 0). Bound when the library
 * is loaded, so it must be loaded before the first EGL call (a test loads it before it starts the program). */
const char *engine_packages[] = { "com/cyvelio/", "com/google/android/gles_jni/", NULL };

/* Native.JNIInitializePlatform: the engine comes up with its resources in place (KNoError) and says so the way the
 * real engine does, through the static callback OnEngineInitFinished(0) of com.cyvelio.android.engine.Native. Its own
 * arguments are not read. */
static void initialize_platform(JNIEnv *env, jclass native_class) {
    jmethodID finished = (*env)->GetStaticMethodID(env, native_class, "OnEngineInitFinished", "(I)V");
    if (finished == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallStaticVoidMethod(env, native_class, finished, 0);
}

/* Native.JNISetDeviceScreenProperties: the program gives the engine its screen once the engine's start-up has
 * finished on its side (MainMapActivity.onEngineInitializationFinished); the engine then has map content for that
 * screen and says so through OnMapContentUpdated(true), which makes the map ready. Said at start-up instead, the map
 * would get ready before the program has taken the engine as started, and engine calls made then would be lost. */
static void screen_properties(JNIEnv *env, jclass native_class, jint width, jint height, jint status_bar,
        jint orientation) {
    jmethodID content = (*env)->GetStaticMethodID(env, native_class, "OnMapContentUpdated", "(Z)V");
    if (content == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallStaticVoidMethod(env, native_class, content, JNI_TRUE);
}

/* The image getters (byte[] of packed ARGB pixels, width * height * 4 bytes, that UIUtils.createBitmap reads): the
 * stand-in has no image for any view, and says so as the engine does, with null (createBitmap then gives no bitmap).
 * An empty array would be read as a picture with no pixels. The extra arguments (view id, sizes) are not read. */
static jobject no_image(JNIEnv *env, jobject self_or_class) { return NULL; }

/* The script hook. A program run that plays the engine's part (the example and the tests of cyvelio-android) gives
 * the engine's answers in a class com.cyvelio.android.EngineScript of its own; its static native install() is bound
 * here. install() rebinds every native method of the classes that the script's static scriptedClasses() names, so
 * that each call goes to the script's static Object answer(String className, String method, Object[] arguments)
 * (arguments boxed) and answers what it returns (unboxed; null answers the defaults of engine.c: 0, false, "",
 * an empty array, null). The natives that engine_calls below answers keep their answers. Runs without such a class never reach
 * this. */
#include <jvmti.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

struct scripted_method {
    ffi_cif cif;
    ffi_type **types;
    char *class_name, *name, *sig;
    int count;          /* Java parameters */
};

static jclass script_class;
static jmethodID script_answer;

static ffi_type *ffi_of(char t) {
    switch (t) {
    case 'V': return &ffi_type_void;
    case 'Z': return &ffi_type_uint8;
    case 'B': return &ffi_type_sint8;
    case 'C': return &ffi_type_uint16;
    case 'S': return &ffi_type_sint16;
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'F': return &ffi_type_float;
    case 'D': return &ffi_type_double;
    default: return &ffi_type_pointer;
    }
}

/* The parameter types of sig, one letter each ('L' for objects and arrays), into out; their number. */
static int parameter_types(const char *sig, char *out) {
    int n = 0;
    for (const char *c = sig + 1; *c != ')'; c++) {
        char t = *c;
        while (*c == '[') c++;
        if (*c == 'L') c = strchr(c, ';');
        out[n++] = t == '[' ? 'L' : t;
    }
    return n;
}

static jobject box(JNIEnv *env, char t, void *value) {
    const char *cls, *sig;
    jvalue v;
    switch (t) {
    case 'Z': cls = "java/lang/Boolean"; sig = "(Z)Ljava/lang/Boolean;"; v.z = *(jboolean *) value; break;
    case 'B': cls = "java/lang/Byte"; sig = "(B)Ljava/lang/Byte;"; v.b = *(jbyte *) value; break;
    case 'C': cls = "java/lang/Character"; sig = "(C)Ljava/lang/Character;"; v.c = *(jchar *) value; break;
    case 'S': cls = "java/lang/Short"; sig = "(S)Ljava/lang/Short;"; v.s = *(jshort *) value; break;
    case 'I': cls = "java/lang/Integer"; sig = "(I)Ljava/lang/Integer;"; v.i = *(jint *) value; break;
    case 'J': cls = "java/lang/Long"; sig = "(J)Ljava/lang/Long;"; v.j = *(jlong *) value; break;
    case 'F': cls = "java/lang/Float"; sig = "(F)Ljava/lang/Float;"; v.f = *(jfloat *) value; break;
    case 'D': cls = "java/lang/Double"; sig = "(D)Ljava/lang/Double;"; v.d = *(jdouble *) value; break;
    default: return *(jobject *) value;
    }
    jclass k = (*env)->FindClass(env, cls);
    return (*env)->CallStaticObjectMethodA(env, k, (*env)->GetStaticMethodID(env, k, "valueOf", sig), &v);
}

/* The number's value (a Boolean counts as 1 or 0); 0 for null or another object. */
static jdouble number_of(JNIEnv *env, jobject o, jlong *as_long) {
    *as_long = 0;
    if (o == NULL) return 0;
    jclass boolean_class = (*env)->FindClass(env, "java/lang/Boolean");
    if ((*env)->IsInstanceOf(env, o, boolean_class)) {
        *as_long = (*env)->CallBooleanMethod(env, o, (*env)->GetMethodID(env, boolean_class, "booleanValue", "()Z"));
        return (jdouble) *as_long;
    }
    jclass number_class = (*env)->FindClass(env, "java/lang/Number");
    if (!(*env)->IsInstanceOf(env, o, number_class)) return 0;
    *as_long = (*env)->CallLongMethod(env, o, (*env)->GetMethodID(env, number_class, "longValue", "()J"));
    return (*env)->CallDoubleMethod(env, o, (*env)->GetMethodID(env, number_class, "doubleValue", "()D"));
}

/* engine.c's default for an object answer of type r: "" for a String, an empty array, else null. */
static jobject empty_answer(JNIEnv *env, const char *r) {
    if (strcmp(r, "Ljava/lang/String;") == 0) return (*env)->NewStringUTF(env, "");
    if (r[0] != '[') return NULL;
    switch (r[1]) {
    case 'Z': return (*env)->NewBooleanArray(env, 0);
    case 'B': return (*env)->NewByteArray(env, 0);
    case 'C': return (*env)->NewCharArray(env, 0);
    case 'S': return (*env)->NewShortArray(env, 0);
    case 'I': return (*env)->NewIntArray(env, 0);
    case 'J': return (*env)->NewLongArray(env, 0);
    case 'F': return (*env)->NewFloatArray(env, 0);
    case 'D': return (*env)->NewDoubleArray(env, 0);
    }
    char name[512];
    const char *c = r + 1;
    size_t n = c[0] == 'L' ? strlen(c) - 2 : strlen(c);
    if (n >= sizeof name) return NULL;
    memcpy(name, c[0] == 'L' ? c + 1 : c, n);
    name[n] = 0;
    jclass k = (*env)->FindClass(env, name);
    if (k == NULL) { (*env)->ExceptionClear(env); return NULL; }
    return (*env)->NewObjectArray(env, 0, k, NULL);
}

static void answer_scripted(ffi_cif *cif, void *ret, void **args, void *data) {
    struct scripted_method *m = data;
    JNIEnv *env = *(JNIEnv **) args[0];
    char types[256];
    parameter_types(m->sig, types);
    jobjectArray boxed = (*env)->NewObjectArray(env, m->count, (*env)->FindClass(env, "java/lang/Object"), NULL);
    for (int i = 0; i < m->count; i++) (*env)->SetObjectArrayElement(env, boxed, i, box(env, types[i], args[i + 2]));
    jobject answer = (*env)->CallStaticObjectMethod(env, script_class, script_answer,
            (*env)->NewStringUTF(env, m->class_name), (*env)->NewStringUTF(env, m->name), boxed);
    const char *r = strchr(m->sig, ')') + 1;
    jlong l = 0;
    jdouble d = 0;
    if ((*env)->ExceptionCheck(env)) answer = NULL; /* the exception goes on to the caller */
    else d = number_of(env, answer, &l);
    switch (r[0]) {
    case 'V': return;
    case 'F': *(float *) ret = (float) d; return;
    case 'D': *(double *) ret = d; return;
    case 'J': *(jlong *) ret = l; return;
    case 'Z': *(ffi_arg *) ret = l != 0; return;
    case 'B': case 'C': case 'S': case 'I': *(ffi_sarg *) ret = (jint) l; return;
    default:
        if (answer == NULL && !(*env)->ExceptionCheck(env)) answer = empty_answer(env, r);
        *(jobject *) ret = answer;
    }
}

extern const struct engine_call engine_calls[];

static int has_engine_call(const char *class_name, const char *name) {
    for (const struct engine_call *c = engine_calls; c->class_name; c++)
        if (strcmp(c->class_name, class_name) == 0 && strcmp(c->name, name) == 0) return 1;
    return 0;
}

static void script_class_natives(JNIEnv *env, jvmtiEnv *jvmti, jclass klass, const char *class_name) {
    jint count;
    jmethodID *methods;
    if ((*jvmti)->GetClassMethods(jvmti, klass, &count, &methods) != JVMTI_ERROR_NONE) return;
    for (jint i = 0; i < count; i++) {
        jint modifiers;
        char *name, *sig;
        (*jvmti)->GetMethodModifiers(jvmti, methods[i], &modifiers);
        if (!(modifiers & 0x0100)) continue; /* ACC_NATIVE */
        if ((*jvmti)->GetMethodName(jvmti, methods[i], &name, &sig, NULL) != JVMTI_ERROR_NONE) continue;
        if (has_engine_call(class_name, name)) { /* the calls below (start-up, images) stay as they are */
            (*jvmti)->Deallocate(jvmti, (unsigned char *) name);
            (*jvmti)->Deallocate(jvmti, (unsigned char *) sig);
            continue;
        }
        struct scripted_method *m = calloc(1, sizeof *m);
        char types[256];
        m->class_name = strdup(class_name);
        m->name = strdup(name);
        m->sig = strdup(sig);
        m->count = parameter_types(sig, types);
        m->types = calloc(m->count + 2, sizeof *m->types);
        m->types[0] = m->types[1] = &ffi_type_pointer;
        for (int k = 0; k < m->count; k++) m->types[k + 2] = ffi_of(types[k]);
        void *code;
        ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
        ffi_prep_cif(&m->cif, FFI_DEFAULT_ABI, m->count + 2, ffi_of(strchr(sig, ')')[1]), m->types);
        ffi_prep_closure_loc(closure, &m->cif, answer_scripted, m, code);
        JNINativeMethod native = { name, sig, code };
        if ((*env)->RegisterNatives(env, klass, &native, 1) != 0) (*env)->ExceptionClear(env);
        (*jvmti)->Deallocate(jvmti, (unsigned char *) name);
        (*jvmti)->Deallocate(jvmti, (unsigned char *) sig);
    }
    (*jvmti)->Deallocate(jvmti, (unsigned char *) methods);
}

static void install_script(JNIEnv *env, jclass script) {
    jvmtiEnv *jvmti;
    if ((*engine_vm)->GetEnv(engine_vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK) return;
    script_class = (*env)->NewGlobalRef(env, script);
    script_answer = (*env)->GetStaticMethodID(env, script, "answer",
            "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID classes = (*env)->GetStaticMethodID(env, script, "scriptedClasses", "()[Ljava/lang/String;");
    if (script_answer == NULL || classes == NULL) return; /* NoSuchMethodError goes to the caller */
    jobjectArray names = (*env)->CallStaticObjectMethod(env, script, classes);
    if (names == NULL) return;
    for (jsize i = 0; i < (*env)->GetArrayLength(env, names); i++) {
        jstring java_name = (*env)->GetObjectArrayElement(env, names, i);
        const char *dotted = (*env)->GetStringUTFChars(env, java_name, NULL);
        char *name = strdup(dotted);
        (*env)->ReleaseStringUTFChars(env, java_name, dotted);
        for (char *c = name; *c; c++) if (*c == '.') *c = '/';
        jclass klass = (*env)->FindClass(env, name);
        if (klass == NULL) { free(name); return; } /* NoClassDefFoundError goes to the caller */
        script_class_natives(env, jvmti, klass, name);
        free(name);
    }
}

const struct engine_call engine_calls[] = {
    { "com/cyvelio/android/engine/Native", "JNIInitializePlatform", NULL, (void *) initialize_platform },
    { "com/cyvelio/android/engine/Native", "JNISetDeviceScreenProperties", "(IIII)V", (void *) screen_properties },
    { "com/cyvelio/android/EngineScript", "install", "()V", (void *) install_script },
    { "com/cyvelio/android/engine/Native", "JNIGetCountryFlagByIso", NULL, (void *) no_image },
    { "com/cyvelio/android/engine/Native", "JNIGetDeleteIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/AboutViewData", "jniGetAppIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetClimbDetailsItemImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetClimbsOnRouteItemImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetGainImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetMaxElevationImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetMinElevationImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetPinImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetStartElevationImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetSteepnessLegendImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ElevationViewData", "jniGetStopElevationImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/GenericDialogData", "jniGetImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/GenericFormData", "jniGetContentImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/GenericFormData", "jniGetStatusImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/GenericLicensesBuyData", "jniGetIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/GenericPagerActivityData", "jniGetPageImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/GenericWebViewData", "jniGetTopButtonIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ImageListViewData", "jniGetImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetAdasImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetEndOfSectionTrafficIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetLaneIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetNextRoadCodeIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetRouteInstructionIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetSafetyAlarmIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetSignPostInfoIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetSocialAlarmIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetSocialAlarmThumbDownIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetSocialAlarmThumbUpIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetTrafficIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/NavigationViewData", "jniGetTurnIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportRouteDescriptionViewData", "jniGetInstructionListImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportRouteDescriptionViewData", "jniGetPedestrianIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportRouteDescriptionViewData", "jniGetRouteSegmentIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportRouteDescriptionViewData", "jniGetSeparatorIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportRouteDescriptionViewData", "jniGetTimeScheduleIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportRoutesViewData", "jniGetPedestrianIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportRoutesViewData", "jniGetRouteSegmentIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportRoutesViewData", "jniGetSeparatorIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/PublicTransportStationData", "jniGetRouteIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/SearchAddressData", "jniGetContentImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/SearchAddressData", "jniGetCountryIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/SearchAddressData", "jniGetSearchButtonIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/SearchBarData", "jniGetFilterIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/SearchBarData", "jniGetLeftButtonIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/SearchBarData", "jniGetRightButtonIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/SearchBarData", "jniGetSecondaryFilterIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/ToolBarData", "jniGetButtonIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetButtonIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetChapterStatusImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetContentImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetContentImageAtIndex", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetExtraButtonIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetFieldHintIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetHeaderButtonContentButtonImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetHeaderButtonImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetHeaderOverviewImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetHeaderStatusImg", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetNoDataSectionImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetPTBarLeftIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetPTBarRightIcon", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetStatusImage", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetSwitchButtonIconForState", NULL, (void *) no_image },
    { "com/cyvelio/android/mvc/UIGenericViewData", "JNIGetSwitchFieldsButtonIcon", NULL, (void *) no_image },
    { NULL, NULL, NULL, NULL }
};
