package com.lorvonex.sdk;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int autoReleaseOnDetachedFromWindow = 2130968630;

    public static int createDefaultMapView = 2130968696;

    public static int sdkToken = 2130968864;
  }

  public static final class dimen {
    private dimen() {}

    public static int buttons_group_line_width = 2131165267;

    public static int toolbar_deflate = 2131165332;
  }

  public static final class string {
    private string() {}

    public static int eNStrActivationFailed = 2131689533;

    public static int eNStrError = 2131689534;

    public static int eStrAppCrashMessage = 2131689535;

    public static int eStrAppName = 2131689536;

    public static int eStrBillingServiceUnavailable = 2131689537;

    public static int eStrByte = 2131689538;

    public static int eStrCameraPermissionForDriverAssistanceAndDashCam = 2131689539;

    public static int eStrCancel = 2131689540;

    public static int eStrCardPointE = 2131689541;

    public static int eStrCardPointN = 2131689542;

    public static int eStrCardPointS = 2131689543;

    public static int eStrCardPointW = 2131689544;

    public static int eStrCardRemovedLenovo = 2131689545;

    public static int eStrComputerVoice = 2131689546;

    public static int eStrComputerVoiceDescription = 2131689547;

    public static int eStrContactsUsagePermission = 2131689548;

    public static int eStrCurrentVoice = 2131689549;

    public static int eStrDialogCloseOtherActiveApps = 2131689550;

    public static int eStrErrMsgKAccessDenied = 2131689551;

    public static int eStrErrMsgKCancel = 2131689552;

    public static int eStrErrMsgKContentStoreNotOpened = 2131689553;

    public static int eStrErrMsgKCouldNotStart = 2131689554;

    public static int eStrErrMsgKExist = 2131689555;

    public static int eStrErrMsgKGeneral = 2131689556;

    public static int eStrErrMsgKInUse = 2131689557;

    public static int eStrErrMsgKInternalAbort = 2131689558;

    public static int eStrErrMsgKInvalidInput = 2131689559;

    public static int eStrErrMsgKInvalidated = 2131689560;

    public static int eStrErrMsgKIo = 2131689561;

    public static int eStrErrMsgKNetworkCouldntResume = 2131689562;

    public static int eStrErrMsgKNetworkTimeout = 2131689563;

    public static int eStrErrMsgKNoConnection = 2131689564;

    public static int eStrErrMsgKNoDiskSpace = 2131689565;

    public static int eStrErrMsgKNoMemory = 2131689566;

    public static int eStrErrMsgKNoRoute = 2131689567;

    public static int eStrErrMsgKNotFound = 2131689568;

    public static int eStrErrMsgKNotSupported = 2131689569;

    public static int eStrErrMsgKOutOfRange = 2131689570;

    public static int eStrErrMsgKReadonlyDrive = 2131689571;

    public static int eStrErrMsgKReducedResult = 2131689572;

    public static int eStrErrMsgKRequired = 2131689573;

    public static int eStrErrMsgKResourceMissing = 2131689574;

    public static int eStrErrMsgKResourceMissingTitle = 2131689575;

    public static int eStrErrMsgKRouteTooLong = 2131689576;

    public static int eStrErrMsgKSuspended = 2131689577;

    public static int eStrErrMsgKUpToDate = 2131689578;

    public static int eStrErrMsgKWaypointAccess = 2131689579;

    public static int eStrErrResourceMissingReinstall = 2131689580;

    public static int eStrExit = 2131689581;

    public static int eStrExitApplication = 2131689582;

    public static int eStrGPSDisabled = 2131689583;

    public static int eStrGPSDisabledTitle = 2131689584;

    public static int eStrGigaByte = 2131689585;

    public static int eStrGsCodeSonyEricsson = 2131689586;

    public static int eStrGsCodeZte = 2131689587;

    public static int eStrHelp = 2131689588;

    public static int eStrHome = 2131689589;

    public static int eStrHumanVoice = 2131689590;

    public static int eStrHumanVoiceDescription = 2131689591;

    public static int eStrIsbnCodeSonyEricsson = 2131689592;

    public static int eStrIsbnCodeZte = 2131689593;

    public static int eStrKiloByte = 2131689594;

    public static int eStrLocationWhenInUseUsagePermission = 2131689595;

    public static int eStrLowMemory = 2131689596;

    public static int eStrMap = 2131689597;

    public static int eStrMegaByte = 2131689598;

    public static int eStrMicrophoneUsagePermission = 2131689599;

    public static int eStrMotionUsagePermission = 2131689600;

    public static int eStrMyPosition = 2131689601;

    public static int eStrNo = 2131689602;

    public static int eStrNoGpsSourceEnableSettings = 2131689603;

    public static int eStrNoGpsSourceEnableSettingsTitle = 2131689604;

    public static int eStrNoHardwareAcceleration = 2131689605;

    public static int eStrNotAvailable = 2131689606;

    public static int eStrOk = 2131689607;

    public static int eStrPhotoLibraryUsagePermission = 2131689608;

    public static int eStrProcessing = 2131689609;

    public static int eStrRetry = 2131689610;

    public static int eStrSearch = 2131689611;

    public static int eStrSelect = 2131689612;

    public static int eStrSendReport = 2131689613;

    public static int eStrSettings = 2131689614;

    public static int eStrSpeechRecognitionUsagePermission = 2131689615;

    public static int eStrStorageCardRemovedExitApp = 2131689616;

    public static int eStrSupportEmail = 2131689617;

    public static int eStrSupportEmailAlpha = 2131689618;

    public static int eStrSupportEmailBeta = 2131689619;

    public static int eStrTTSVoices = 2131689620;

    public static int eStrTapToSet = 2131689621;

    public static int eStrTempDirections = 2131689622;

    public static int eStrTempDldMissingItems = 2131689623;

    public static int eStrTempDldMissingItemsTitle = 2131689624;

    public static int eStrTempLicenseRequiredHighlight = 2131689625;

    public static int eStrTempMapCancelDownloadQuery = 2131689626;

    public static int eStrTempRoamingSwitchedTo = 2131689627;

    public static int eStrTempTimeFormatHour = 2131689628;

    public static int eStrTempTimeFormatMin = 2131689629;

    public static int eStrTempTimeFormatSec = 2131689630;

    public static int eStrUpdating = 2131689631;

    public static int eStrWikipedia = 2131689632;

    public static int eStrWork = 2131689633;

    public static int eStrYes = 2131689634;
  }

  public static final class styleable {
    private styleable() {}

    public static int GemSurfaceView_autoReleaseOnDetachedFromWindow = 0;

    public static int GemSurfaceView_createDefaultMapView = 1;

    public static int GemSurfaceView_sdkToken = 2;

    public static int[] GemSurfaceView = new int[] {
      2130968630, 2130968696, 2130968864
    };
  }
}
