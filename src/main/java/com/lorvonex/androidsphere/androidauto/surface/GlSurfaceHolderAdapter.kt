package com.lorvonex.androidsphere.androidauto.surface

// EGL attribute key selecting the requested OpenGL ES client version.
const val EGL_CONTEXT_CLIENT_VERSION = 12440
