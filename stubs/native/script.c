/* The script hook of the engine stand-ins (linked into each engine library; see engine.c). A program run that plays
 * the engine's part (an example, a test) gives the engine's answers in a class of its own that the engine's file names
 * in its engine_calls (com.cyvelio.android.EngineScript, com.lorvonex.sdk.EngineScript); that class's static native
 * install() is bound to install_script. install() rebinds every native method of the classes that the script's static
 * scriptedClasses() names, so that each call goes to the script's static answer method and answers what it returns
 * (unboxed; null answers the defaults of engine.c: 0, false, "", an empty array, null). The answer method is either
 * Object answer(String className, String method, Object[] arguments), or, when the script declares it,
 * Object answer(String className, String method, Object self, Object[] arguments), which is also given the object
 * whose native is called (the class for a static one). Arguments are boxed. The natives that the engine's own
 * engine_calls answers keep their answers. Runs without such a class never reach this. */
#include "engine.h"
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
static int script_takes_self; /* the answer method has the Object self parameter */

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
    jstring class_name = (*env)->NewStringUTF(env, m->class_name), name = (*env)->NewStringUTF(env, m->name);
    jobject answer = script_takes_self
            ? (*env)->CallStaticObjectMethod(env, script_class, script_answer, class_name, name, *(jobject *) args[1], boxed)
            : (*env)->CallStaticObjectMethod(env, script_class, script_answer, class_name, name, boxed);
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
        if (has_engine_call(class_name, name)) { /* the engine's own calls (start-up, images) stay as they are */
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

void install_script(JNIEnv *env, jclass script) {
    jvmtiEnv *jvmti;
    if ((*engine_vm)->GetEnv(engine_vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK) return;
    script_class = (*env)->NewGlobalRef(env, script);
    script_answer = (*env)->GetStaticMethodID(env, script, "answer",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    script_takes_self = script_answer != NULL;
    if (!script_takes_self) {
        (*env)->ExceptionClear(env);
        script_answer = (*env)->GetStaticMethodID(env, script, "answer",
                "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    }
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
