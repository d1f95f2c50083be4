/*
 * Fixed ids for dialogs shown through the activity's managed-dialog calls, plus a generator for
 * ids created at run time.
 */
package com.cyvelio.android.app;

public class GEMDialogIds
{
  /**
   * Standard ID
   */
  public static final int EXIT_APPLICATION = 112;

  /**
   * Common dialog ID
   */
  public static final int DLG_MISSING_RESOURCES = 115;
  public static final int DLG_PROGRESS = 123;
  public static final int DLG_COMMON_UI_DISPLAY_MSG = 130;
  public static final int DLG_ENGINE_INITIALIZATION_ERROR = 136;
  public static final int DLG_YES_NO_CONFIRMATION = 139;
  public static final int DLG_ENABLE_WIFI = 140;
  public static final int DLG_ONLINE_MODE_CONFIRMATION = 141;
  public static final int DLG_MIN_REQUIREMENTS_NOT_SATISFIED = 142;
  public static final int DLG_LOW_MEMORY = 143;
  public static final int DLG_GENERIC_PROGRESS_BAR = 148;

  // =======================================================================================
  // Generate Unique 'Non Res' Dialog ID-s
  private static int     idGenerator;

  /**
   * idGenerator starts at 0 and counts down, returning 0, then -1, -2 and so on, so generated ids
   * never reach the positive fixed ids above.
   */
  public static int generateId()                 { return idGenerator--; }
}
