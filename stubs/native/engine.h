/* The parts of the engine stand-in (engine.c) that each engine's own file fills in or uses. */
#include <jni.h>

/* a call of the engine's that does more than answer a default: class (internal name), method, signature or NULL */
struct engine_call {
    const char *class_name, *name, *sig;
    void *fn;
};

extern const char *engine_packages[];          /* internal-name prefixes whose natives this engine serves, NULL-ended */
extern const struct engine_call engine_calls[]; /* ended by a row of NULLs */
extern JavaVM *engine_vm;
JNIEnv *engine_env(void);

/* script.c: binds a script class's install() (see there); each engine names its script class in engine_calls */
void install_script(JNIEnv *env, jclass script);
