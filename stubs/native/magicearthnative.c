/* Stand-in for libMagicEarthNative, the engine of com.cyvelio.android, which also carries the dam natives (see engine.c). */
#include "engine.h"

const char *engine_packages[] = { "com/cyvelio/", NULL };
const struct engine_call engine_calls[] = { { NULL, NULL, NULL, NULL } };
