/* Stand-in for the native engines (see README.md, "Stand-ins"): not the engine, only what lets the Java and Kotlin
 * code run without it. Built once per library name that the code loads; each engine's own file (gem.c,
 * magicearthnative.c) names the packages whose natives it serves and the few calls that the program's start-up waits
 * for. Every other native method of those packages answers a default: 0, false, "", an empty array, else null;
 * a producer (a native named produce*) whose class is an engine object, made over an address (a (J)V constructor),
 * answers a new one over a fresh address, as the engine does for each object it makes.
 * The natives are bound when their class is prepared (JVMTI ClassPrepare), from the class's own declarations, so no
 * list of signatures is kept here. */
#include <jni.h>
#include <jvmti.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>
#include "engine.h"

static jvmtiEnv *jvmti;

struct default_method {
    ffi_cif cif;
    ffi_type *args[2];
    char *name, *sig;
};

static jlong next_address = 0x100000; /* addresses of the objects that producers make: nonzero and distinct */

static jobject produce(JNIEnv *env, const char *name, const char *r) {
    char class_name[512];
    size_t n = strlen(r) - 2;
    if (strncmp(name, "produce", 7) != 0 || n >= sizeof class_name) return NULL;
    memcpy(class_name, r + 1, n);
    class_name[n] = 0;
    jclass k = (*env)->FindClass(env, class_name);
    jmethodID ctor = k != NULL ? (*env)->GetMethodID(env, k, "<init>", "(J)V") : NULL;
    if (ctor == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->NewObject(env, k, ctor, __sync_add_and_fetch(&next_address, 1));
}

static const char *return_type(const char *sig) { return strchr(sig, ')') + 1; }

static void answer_default(ffi_cif *cif, void *ret, void **args, void *data) {
    JNIEnv *env = *(JNIEnv **) args[0];
    struct default_method *m = data;
    const char *r = return_type(m->sig);
    switch (r[0]) {
    case 'V': return;
    case 'F': *(float *) ret = 0; return;
    case 'D': *(double *) ret = 0; return;
    case 'L':
        *(jobject *) ret = strcmp(r, "Ljava/lang/String;") == 0 ? (*env)->NewStringUTF(env, "") : produce(env, m->name, r);
        return;
    case '[': {
        jarray a = NULL;
        switch (r[1]) {
        case 'Z': a = (*env)->NewBooleanArray(env, 0); break;
        case 'B': a = (*env)->NewByteArray(env, 0); break;
        case 'C': a = (*env)->NewCharArray(env, 0); break;
        case 'S': a = (*env)->NewShortArray(env, 0); break;
        case 'I': a = (*env)->NewIntArray(env, 0); break;
        case 'J': a = (*env)->NewLongArray(env, 0); break;
        case 'F': a = (*env)->NewFloatArray(env, 0); break;
        case 'D': a = (*env)->NewDoubleArray(env, 0); break;
        default: {
            char name[512];
            const char *c = r + 1;
            size_t n = c[0] == 'L' ? strlen(c) - 2 : strlen(c);
            if (n >= sizeof name) return;
            memcpy(name, c[0] == 'L' ? c + 1 : c, n);
            name[n] = 0;
            jclass k = (*env)->FindClass(env, name);
            if (k == NULL) { (*env)->ExceptionClear(env); return; }
            a = (*env)->NewObjectArray(env, 0, k, NULL);
        }
        }
        *(jobject *) ret = a;
        return;
    }
    default: *(ffi_arg *) ret = 0; return;
    }
}

static ffi_type *ffi_return(const char *r) {
    switch (r[0]) {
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

static void *default_for(const char *name, const char *sig) {
    void *code;
    ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
    struct default_method *m = calloc(1, sizeof *m);
    m->name = strdup(name);
    m->sig = strdup(sig);
    m->args[0] = m->args[1] = &ffi_type_pointer;
    ffi_prep_cif(&m->cif, FFI_DEFAULT_ABI, 2, ffi_return(return_type(sig)), m->args);
    ffi_prep_closure_loc(closure, &m->cif, answer_default, m, code);
    return code;
}

static int served(const char *class_sig) {
    for (const char **p = engine_packages; *p; p++)
        if (strncmp(class_sig + 1, *p, strlen(*p)) == 0) return 1;
    return 0;
}

static void bind(JNIEnv *env, jclass klass) {
    char *class_sig;
    if ((*jvmti)->GetClassSignature(jvmti, klass, &class_sig, NULL) != JVMTI_ERROR_NONE) return;
    if (served(class_sig)) {
        jint count;
        jmethodID *methods;
        if ((*jvmti)->GetClassMethods(jvmti, klass, &count, &methods) == JVMTI_ERROR_NONE) {
            for (jint i = 0; i < count; i++) {
                jint modifiers;
                char *name, *sig;
                (*jvmti)->GetMethodModifiers(jvmti, methods[i], &modifiers);
                if (!(modifiers & 0x0100)) continue; /* ACC_NATIVE */
                if ((*jvmti)->GetMethodName(jvmti, methods[i], &name, &sig, NULL) != JVMTI_ERROR_NONE) continue;
                void *fn = NULL;
                size_t n = strlen(class_sig) - 2;
                for (const struct engine_call *c = engine_calls; c->class_name; c++)
                    if (strlen(c->class_name) == n && strncmp(c->class_name, class_sig + 1, n) == 0
                        && strcmp(c->name, name) == 0 && (c->sig == NULL || strcmp(c->sig, sig) == 0)) {
                        fn = c->fn;
                        break;
                    }
                JNINativeMethod m = { name, sig, fn ? fn : default_for(name, sig) };
                if ((*env)->RegisterNatives(env, klass, &m, 1) != 0) (*env)->ExceptionClear(env);
                (*jvmti)->Deallocate(jvmti, (unsigned char *) name);
                (*jvmti)->Deallocate(jvmti, (unsigned char *) sig);
            }
            (*jvmti)->Deallocate(jvmti, (unsigned char *) methods);
        }
    }
    (*jvmti)->Deallocate(jvmti, (unsigned char *) class_sig);
}

static void JNICALL on_class_prepare(jvmtiEnv *j, JNIEnv *env, jthread thread, jclass klass) { bind(env, klass); }

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK) return JNI_ERR;
    engine_vm = vm;
    jvmtiEventCallbacks callbacks;
    memset(&callbacks, 0, sizeof callbacks);
    callbacks.ClassPrepare = on_class_prepare;
    (*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof callbacks);
    (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_CLASS_PREPARE, NULL);
    jint count;
    jclass *classes;
    if ((*jvmti)->GetLoadedClasses(jvmti, &count, &classes) == JVMTI_ERROR_NONE) {
        for (jint i = 0; i < count; i++) {
            jint status;
            (*jvmti)->GetClassStatus(jvmti, classes[i], &status);
            if (status & JVMTI_CLASS_STATUS_PREPARED) bind(env, classes[i]);
        }
        (*jvmti)->Deallocate(jvmti, (unsigned char *) classes);
    }
    return JNI_VERSION_1_6;
}

JavaVM *engine_vm;

JNIEnv *engine_env(void) {
    JNIEnv *env;
    if ((*engine_vm)->GetEnv(engine_vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        (*engine_vm)->AttachCurrentThreadAsDaemon(engine_vm, (void **) &env, NULL);
    return env;
}
