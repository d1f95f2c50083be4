/* Stand-in for libGEM, the map SDK's engine (see engine.c). The sdk issue adds the calls that GemSdk's start-up waits for. */
#include "engine.h"

const char *engine_packages[] = { "com/lorvonex/", NULL };
const struct engine_call engine_calls[] = { { NULL, NULL, NULL, NULL } };
