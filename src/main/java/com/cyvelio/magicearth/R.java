package com.cyvelio.magicearth;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int android12splash = 2131230799;

    public static int background = 2131230800;

    public static int ic_bg_service_small = 2131230837;

    public static int launch_background = 2131230873;

    public static int splash = 2131230888;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_background = 2131558401;

    public static int ic_launcher_foreground = 2131558402;

    public static int ic_launcher_round = 2131558403;
  }

  public static final class style {
    private style() {}

    public static int LaunchTheme = 2131755172;

    public static int NormalTheme = 2131755173;
  }

  public static final class xml {
    private xml() {}

    public static int automotive_app_desc = 2131886080;

    public static int file_paths = 2131886082;
  }
}
