package com.cyvelio.magicearth.car_connectivity_plugin;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int car_over_speed_text = 2131099701;

    public static int magic_lane_purple = 2131099724;
  }

  public static final class dimen {
    private dimen() {}

    public static int centering_rectangle_padding = 2131165268;

    public static int current_speed_inner_circle_radius = 2131165276;

    public static int current_speed_outer_circle_radius = 2131165277;

    public static int current_speed_text_size = 2131165278;

    public static int current_speed_unit_text_size = 2131165279;

    public static int current_street_name_text_size = 2131165280;

    public static int default_pin_height = 2131165281;

    public static int default_pin_width = 2131165282;

    public static int lane_image_height = 2131165300;

    public static int lane_image_width = 2131165301;

    public static int magic_lane_logo_size = 2131165302;

    public static int medium_icon_size = 2131165303;

    public static int speed_limit_inner_circle_radius = 2131165327;

    public static int speed_limit_outer_circle_radius = 2131165328;

    public static int speed_limit_text_size = 2131165329;

    public static int speed_panel_margin = 2131165330;

    public static int standard_icon_size = 2131165331;

    public static int turn_badge_height = 2131165341;

    public static int turn_image_size = 2131165342;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_2d_24 = 2131230832;

    public static int ic_3d_24 = 2131230833;

    public static int ic_app_icon = 2131230834;

    public static int ic_arrow_back_24 = 2131230835;

    public static int ic_car_24 = 2131230844;

    public static int ic_check_24 = 2131230845;

    public static int ic_close_24 = 2131230846;

    public static int ic_delete_24 = 2131230847;

    public static int ic_folder_24 = 2131230848;

    public static int ic_history_24 = 2131230849;

    public static int ic_interests_24 = 2131230850;

    public static int ic_location_pin_24 = 2131230851;

    public static int ic_magic_lane_logo = 2131230852;

    public static int ic_map_default_pin = 2131230853;

    public static int ic_menu_24 = 2131230854;

    public static int ic_minus_24 = 2131230856;

    public static int ic_my_location_24 = 2131230857;

    public static int ic_plus_24 = 2131230858;

    public static int ic_radio_button_checked_24 = 2131230859;

    public static int ic_radio_button_unchecked_24 = 2131230860;

    public static int ic_report_24 = 2131230861;

    public static int ic_roadblock_24 = 2131230862;

    public static int ic_route_24 = 2131230863;

    public static int ic_search_24 = 2131230864;

    public static int ic_settings_24 = 2131230865;

    public static int ic_star_24 = 2131230866;

    public static int ic_thumb_down_24 = 2131230867;

    public static int ic_thumb_up_24 = 2131230868;

    public static int ic_truck_24 = 2131230869;

    public static int ic_volume_alert_24 = 2131230870;

    public static int ic_volume_off_24 = 2131230871;

    public static int ic_volume_on_24 = 2131230872;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689500;
  }

  public static final class style {
    private style() {}

    public static int CarAppTheme = 2131755171;
  }
}
