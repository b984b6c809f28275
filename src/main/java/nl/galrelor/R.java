package nl.galrelor;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int anim_fade_out_transparent=0x7f040000;
        public static final int slide_in_left=0x7f040001;
        public static final int slide_out_left=0x7f040002;
    }
    public static final class attr {
        public static final int show_search_box=0x7f01000b;
        public static final int fetch_user_info=0x7f01000d;
        public static final int style=0x7f010014;
        /**  A preset profile picture size, which accepts "small", "normal", or "large".
             This attribute must be specified as an enum, such as "small", "normal", or "large".
         */
        public static final int preset_size=0x7f010010;
        /**  Sets a message to be displayed with the log in button.
             This attribute must be specified as a reference to a string resource id.
         */
        public static final int login_text=0x7f01000e;
        public static final int search_text=0x7f01000a;
        /**  Sets a message to be displayed with the log out button.
             This attribute must be specified as a reference to a string resource id.
         */
        public static final int logout_text=0x7f01000f;
        /**  Determines whether or not a profile picture will cropped to a square.
             This attribute must be specified as a boolean, such as "false" or "true".
         */
        public static final int is_cropped=0x7f010011;
        /**  Specify how a sub-component of the button, the "like" count or the social sentence, should be positioned relative to the button.
             This attribute must be specified as an enum, such as "top" or "inline".
         */
        public static final int auxiliary_view_position=0x7f010015;
        public static final int done_button_background=0x7f010006;
        /**  Indicates whether a friend picker will allow multiple selections.
             This attribute must be specified as a boolean, such as "false" or "true".
         */
        public static final int multi_select=0x7f010007;
        /**  Specify how this button should be horizontally aligned within the parent.
             This attribute must be specified as an enum, such as "left".
         */
        public static final int horizontal_alignment=0x7f010016;
        public static final int done_button_text=0x7f010004;
        public static final int confirm_logout=0x7f01000c;
        public static final int show_pictures=0x7f010000;
        /**  Limits the range of returned place results under a specific limit.
             This attribute must be specified as an integer value.
         */
        public static final int results_limit=0x7f010009;
        /**  Indicates whether a picker will show a title bar.
             This attribute must be specified as a boolean, such as "false" or "true".
         */
        public static final int show_title_bar=0x7f010002;
        /** 
        A drawable or color to apply to the action bar
        displayed by the picker.
        This attribute must be specified as a reference to a drawable resource id or a color. 
     */
        public static final int title_bar_background=0x7f010005;
        /**  A hex value or an RGB value for the foreground color to apply on the like button.
         */
        public static final int foreground_color=0x7f010012;
        /**  The object ID to be used to instantiate this component.
             This attribute must be specified as a string and be a valid object's ID (e.g., an URL or a Facebook object ID).
         */
        public static final int object_id=0x7f010013;
        /**  Specifies a radius within which to search for places in a place picker.
        This attribute must be specified as an integer value.
         */
        public static final int radius_in_meters=0x7f010008;
        /** 
        A string resource ID to override the top title's text.
        This attribute must be specified as a reference to a string resource id. 
     */
        public static final int title_text=0x7f010003;
        /**  A comma-separated list of additional ("extra") fields to retrieve when populating data for the friend picker.
             This attribute must be specified as a string.
         */
        public static final int extra_fields=0x7f010001;
    }
    public static final class bool {
        /** <p>Flag indicating whether or not to show AdBanner.
 I.e. show AdBanner when true, don't show when false.
         */
        public static final int AppConstants_feature_adbanner=0x7f0a0002;
        /**  Flag indicating whether or not to show the shopping cart in the folder viewer.
         */
        public static final int AppConstants_feature_folderviewer_shoppingcart=0x7f0a0004;
        /**  Flag indicating whether or not to show a map.
         */
        public static final int AppConstants_feature_map=0x7f0a0003;
        /**  Flag indicating whether or not to check server for app update.
         */
        public static final int AppConstants_feature_updateapp_check=0x7f0a0001;
        /**  Flag indicating whether or not to test the Appirater-function in test-mode.
         */
        public static final int appirator_test_mode=0x7f0a0000;
    }
    public static final class color {
        public static final int pagelabel_background=0x7f060016;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f060004;
        public static final int color_black=0x7f060012;
        public static final int appirator_button_end_color=0x7f06000c;
        public static final int gray=0x7f060014;
        public static final int com_facebook_picker_search_bar_text=0x7f060001;
        public static final int com_facebook_blue=0x7f060002;
        public static final int color_purple=0x7f060010;
        public static final int titlebar_separator=0x7f060017;
        public static final int appirator_button_start_color=0x7f06000b;
        public static final int appirator_button_text_color=0x7f06000d;
        public static final int color_white=0x7f060011;
        /**  <p>Dark color for Actionbar-background.
     */
        public static final int actionbar_background_dark=0x7f06000f;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f060005;
        /**  <p>Light color for Actionbar-background.
     */
        public static final int actionbar_background_light=0x7f06000e;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f060003;
        public static final int color_border=0x7f060013;
        public static final int dark_gray=0x7f060015;
        public static final int com_facebook_picker_search_bar_background=0x7f060000;
        public static final int com_facebook_likeboxcountview_border_color=0x7f060009;
        public static final int com_facebook_likeboxcountview_text_color=0x7f06000a;
        public static final int com_facebook_likebutton_text_color=0x7f060008;
        public static final int com_facebook_likeview_text_color=0x7f060007;
        public static final int com_facebook_loginview_text_color=0x7f060006;
    }
    public static final class dimen {
        public static final int com_facebook_likeboxcountview_caret_width=0x7f050013;
        public static final int com_facebook_likeboxcountview_caret_height=0x7f050014;
        public static final int com_facebook_likebutton_padding_left=0x7f05000d;
        public static final int com_facebook_picker_divider_width=0x7f050001;
        public static final int com_facebook_likebutton_text_size=0x7f050012;
        public static final int com_facebook_likeboxcountview_border_width=0x7f050016;
        public static final int com_facebook_likeboxcountview_text_size=0x7f050017;
        public static final int com_facebook_likeview_internal_padding=0x7f05000c;
        public static final int com_facebook_loginview_padding_right=0x7f050005;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f05001c;
        public static final int com_facebook_likebutton_compound_drawable_padding=0x7f050011;
        public static final int com_facebook_likeview_text_size=0x7f05000a;
        public static final int com_facebook_likeboxcountview_border_radius=0x7f050015;
        public static final int com_facebook_likeview_edge_padding=0x7f05000b;
        public static final int com_facebook_loginview_padding_left=0x7f050004;
        public static final int com_facebook_likeboxcountview_text_padding=0x7f050018;
        public static final int com_facebook_picker_place_image_size=0x7f050000;
        public static final int com_facebook_likebutton_padding_bottom=0x7f050010;
        public static final int com_facebook_likebutton_padding_right=0x7f05000e;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f05001b;
        public static final int com_facebook_loginview_padding_top=0x7f050006;
        public static final int com_facebook_loginview_padding_bottom=0x7f050007;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f050019;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f05001a;
        public static final int com_facebook_likebutton_padding_top=0x7f05000f;
        public static final int com_facebook_loginview_text_size=0x7f050009;
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f050008;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f050003;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f050002;
    }
    public static final class drawable {
        public static final int sidemenu_icon_info=0x7f020085;
        public static final int map_cluster=0x7f020069;
        public static final int com_facebook_picker_top_button=0x7f02002a;
        public static final int moreinfo_arrow_pressed=0x7f020070;
        public static final int com_facebook_picker_list_selector_disabled=0x7f020028;
        public static final int sidemenu_centered_background=0x7f020080;
        public static final int cutslist_item_background=0x7f020046;
        public static final int com_facebook_picker_list_focused=0x7f020023;
        public static final int cover_shine=0x7f02003e;
        public static final int center=0x7f02000a;
        public static final int com_facebook_picker_list_selector=0x7f020026;
        public static final int com_facebook_button_like=0x7f020015;
        public static final int icon_map=0x7f02005a;
        public static final int com_facebook_button_like_selected=0x7f02001b;
        public static final int adbanner_default=0x7f020000;
        public static final int sidemenu_icon_retailers=0x7f02008a;
        public static final int ic_menu_compass=0x7f02004e;
        public static final int com_facebook_inverse_icon=0x7f02001d;
        public static final int button_bordered=0x7f020007;
        public static final int icon_viewer_back=0x7f020060;
        public static final int ic_menu_offline=0x7f020051;
        public static final int edit_text=0x7f02004a;
        public static final int cover_favorite=0x7f02003b;
        public static final int com_facebook_logo=0x7f020021;
        public static final int cover_curl=0x7f02003a;
        public static final int com_facebook_top_background=0x7f020037;
        public static final int icon_search=0x7f02005d;
        public static final int bonuspack_bubble=0x7f020001;
        public static final int com_facebook_button_blue_pressed=0x7f02000e;
        public static final int ic_launcher=0x7f02004d;
        public static final int com_facebook_button_blue=0x7f02000b;
        public static final int com_facebook_picker_default_separator_color=0x7f0200a5;
        public static final int com_facebook_button_like_background_selected=0x7f020017;
        public static final int com_facebook_button_blue_focused=0x7f02000c;
        public static final int map_marker_pin_48=0x7f02006b;
        public static final int sidemenu_icon_help=0x7f020084;
        public static final int cutlist_item_pin_4=0x7f020044;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020039;
        public static final int com_facebook_picker_item_background=0x7f020022;
        public static final int com_facebook_picker_list_pressed=0x7f020025;
        public static final int style_circle_view=0x7f02008e;
        public static final int map_cluster_50=0x7f02006a;
        public static final int cutlist_item_pin_1=0x7f020041;
        public static final int com_facebook_button_like_icon_selected=0x7f020019;
        public static final int navto_small=0x7f020072;
        public static final int style_drop_shadow_old=0x7f020098;
        public static final int com_facebook_profile_picture_blank_square=0x7f02002e;
        public static final int icon_location=0x7f020059;
        public static final int sidemenu_icon_settings=0x7f02008b;
        public static final int sidemenu_background=0x7f02007f;
        public static final int com_facebook_picker_list_longpressed=0x7f020024;
        public static final int style_edittext_default=0x7f02009a;
        public static final int com_facebook_profile_default_icon=0x7f02002c;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f020030;
        public static final int style_drop_shadow3=0x7f020091;
        public static final int style_drop_shadow2=0x7f020090;
        public static final int com_facebook_button_like_background=0x7f020016;
        public static final int com_facebook_button_check_on=0x7f020011;
        public static final int style_view_drop_shadow=0x7f0200a0;
        public static final int navigationbar_background=0x7f020071;
        public static final int cutlist_background_repeat=0x7f020040;
        public static final int style_drop_shadow7_2=0x7f020096;
        public static final int com_facebook_button_like_icon=0x7f020018;
        public static final int info_logo=0x7f020068;
        public static final int sidemenu_icon_cutlist_add=0x7f020082;
        public static final int map_pin_default=0x7f02006c;
        public static final int cover_placeholder=0x7f02003c;
        public static final int style_drop_shadow6=0x7f020094;
        public static final int sidemenu_icon_favorites=0x7f020083;
        public static final int direction_arrow=0x7f020049;
        public static final int icon_viewer_cut=0x7f020061;
        public static final int button_check=0x7f020008;
        public static final int cover_tip=0x7f02003f;
        public static final int style_underline_bottom_selected=0x7f02009e;
        public static final int retailers_item_background=0x7f02007d;
        public static final int cutlist_item_pin_2=0x7f020042;
        public static final int com_facebook_tooltip_black_background=0x7f02002f;
        public static final int btn_moreinfo=0x7f020005;
        public static final int header_location=0x7f02004b;
        public static final int style_underline_bottom_unselected=0x7f02009f;
        public static final int next=0x7f020073;
        public static final int header_location_arrow=0x7f02004c;
        public static final int com_facebook_button_grey_focused=0x7f020012;
        public static final int cover_read=0x7f02003d;
        public static final int img_transparent=0x7f020066;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f020027;
        public static final int sidemenu_icon_cutlist=0x7f020081;
        public static final int previous=0x7f020079;
        public static final int com_facebook_tooltip_black_topnub=0x7f020031;
        public static final int style_drop_shadow8=0x7f020097;
        public static final int com_facebook_top_button=0x7f020038;
        public static final int style_edittext_bgcolor_enabled_disabled=0x7f020099;
        public static final int overview_background=0x7f020074;
        public static final int sidemenu_icon_new=0x7f020086;
        public static final int style_drop_shadow=0x7f02008f;
        public static final int pagination=0x7f020076;
        public static final int sidemenu_icon_populair=0x7f020087;
        public static final int com_facebook_list_section_header_background=0x7f02001f;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f02002d;
        public static final int style_edittext_disabled=0x7f02009b;
        public static final int com_facebook_button_like_pressed=0x7f02001a;
        public static final int ic_menu_mapmode=0x7f02004f;
        public static final int style_edittext_selected=0x7f02009c;
        public static final int pagination_background=0x7f020077;
        public static final int retailer_location_row=0x7f02007a;
        public static final int btn_close=0x7f020004;
        public static final int bonuspack_bubble_upside_down_right=0x7f020003;
        public static final int ic_menu_mylocation=0x7f020050;
        public static final int style_rounded_border=0x7f02009d;
        public static final int sidemenu_table_header=0x7f02008d;
        public static final int retailers_background=0x7f02007b;
        public static final int icon=0x7f020052;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f020034;
        public static final int overview_centered_background=0x7f020075;
        public static final int com_facebook_tooltip_blue_topnub=0x7f020035;
        public static final int com_facebook_picker_magnifier=0x7f020029;
        public static final int com_facebook_tooltip_blue_background=0x7f020033;
        public static final int com_facebook_button_check_off=0x7f020010;
        public static final int cutslist_item_check=0x7f020047;
        public static final int cutslist_background=0x7f020045;
        public static final int welcome=0x7f0200a4;
        public static final int person=0x7f020078;
        public static final int togglebutton_selector=0x7f0200a3;
        public static final int retailers_background_repeat=0x7f02007c;
        public static final int button_appirator=0x7f020006;
        public static final int com_facebook_button_grey_pressed=0x7f020014;
        public static final int cutlist_item_pin_3=0x7f020043;
        public static final int com_facebook_list_divider=0x7f02001e;
        public static final int img_white=0x7f020067;
        public static final int style_drop_shadow7=0x7f020095;
        public static final int com_facebook_close=0x7f02001c;
        public static final int icon_overview=0x7f02005b;
        public static final int icon_link_type_1=0x7f020058;
        public static final int com_facebook_button_check=0x7f02000f;
        public static final int style_drop_shadow5=0x7f020093;
        public static final int moreinfo_arrow=0x7f02006f;
        public static final int com_facebook_tooltip_black_xout=0x7f020032;
        public static final int togglebutton_off=0x7f0200a1;
        public static final int row_arrow=0x7f02007e;
        public static final int sidemenu_icon_share=0x7f02008c;
        public static final int com_facebook_tooltip_blue_xout=0x7f020036;
        public static final int com_facebook_loginbutton_silver=0x7f020020;
        public static final int com_facebook_button_grey_normal=0x7f020013;
        public static final int icon_viewer_favorite=0x7f020062;
        public static final int icon_viewer_thumbs=0x7f020065;
        public static final int sidemenu_icon_premium=0x7f020088;
        public static final int icon_back=0x7f020053;
        public static final int bonuspack_bubble_upside_down=0x7f020002;
        public static final int c=0x7f020009;
        public static final int com_facebook_button_blue_normal=0x7f02000d;
        public static final int com_facebook_place_default_icon=0x7f02002b;
        public static final int cutslist_item_inactive_overlay=0x7f020048;
        public static final int icon_backward=0x7f020054;
        public static final int icon_country=0x7f020055;
        public static final int icon_current_location=0x7f020056;
        public static final int icon_forward=0x7f020057;
        public static final int icon_radius=0x7f02005c;
        public static final int icon_settings=0x7f02005e;
        public static final int icon_sidemenu=0x7f02005f;
        public static final int icon_viewer_favorite_min=0x7f020063;
        public static final int icon_viewer_next=0x7f020064;
        public static final int marker_default=0x7f02006d;
        public static final int marker_default_focused_base=0x7f02006e;
        public static final int sidemenu_icon_recent=0x7f020089;
        public static final int style_drop_shadow4=0x7f020092;
        public static final int togglebutton_on=0x7f0200a2;
    }
    public static final class id {
        public static final int pagination_view=0x7f0b009a;
        public static final int NavigationbarTitle=0x7f0b0042;
        public static final int com_facebook_picker_checkbox_stub=0x7f0b005e;
        public static final int cutsGridView=0x7f0b0087;
        public static final int cutitem_note=0x7f0b008b;
        public static final int cutitem_cover=0x7f0b008a;
        public static final int popup_radius_slider=0x7f0b001c;
        public static final int main_radiogroup_rl=0x7f0b000e;
        public static final int button=0x7f0b0004;
        public static final int national_rb=0x7f0b0010;
        public static final int headerLocationText=0x7f0b0095;
        public static final int sideMenuSearchFolderTableView=0x7f0b003c;
        public static final int popup_radius_text=0x7f0b001b;
        public static final int com_facebook_picker_checkbox=0x7f0b005a;
        public static final int logo=0x7f0b0044;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f0b006b;
        public static final int com_facebook_picker_list_section_header=0x7f0b005f;
        public static final int adbanner_mainLayout=0x7f0b009c;
        /**  Text input field for selecting location */
        public static final int locationName_et=0x7f0b0019;
        public static final int main_radiogroup=0x7f0b000f;
        public static final int adbanner_mainTitlebar_loadingBar=0x7f0b009d;
        public static final int adbanner_mainTitlebar_loadingBar_pb=0x7f0b009e;
        public static final int adbanner_mainTitlebar_loadingBar_tv=0x7f0b009f;
        public static final int adbanner_mainTitlebar_loadingBar_tv2=0x7f0b00a0;
        public static final int retailerItemGridView=0x7f0b00aa;
        public static final int retailer_map_container=0x7f0b004c;
        public static final int com_facebook_picker_divider=0x7f0b0062;
        public static final int retailers_item_image=0x7f0b00a7;
        public static final int btn_prev_next_view=0x7f0b002c;
        public static final int labelCover=0x7f0b00a2;
        public static final int imageView1=0x7f0b0075;
        public static final int loadingView=0x7f0b0041;
        public static final int rateLater=0x7f0b004f;
        public static final int folderViewerCutView=0x7f0b0035;
        public static final int progressLabel=0x7f0b0090;
        public static final int openmapview=0x7f0b001e;
        public static final int category=0x7f0b0046;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f0b006c;
        public static final int com_facebook_picker_row_activity_circle=0x7f0b0059;
        public static final int com_facebook_picker_title=0x7f0b005d;
        public static final int address_rb=0x7f0b0011;
        public static final int infoWebView=0x7f0b0076;
        public static final int com_facebook_picker_title_bar=0x7f0b0064;
        public static final int sideMenuSearch=0x7f0b003a;
        public static final int message=0x7f0b004d;
        public static final int tmpDing=0x7f0b0029;
        public static final int subtitleTextView=0x7f0b007d;
        public static final int rate=0x7f0b004e;
        public static final int btn_right_padding_view=0x7f0b0033;
        public static final int name=0x7f0b0045;
        public static final int com_facebook_picker_title_bar_stub=0x7f0b0063;
        public static final int com_facebook_picker_image=0x7f0b005b;
        public static final int toolbar=0x7f0b0023;
        public static final int webView=0x7f0b00ab;
        public static final int btnMakeCut=0x7f0b0022;
        public static final int retailerItemHeader=0x7f0b00a9;
        public static final int btnPageNext_view=0x7f0b0031;
        public static final int logoImage=0x7f0b0091;
        public static final int com_facebook_picker_profile_pic_stub=0x7f0b005c;
        public static final int checkBoxResetRead=0x7f0b0078;
        public static final int sideMenuSearchFolderScrollView=0x7f0b003b;
        public static final int imageCoverRegionText=0x7f0b00a3;
        public static final int progressBar=0x7f0b008f;
        public static final int btn_prev_next_center_view=0x7f0b0030;
        public static final int btn_close=0x7f0b000d;
        public static final int cutitem_subtitle=0x7f0b008e;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f0b0069;
        public static final int subtitle=0x7f0b007f;
        public static final int cutitem_background=0x7f0b0088;
        public static final int sideMenuCategoriesScrollView=0x7f0b0037;
        public static final int locationName_header=0x7f0b0017;
        public static final int center=0x7f0b0009;
        public static final int com_facebook_search_bar_view=0x7f0b0066;
        public static final int btn_left_padding_view=0x7f0b002d;
        public static final int btnStartCut=0x7f0b0025;
        public static final int sideMenuLayout=0x7f0b0036;
        public static final int imageCover=0x7f0b0080;
        public static final int tabHeader=0x7f0b0014;
        public static final int thumbsScrollview=0x7f0b0027;
        public static final int btnFavorite=0x7f0b0024;
        public static final int bottom=0x7f0b0006;
        public static final int thumbsScrollLayout=0x7f0b0028;
        public static final int checkBoxNotifications=0x7f0b0079;
        public static final int pageLabel=0x7f0b0034;
        public static final int playground=0x7f0b0097;
        public static final int btnCancel=0x7f0b001f;
        public static final int cancel=0x7f0b0050;
        public static final int com_facebook_button_xout=0x7f0b006a;
        public static final int cutitem_title=0x7f0b008d;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f0b006f;
        public static final int title=0x7f0b007e;
        public static final int textFolderDescription=0x7f0b0082;
        public static final int headerLocationTextBar=0x7f0b0094;
        public static final int mainLayout=0x7f0b003e;
        public static final int btnPagePrevious=0x7f0b002f;
        public static final int textDescription=0x7f0b0072;
        public static final int folderScrollView=0x7f0b002a;
        public static final int btnWebsite=0x7f0b0047;
        public static final int imageView=0x7f0b007b;
        public static final int logo_background=0x7f0b0043;
        public static final int imageFavorite=0x7f0b00a5;
        public static final int relative=0x7f0b007a;
        public static final int btnChangeView=0x7f0b0085;
        public static final int inline=0x7f0b0007;
        public static final int tabMap=0x7f0b001d;
        public static final int large=0x7f0b0000;
        public static final int tabContent=0x7f0b0013;
        public static final int btnCutlistOptions=0x7f0b0084;
        public static final int standard=0x7f0b0005;
        public static final int tabSettings=0x7f0b0016;
        public static final int TestGridView=0x7f0b0099;
        public static final int left=0x7f0b000a;
        public static final int mylocation_rb=0x7f0b0012;
        public static final int sideMenuCategoriesTableView=0x7f0b0038;
        public static final int locationMenuLayout=0x7f0b0039;
        public static final int description=0x7f0b0048;
        public static final int viewportLayout=0x7f0b002b;
        public static final int normal=0x7f0b0001;
        public static final int small=0x7f0b0002;
        public static final int box_count=0x7f0b0003;
        public static final int top=0x7f0b0008;
        public static final int right=0x7f0b000b;
        public static final int tab_header=0x7f0b000c;
        public static final int tabDescription=0x7f0b0015;
        public static final int location_layout=0x7f0b0018;
        public static final int btnSearchLocation=0x7f0b001a;
        public static final int FolderViewerNavigationbarTitle=0x7f0b0020;
        public static final int FolderViewerNavigationbarSubTitle=0x7f0b0021;
        public static final int btnThumbs=0x7f0b0026;
        public static final int btnPagePrevious_view=0x7f0b002e;
        public static final int btnPageNext=0x7f0b0032;
        public static final int mainView=0x7f0b003d;
        public static final int mainTitlebar=0x7f0b003f;
        public static final int mainContainer=0x7f0b0040;
        public static final int retailerLocationsNearbyHeader=0x7f0b0049;
        public static final int retailerLocationsNearby=0x7f0b004a;
        public static final int foldersGridView=0x7f0b004b;
        public static final int bubble_image=0x7f0b0051;
        public static final int bubble_title=0x7f0b0052;
        public static final int bubble_moreinfo=0x7f0b0053;
        public static final int bubble_description=0x7f0b0054;
        public static final int bubble_subdescription=0x7f0b0055;
        public static final int com_facebook_picker_list_view=0x7f0b0056;
        public static final int com_facebook_picker_activity_circle=0x7f0b0057;
        public static final int com_facebook_login_activity_progress_bar=0x7f0b0058;
        public static final int com_facebook_picker_top_bar=0x7f0b0060;
        public static final int com_facebook_picker_done_button=0x7f0b0061;
        public static final int picker_subtitle=0x7f0b0065;
        public static final int com_facebook_picker_search_text=0x7f0b0067;
        public static final int com_facebook_body_frame=0x7f0b0068;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f0b006d;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f0b006e;
        public static final int cutviewImage=0x7f0b0070;
        public static final int textRetailerName=0x7f0b0071;
        public static final int btnCutMark=0x7f0b0073;
        public static final int btnCutDelete=0x7f0b0074;
        public static final int textViewInfoFooter=0x7f0b0077;
        public static final int textView=0x7f0b007c;
        public static final int textFolderName=0x7f0b0081;
        public static final int btnSideMenu=0x7f0b0083;
        public static final int btnLocationMenu=0x7f0b0086;
        public static final int cutitem_dot=0x7f0b0089;
        public static final int cutitem_check=0x7f0b008c;
        public static final int loadingText=0x7f0b0092;
        public static final int headerLocationBar=0x7f0b0093;
        public static final int overviewContainer=0x7f0b0096;
        public static final int view_location_top=0x7f0b0098;
        public static final int pagination=0x7f0b009b;
        public static final int splashBannerImageView=0x7f0b00a1;
        public static final int imageFavorite_view=0x7f0b00a4;
        public static final int retailers_item_background=0x7f0b00a6;
        public static final int retailers_item_text=0x7f0b00a8;
    }
    public static final class integer {
        public static final int appirator_days_until_prompt=0x7f090000;
        public static final int appirator_launches_until_prompt=0x7f090001;
        public static final int appirator_days_before_reminding=0x7f090002;
    }
    public static final class layout {
        public static final int com_facebook_friendpickerfragment=0x7f030008;
        public static final int view_overview_loading=0x7f030029;
        public static final int titlebar_cutlist=0x7f03001d;
        public static final int sidemenu_search_item=0x7f03001c;
        public static final int com_facebook_login_activity_layout=0x7f030009;
        public static final int activity_folderviewer=0x7f030001;
        public static final int dialog_info=0x7f030018;
        public static final int dialog_settings=0x7f030019;
        public static final int view_cutlist=0x7f030021;
        public static final int view_location=0x7f030025;
        public static final int osm_extendedoverlayitem_rowitem=0x7f03001a;
        public static final int activity_retailer=0x7f030003;
        public static final int view_overview=0x7f030027;
        public static final int view_overview_cover=0x7f030028;
        public static final int appirater=0x7f030006;
        public static final int titlebar_retailers=0x7f03001f;
        public static final int activity_main=0x7f030002;
        public static final int com_facebook_picker_list_section_header=0x7f03000e;
        public static final int titlebar_web=0x7f030020;
        public static final int view_retailers_item=0x7f03002c;
        public static final int com_facebook_picker_title_bar_stub=0x7f030011;
        public static final int view_cutsitem=0x7f030022;
        public static final int view_map_osm=0x7f030026;
        public static final int com_facebook_tooltip_bubble=0x7f030015;
        public static final int activity_retailer_map_osm=0x7f030005;
        public static final int com_facebook_placepickerfragment=0x7f030012;
        public static final int view_retailers_row=0x7f03002d;
        public static final int com_facebook_placepickerfragment_list_row=0x7f030013;
        public static final int view_retailer_cover=0x7f03002a;
        public static final int com_facebook_usersettingsfragment=0x7f030016;
        public static final int dialog_cutview=0x7f030017;
        public static final int view_web=0x7f03002e;
        public static final int com_facebook_picker_image=0x7f03000c;
        public static final int com_facebook_picker_checkbox=0x7f03000b;
        public static final int retailer_location_row=0x7f03001b;
        public static final int activity_retailer_map=0x7f030004;
        public static final int com_facebook_picker_list_row=0x7f03000d;
        public static final int com_facebook_search_bar_layout=0x7f030014;
        public static final int titlebar_overview=0x7f03001e;
        public static final int view_retailers=0x7f03002b;
        public static final int view_folderviewer_loader=0x7f030023;
        public static final int activity_dialog_location=0x7f030000;
        public static final int bonuspack_bubble=0x7f030007;
        public static final int com_facebook_picker_activity_circle_row=0x7f03000a;
        public static final int com_facebook_picker_search_box=0x7f03000f;
        public static final int com_facebook_picker_title_bar=0x7f030010;
        public static final int view_loading=0x7f030024;
    }
    public static final class string {
        public static final int hello_world=0x7f070030;
        public static final int com_facebook_choose_friends=0x7f070011;
        public static final int AppConstants_appInfoUrlAndroid=0x7f070023;
        public static final int com_facebook_loading=0x7f070013;
        public static final int com_facebook_loginview_log_out_button=0x7f070003;
        public static final int rate_cancel=0x7f07002e;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f07000e;
        public static final int com_facebook_internet_permission_error_title=0x7f070014;
        public static final int folderviewer_cut=0x7f070029;
        public static final int rate=0x7f07002c;
        public static final int com_facebook_loginview_log_in_button=0x7f070004;
        public static final int com_facebook_nearby=0x7f070012;
        public static final int com_facebook_logo_content_description=0x7f070009;
        public static final int AppConstants_apiVersion=0x7f070021;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f07000c;
        public static final int com_facebook_tooltip_default=0x7f07001b;
        public static final int app_name=0x7f07001d;
        public static final int com_facebook_requesterror_reconnect=0x7f070019;
        public static final int com_facebook_loginview_cancel_action=0x7f070008;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f07000a;
        public static final int AppConstants_appHelpUrlAndroid=0x7f070025;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f07000b;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f07000f;
        public static final int com_facebook_internet_permission_error_message=0x7f070015;
        public static final int AppConstants_appHelpUrlBlackberry=0x7f070026;
        public static final int AppConstants_facebookSDKPublishKey=0x7f070027;
        public static final int title_activity_loading=0x7f07002f;
        public static final int appirator_market_url=0x7f07001f;
        public static final int com_facebook_like_button_liked=0x7f070002;
        public static final int AppConstants_apiUrl=0x7f070020;
        public static final int rate_title=0x7f07002a;
        public static final int folderviewer_cancel=0x7f070028;
        public static final int com_facebook_requesterror_relogin=0x7f070017;
        public static final int rate_message=0x7f07002b;
        public static final int com_facebook_requesterror_web_login=0x7f070016;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f070006;
        public static final int AppConstants_appUrl=0x7f070022;
        public static final int appirator_app_title=0x7f07001e;
        public static final int com_facebook_requesterror_password_changed=0x7f070018;
        public static final int com_facebook_like_button_not_liked=0x7f070001;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f070000;
        public static final int com_facebook_image_download_unknown_error=0x7f07001c;
        public static final int com_facebook_loginview_logged_in_as=0x7f070005;
        public static final int com_facebook_placepicker_subtitle_format=0x7f07000d;
        public static final int rate_later=0x7f07002d;
        /**  The text to display on the Place Picker Done button. */
        public static final int com_facebook_picker_done_button_text=0x7f070010;
        public static final int com_facebook_loginview_log_out_action=0x7f070007;
        public static final int com_facebook_requesterror_permissions=0x7f07001a;
        public static final int AppConstants_appInfoUrlBlackberry=0x7f070024;
    }
    public static final class style {
        public static final int HeaderLocationText=0x7f080015;
        public static final int SideMenuTableRowText=0x7f080008;
        public static final int com_facebook_loginview_silver_style=0x7f080001;
        public static final int CutItemSubTitle=0x7f080013;
        public static final int Dialog=0x7f08000a;
        public static final int TextViewBold=0x7f08000c;
        public static final int CutItemNote=0x7f080014;
        public static final int TitleBarSpring=0x7f080010;
        public static final int RetailerHeader=0x7f080019;
        public static final int SideMenuTableHeaderRowText=0x7f080007;
        public static final int appiratorButton=0x7f08001b;
        public static final int TextViewHeader=0x7f08000d;
        public static final int RetailersRowHeader=0x7f080016;
        public static final int TextViewSubHeader=0x7f08000e;
        public static final int DialogWindowTitle=0x7f080009;
        public static final int ProgressBar=0x7f080006;
        public static final int RetailerText=0x7f08001a;
        public static final int RetailerCategory=0x7f080018;
        public static final int tooltip_bubble_text=0x7f080002;
        public static final int RetailerName=0x7f080017;
        public static final int TextViewCommon=0x7f08000b;
        public static final int TitleBarText=0x7f080011;
        public static final int com_facebook_loginview_default_style=0x7f080000;
        public static final int AppTheme=0x7f080004;
        public static final int TitleBarSeparator=0x7f08000f;
        public static final int CutItemTitle=0x7f080012;
        public static final int EditText=0x7f080005;
        public static final int AppBaseTheme=0x7f080003;
    }
    public static final class styleable {
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_like_view_style = 2;
        /**  A preset profile picture size, which accepts "small", "normal", or "large".
             This attribute must be specified as an enum value
             (<code>small</code>, <code>normal</code>, or <code>large</code>).
             @attr name com.facebook:preset_size
         */
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        /**  Sets a message to be displayed with the log in button.
             This attribute must be specified as a reference to a string
             resource id.
             @attr name com.facebook:login_text
         */
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        /**  Sets a message to be displayed with the log out button.
             This attribute must be specified as a reference to a string
             resource id.
             @attr name com.facebook:logout_text
         */
        public static final int com_facebook_login_view_logout_text = 3;
        /**  Determines whether or not a profile picture will cropped to a square.
             This attribute must be specified as a boolean value
             (<code>true</code> or <code>false</code>).
             @attr name com.facebook:is_cropped
         */
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        /**  Specify how a sub-component of the button, the "like" count or the social sentence, should be positioned relative to the button.
             This attribute must be specified as an enum value
             (<code>top</code> or <code>inline</code>).
             @attr name com.facebook:auxiliary_view_position
         */
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        /**  Indicates whether a friend picker will allow multiple selections.
             This attribute must be specified as a boolean value
             (<code>true</code> or <code>false</code>).
             @attr name com.facebook:multi_select
         */
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        /**  Specify how this button should be horizontally aligned within the parent.
             This attribute must be specified as an enum value
             (<code>left</code>).
             @attr name com.facebook:horizontal_alignment
         */
        public static final int com_facebook_like_view_horizontal_alignment = 4;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        /**  Limits the range of returned place results under a specific limit.
             This attribute must be specified as an integer value
             (<code>123</code>).
             @attr name com.facebook:results_limit
         */
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        /**  Indicates whether a picker will show a title bar.
             This attribute must be specified as a boolean value
             (<code>true</code> or <code>false</code>).
             @attr name com.facebook:show_title_bar
         */
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        /** 
        A drawable or color to apply to the action bar
        displayed by the picker.
        This attribute must be specified as a reference to a drawable
        resource id or a color.
        @attr name com.facebook:title_bar_background
     */
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        /**  A hex value or an RGB value for the foreground color to apply on the like button.
             @attr name com.facebook:foreground_color
         */
        public static final int com_facebook_like_view_foreground_color = 0;
        /**  The object ID to be used to instantiate this component.
             This attribute must be specified as a string value and be a valid object in the Facebook Graph (e.g., an URL or a Facebook object ID).
             @attr name com.facebook:object_id
         */
        public static final int com_facebook_like_view_object_id = 1;
        /**  Specifies a radius within which to search for places in a place picker.
        This attribute must be specified as an integer value
        (<code>123</code>).
        @attr name com.facebook:radius_in_meters
         */
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        /** 
        A string resource ID to override the top title's text.
        This attribute must be specified as a reference to a string
        resource id.
        @attr name com.facebook:title_text
     */
        public static final int com_facebook_picker_fragment_title_text = 3;
        /**  A comma-separated list of additional ("extra") fields to retrieve when populating data for the friend picker.
             This attribute must be specified as a string value.
             @attr name com.facebook:extra_fields
         */
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        /**  {@code com.facebook} specific styles.
             <p>These are the styleable properties for the ProfilePictureView element.
             
             @see #com_facebook_profile_picture_view_preset_size com.facebook:preset_size
             @see #com_facebook_profile_picture_view_is_cropped com.facebook:is_cropped
             
        */
        public static final int[] com_facebook_profile_picture_view = {
            0x7f010010, 0x7f010011
        };
        /**  {@code com.facebook} specific styles.
             <p>These are the styleable properties for the FriendPickerFragment element.
             
             @see #com_facebook_friend_picker_fragment_multi_select com.facebook:multi_select
             
        */
        public static final int[] com_facebook_friend_picker_fragment = {
            0x7f010007
        };
        /**  {@code com.facebook} specific styles.
             <p>These are the styleable properties for the LoginView element.
             
             @see #com_facebook_login_view_confirm_logout com.facebook:confirm_logout
             @see #com_facebook_login_view_fetch_user_info com.facebook:fetch_user_info
             @see #com_facebook_login_view_login_text com.facebook:login_text
             @see #com_facebook_login_view_logout_text com.facebook:logout_text
             
        */
        public static final int[] com_facebook_login_view = {
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        /**  {@code com.facebook} specific styles.
             <p>These are the styleable properties for the PlacePickerFragment element.
             
             @see #com_facebook_place_picker_fragment_radius_in_meters com.facebook:radius_in_meters
             @see #com_facebook_place_picker_fragment_results_limit com.facebook:results_limit
             @see #com_facebook_place_picker_fragment_search_text com.facebook:search_text
             @see #com_facebook_place_picker_fragment_show_search_box com.facebook:show_search_box
             
        */
        public static final int[] com_facebook_place_picker_fragment = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        /**  {@code com.facebook} specific styles.
             <p>These are the styleable properties for the PickerFragment element.
             
             @see #com_facebook_picker_fragment_done_button_background com.facebook:done_button_background
             @see #com_facebook_picker_fragment_show_pictures com.facebook:show_pictures
             @see #com_facebook_picker_fragment_show_title_bar com.facebook:show_title_bar
             @see #com_facebook_picker_fragment_title_bar_background com.facebook:title_bar_background
             @see #com_facebook_picker_fragment_title_text com.facebook:title_text
             @see #com_facebook_picker_fragment_extra_fields com.facebook:extra_fields
             @see #com_facebook_picker_fragment_done_button_text com.facebook:done_button_text
             
        */
        public static final int[] com_facebook_picker_fragment = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006
        };
        /**  {@code com.facebook} specific styles.
             <p>These are the styleable properties for the LikeView element.
             
             @see #com_facebook_like_view_foreground_color com.facebook:foreground_color
             @see #com_facebook_like_view_object_id com.facebook:object_id
             @see #com_facebook_like_view_style com.facebook:style
             @see #com_facebook_like_view_auxiliary_view_position com.facebook:auxiliary_view_position
             @see #com_facebook_like_view_horizontal_alignment com.facebook:horizontal_alignment
             
        */
        public static final int[] com_facebook_like_view = {
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016
        };
    }
}
