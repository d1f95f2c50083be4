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
