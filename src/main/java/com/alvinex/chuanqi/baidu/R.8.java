package com.alvinex.chuanqi.baidu;

/**
 * Resource identifiers: string, style, styleable and xml.
 */
public final class R {


	
	public static final class string{

		public static final int dk_download_all_resume=0x7f0b0289;
		public static final int dk_download_back_cancel=0x7f0b028a;
		public static final int dk_download_back_exit=0x7f0b028b;
		public static final int dk_download_begin=0x7f0b028c;
		public static final int dk_download_complete=0x7f0b028d;
		public static final int dk_download_download=0x7f0b028e;
		public static final int dk_download_failed_and_try=0x7f0b028f;
		public static final int dk_download_game_nowifi=0x7f0b0290;
		public static final int dk_download_give_up=0x7f0b0291;
		public static final int dk_download_giveup_install=0x7f0b0292;
		public static final int dk_download_hint_nowifi=0x7f0b0293;
		public static final int dk_download_next_time=0x7f0b0294;
		public static final int dk_download_no_application_title=0x7f0b0295;
		public static final int dk_download_no_finish=0x7f0b0296;
		public static final int dk_download_paused=0x7f0b0297;
		public static final int dk_download_request_net_error_tip=0x7f0b0298;
		public static final int dk_download_request_show=0x7f0b0299;
		public static final int dk_download_successful_and_install=0x7f0b029a;
		public static final int dk_download_tips=0x7f0b029b;
		public static final int dk_download_tips_delete=0x7f0b029c;
		public static final int dk_download_unknown_title=0x7f0b029d;
		public static final int dk_download_update=0x7f0b029e;
		public static final int dk_downloading=0x7f0b029f;
		public static final int dk_error_next=0x7f0b02a0;
		public static final int dk_error_plugin_subtext=0x7f0b02a1;
		public static final int dk_file_deleted=0x7f0b02a2;
		public static final int dk_float_view_title=0x7f0b02a3;
		public static final int dk_floatview_hint_content=0x7f0b02a4;
		public static final int dk_floatview_hint_point=0x7f0b02a5;
		public static final int dk_floatview_hint_subtext=0x7f0b02a6;
		public static final int dk_hint_download_null=0x7f0b02a7;
		public static final int dk_hint_installing=0x7f0b02a8;
		public static final int dk_home_loading_tip=0x7f0b02a9;
		public static final int dk_init_error=0x7f0b02aa;
		public static final int dk_install=0x7f0b02ab;
		public static final int dk_install_failed=0x7f0b02ac;
		public static final int dk_install_immediately=0x7f0b02ad;
		public static final int dk_installapk_hint_content=0x7f0b02ae;
		public static final int dk_installapk_hint_game=0x7f0b02af;
		public static final int dk_installapk_hint_gamed=0x7f0b02b0;
		public static final int dk_installapk_hint_subtext=0x7f0b02b1;
		public static final int dk_installed=0x7f0b02b2;
		public static final int dk_installing=0x7f0b02b3;
		public static final int dk_label_pause=0x7f0b02b4;
		public static final int dk_label_waiting=0x7f0b02b5;
		public static final int dk_login=0x7f0b02b6;
		public static final int dk_message_content_source=0x7f0b02b7;
		public static final int dk_message_footer_loading=0x7f0b02b8;
		public static final int dk_net_error=0x7f0b02b9;
		public static final int dk_network_changed_to_mobile=0x7f0b02ba;
		public static final int dk_network_non_wifi=0x7f0b02bb;
		public static final int dk_network_tips_to_mobile=0x7f0b02bc;
		public static final int dk_no_network_dialog_cancel=0x7f0b02bd;
		public static final int dk_no_network_dialog_confirm=0x7f0b02be;
		public static final int dk_no_network_dialog_hint=0x7f0b02bf;
		public static final int dk_no_network_dialog_title=0x7f0b02c0;
		public static final int dk_notification_download_complete=0x7f0b02c1;
		public static final int dk_notification_download_failed=0x7f0b02c2;
		public static final int dk_notification_download_failed2=0x7f0b02c3;
		public static final int dk_notification_need_wifi_for_size=0x7f0b02c4;
		public static final int dk_open=0x7f0b02c5;
		public static final int dk_open_game=0x7f0b02c6;
		public static final int dk_parse_file_error=0x7f0b02c7;
		public static final int dk_paused=0x7f0b02c8;
		public static final int dk_pay_info_return=0x7f0b02c9;
		public static final int dk_resume=0x7f0b02ca;
		public static final int dk_retry=0x7f0b02cb;
		public static final int dk_sdcard_lack_space=0x7f0b02cc;
		public static final int dk_sdcard_unmounted=0x7f0b02cd;
		public static final int dk_speed_download_installed=0x7f0b02ce;
		public static final int dk_stop=0x7f0b02cf;
		public static final int dk_tab_download_manager_download=0x7f0b02d0;
		public static final int dk_tab_download_manager_installed=0x7f0b02d1;
		public static final int dk_tab_download_manager_update=0x7f0b02d2;
		public static final int dk_tip=0x7f0b02d3;
		public static final int dk_tip_payment_network_error=0x7f0b02d4;
		public static final int dk_toast_down_text=0x7f0b02d5;
		public static final int dk_toast_game_text=0x7f0b02d6;
		public static final int dk_tokenid_failed=0x7f0b02d7;
		public static final int dk_try_again=0x7f0b02d8;
		public static final int dk_tv_string_loading=0x7f0b02d9;
		public static final int dk_uninstall_is_ongoing=0x7f0b02da;
		public static final int dk_update_continue=0x7f0b02db;
		public static final int dk_update_hint_game=0x7f0b02dc;
		public static final int dk_update_hint_mb=0x7f0b02dd;
		public static final int dk_update_hint_nowifi=0x7f0b02de;
		public static final int dk_update_hint_version=0x7f0b02df;
		public static final int dk_update_immediately=0x7f0b02e0;
		public static final int dk_update_progerss_default=0x7f0b02e1;
		public static final int dk_update_size_default=0x7f0b02e2;
		public static final int dk_update_string_pkg_size=0x7f0b02e3;
		public static final int dk_update_to_icon=0x7f0b02e4;
		public static final int dk_updateapk_hint_content=0x7f0b02e5;
		public static final int dk_updateapk_hint_subtext=0x7f0b02e6;
		public static final int dk_updateapk_hintd_game=0x7f0b02e7;
		public static final int dk_upload_from_camera=0x7f0b02e8;
		public static final int dk_upload_from_photo=0x7f0b02e9;
		public static final int dk_upload_select_image=0x7f0b02ea;
		public static final int dk_user_back_cancel=0x7f0b02eb;
		public static final int dk_user_back_exit=0x7f0b02ec;
		public static final int dk_user_back_exit_content=0x7f0b02ed;
		public static final int dk_user_back_exit_default=0x7f0b02ee;
		public static final int dk_user_back_hot=0x7f0b02ef;
		public static final int dk_user_back_middle=0x7f0b02f0;
		public static final int dk_user_back_text=0x7f0b02f1;
		public static final int dk_user_notice_text=0x7f0b02f2;
		public static final int dk_waitting=0x7f0b02f3;
		public static final int dk_web_tab=0x7f0b02f4;
		public static final int dk_web_table_record=0x7f0b02f5;
		public static final int dk_welcom_join=0x7f0b02f6;
		public static final int dllInfo_network=0x7f0b02f7;
		public static final int dll_update_tip=0x7f0b02f8;
		public static final int error_code=0x7f0b02f9;
		public static final int error_iodata=0x7f0b02fa;
		public static final int error_network=0x7f0b02fb;
		public static final int error_tips=0x7f0b02fc;
		public static final int game_view_content_description=0x7f0b02fd;
		public static final int kefu_qq_tip=0x7f0b02fe;

		public static final int opt_child_privacy=0x7f0b02ff;
		public static final int opt_privacy=0x7f0b0301;
		public static final int opt_privacy_summary=0x7f0b0302;
		public static final int opt_terms=0x7f0b0303;
		public static final int opt_third_sharing = 2131428100;
		public static final int ori_so_error = 2131428101;
		public static final int privacy_agree = 2131428102;
		public static final int privacy_exit = 2131428103;
		public static final int privacy_tips_child = 2131428104;
		public static final int privacy_tips_person_collect = 2131428105;
		public static final int privacy_tips_pri = 2131428106;
		public static final int privacy_tips_pri_summary = 2131428107;
		public static final int privacy_tips_third_sharing = 2131428108;
		public static final int privacy_tips_user = 2131428109;
		public static final int record_space_tip = 2131428110;
		public static final int record_time_end_tip = 2131428111;
		public static final int record_video_tip = 2131428112;
		public static final int restart_tip = 2131428113;
		public static final int opt_person_info_collection = 2131428096;
		public static final int sapi_sdk_account_center_cancel = 2131428114;
		public static final int sapi_sdk_account_center_day = 2131428115;
		public static final int sapi_sdk_account_center_month = 2131428116;
		public static final int sapi_sdk_account_center_ok = 2131428117;
		public static final int sapi_sdk_account_center_please_download_message_app = 2131428118;
		public static final int sapi_sdk_account_center_please_relogin = 2131428119;
		public static final int sapi_sdk_account_center_set_time_cancle = 2131428120;
		public static final int sapi_sdk_account_center_set_time_ok = 2131428121;
		public static final int sapi_sdk_account_center_webview_title_common_problem = 2131428122;
		public static final int sapi_sdk_account_center_webview_title_online_service = 2131428123;
		public static final int sapi_sdk_account_center_year = 2131428124;
		public static final int sapi_sdk_alert_dialog_change_environment = 2131428125;
		public static final int sapi_sdk_alert_dialog_default_msg_text = 2131428126;
		public static final int sapi_sdk_cancel = 2131428127;
		public static final int sapi_sdk_change_pwd_success = 2131428128;
		public static final int sapi_sdk_common_back_btn_text = 2131428129;
		public static final int sapi_sdk_common_invalid_params = 2131428130;
		public static final int sapi_sdk_common_loading_timeout = 2131428131;
		public static final int sapi_sdk_common_retry_btn_text = 2131428132;
		public static final int sapi_sdk_common_setting_btn_text = 2131428133;
		public static final int sapi_sdk_face_login_switch_disable = 2131428139;
		public static final int sapi_sdk_face_login_switch_enable = 2131428140;
		public static final int sapi_sdk_login_dialog_delete_account_btn_cancel = 2131428141;
		public static final int sapi_sdk_login_dialog_delete_account_btn_ok = 2131428142;
		public static final int sapi_sdk_login_dialog_delete_account_message = 2131428143;
		public static final int sapi_sdk_ok = 2131428144;
		public static final int sapi_sdk_pmn_cancel = 2131428145;
		public static final int sapi_sdk_pmn_msg_use_fingerprint = 2131428146;
		public static final int sapi_sdk_pmn_ok = 2131428147;
		public static final int sapi_sdk_pmn_title_set_portrait = 2131428148;
		public static final int sapi_sdk_sms_get_check_code = 2131428149;
		public static final int sapi_sdk_sms_hint_input_check_code = 2131428150;
		public static final int sapi_sdk_sms_hint_input_phone = 2131428151;
		public static final int sapi_sdk_sms_in_the_login = 2131428152;
		public static final int sapi_sdk_sms_prompt_phone_number_error = 2131428153;
		public static final int sapi_sdk_sms_re_get_check_code = 2131428154;
		public static final int sapi_sdk_sms_second = 2131428155;
		public static final int sapi_sdk_title_account_center = 2131428156;
		public static final int sapi_sdk_title_fast_reg = 2131428157;
		public static final int sapi_sdk_title_filluprofile = 2131428158;
		public static final int sapi_sdk_title_forget_pwd = 2131428159;
		public static final int sapi_sdk_title_login = 2131428160;
		public static final int sapi_sdk_title_modify_pwd = 2131428161;
		public static final int sapi_sdk_title_operation_record = 2131428162;
		public static final int sapi_sdk_title_qr_login = 2131428163;
		public static final int sapi_sdk_title_real_name = 2131428164;
		public static final int sapi_sdk_title_register = 2131428165;
		public static final int sapi_sdk_title_sms_login = 2131428166;
		public static final int sapi_sdk_title_switch = 2131428167;
		public static final int sapi_sdk_user_profile_sdcard_unavailable = 2131428168;
		public static final int so_load_error = 2131428169;
		public static final int soft_quit_game = 2131428170;
		public static final int soft_quit_game_cancel = 2131428171;
		public static final int soft_quit_game_desc = 2131428172;
		public static final int soft_quit_game_title = 2131428173;
		public static final int soft_update_cancel = 2131428174;
		public static final int soft_update_dex = 2131428175;
		public static final int soft_update_info = 2131428176;
		public static final int soft_update_later = 2131428177;
		public static final int soft_update_libso = 2131428178;
		public static final int soft_update_no = 2131428179;
		public static final int soft_update_res = 2131428180;
		public static final int soft_update_restartbtn = 2131428181;
		public static final int soft_update_restartbtnimme = 2131428182;
		public static final int soft_update_restartbtnlater = 2131428183;
		public static final int soft_update_title = 2131428184;
		public static final int soft_update_unzipapk = 2131428185;
		public static final int soft_update_unzipapkfinish = 2131428186;
		public static final int soft_update_updatebtn = 2131428187;
		public static final int soft_update_zipapk = 2131428188;
		public static final int soft_update_zipapkfinish = 2131428189;
		public static final int soft_updating = 2131428190;

		public static final int specialInfo_network=0x7f0b035f;
		public static final int status_bar_notification_info_overflow=0x7f0b0360;

		public static final int update_exception=0x7f0b0361;

		public static final int versionInfo_network=0x7f0b0362;
		public static final int version_network=0x7f0b0363;
		public static final int yuanbao=0x7f0b0364;
		public static final int sapi_sdk_explain_camera_agree=0x7f0b0326;
		public static final int sapi_sdk_explain_camera_content=0x7f0b0327;
		public static final int sapi_sdk_explain_camera_defuse=0x7f0b0328;
		public static final int sapi_sdk_explain_camera_detail=0x7f0b0329;
		public static final int sapi_sdk_explain_camera_title=0x7f0b032a;


	}


	public static final class xml{

		public static final int bdp_game_download_paths=0x7f0e0000;
		public static final int file_paths=0x7f0e0001;
		public static final int network_security_config=0x7f0e0002;
		public static final int pass_sdk_file_provider=0x7f0e0003;

	}
	
	public static final class style{
		public static final int AppTheme=0x7f0c0000;
		public static final int BaseUnityTheme=0x7f0c0001;
		public static final int PassSDKProgress=0x7f0c0002;
		public static final int PassportSdkTheme=0x7f0c0003;
		public static final int PassportSdkThemeYouthStyle=0x7f0c0004;
		public static final int PrivacyThemeDialog=0x7f0c0005;
		public static final int SDKBaseTheme=0x7f0c0006;
		public static final int SDKDarkTheme=0x7f0c0007;
		public static final int SDKNightTheme=0x7f0c0008;
		public static final int SDKTheme=0x7f0c0009;
		public static final int SapiSdkBeautyDialog=0x7f0c000a;
		public static final int TextAppearance_Compat_Notification=0x7f0c000b;
		public static final int TextAppearance_Compat_Notification_Info=0x7f0c000c;
		public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0c000d;
		public static final int TextAppearance_Compat_Notification_Line2=0x7f0c000e;
		public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0c000f;
		public static final int TextAppearance_Compat_Notification_Media=0x7f0c0010;
		public static final int TextAppearance_Compat_Notification_Time=0x7f0c0011;
		public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0c0012;
		public static final int TextAppearance_Compat_Notification_Title=0x7f0c0013;
		public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0c0014;
		public static final int UnityThemeSelector=0x7f0c0015;
		public static final int UnityThemeSelector_Translucent=0x7f0c0016;
		public static final int Widget_Compat_NotificationActionContainer=0x7f0c0017;
		public static final int Widget_Compat_NotificationActionText=0x7f0c0018;
		public static final int Widget_Support_CoordinatorLayout=0x7f0c0019;
		public static final int bdp_dialog_style=0x7f0c001a;
		public static final int bdp_dialog_style_fullscreen=0x7f0c001b;
		public static final int bdp_dialog_style_fullscreen_no_dim=0x7f0c001c;
		public static final int bdp_loading_dialog_style=0x7f0c001d;
		public static final int bdp_pay_result_dialog_style=0x7f0c001e;
		public static final int bdp_paycenter_payment_button_style=0x7f0c001f;
		public static final int bdp_paycenter_payment_scrollview_style=0x7f0c0020;
		public static final int bdp_style_transparent=0x7f0c0021;
		public static final int dk_ad_dialog_style=0x7f0c0022;
		public static final int dk_button_style=0x7f0c0023;
		public static final int dk_content_list=0x7f0c0024;
		public static final int dk_content_list_item_imageview_style=0x7f0c0025;
		public static final int dk_content_list_item_linear_layout_style=0x7f0c0026;
		public static final int dk_content_list_item_progressbar_style=0x7f0c0027;
		public static final int dk_content_list_item_style_for_card=0x7f0c0028;
		public static final int dk_content_list_item_style_for_show=0x7f0c0029;
		public static final int dk_content_list_item_text_style=0x7f0c002a;
		public static final int dk_content_list_item_title_style=0x7f0c002b;
		public static final int dk_content_loading_progress_blue_style=0x7f0c002c;
		public static final int dk_dialog_style=0x7f0c002d;
		public static final int dk_dialog_style_actionnotice=0x7f0c002e;
		public static final int dk_dialog_style_base=0x7f0c002f;
		public static final int dk_dialog_style_new=0x7f0c0030;
		public static final int dk_dialog_style_notice=0x7f0c0031;
		public static final int dk_dialog_style_zoom=0x7f0c0032;
		public static final int dk_floatbigbubble=0x7f0c0033;
		public static final int dk_fullscreen_dialog=0x7f0c0034;
		public static final int dk_list_sep_layout_style=0x7f0c0035;
		public static final int dk_list_sep_layout_style_for_manager=0x7f0c0036;
		public static final int dk_list_sep_text_style=0x7f0c0037;
		public static final int dk_list_sep_text_style_nogravity=0x7f0c0038;
		public static final int dk_manager_btn_layout_layout_style=0x7f0c0039;
		public static final int dk_segment_item_style=0x7f0c003a;
		public static final int dk_segment_layout_style=0x7f0c003b;
		public static final int dk_textappearance_tabpageindicator=0x7f0c003c;
		public static final int dk_theme_nobackground=0x7f0c003d;
		public static final int dk_theme_nobackground_noanimation=0x7f0c003e;
		public static final int dk_widget=0x7f0c003f;
		public static final int dk_widget_tabpageindicator=0x7f0c0040;
		public static final int pass_base_ui_common_dialog_style=0x7f0c0041;
		public static final int sapi_sdk_anim_bottom=0x7f0c0042;
		public static final int sapi_sdk_anim_speech=0x7f0c0043;
		public static final int sapi_sdk_bottom_in_dialog=0x7f0c0044;
		public static final int sapi_sdk_empty_dialog=0x7f0c0045;
		public static final int sapi_sdk_explain_Camera_dialog=0x7f0c0046;
		public static final int sapi_sdk_loading_dialog=0x7f0c0047;
		public static final int sapi_sdk_result_proxy_activity=0x7f0c0048;
		public static final int sapi_sdk_translucent_activity_dialog=0x7f0c0049;


	}

	public static final class styleable
	{
		public static final int CoordinatorLayout_keylines = 0;
		public static final int CoordinatorLayout_statusBarBackground = 1;
		public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
		public static final int CoordinatorLayout_Layout_layout_anchor = 1;
		public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
		public static final int CoordinatorLayout_Layout_layout_behavior = 3;
		public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
		public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
		public static final int CoordinatorLayout_Layout_layout_keyline = 6;
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int dk_ViewPagerIndicator_dk_vpiIconPageIndicatorStyle = 0;
		public static final int dk_ViewPagerIndicator_dk_vpiTabPageIndicatorStyle = 1;
		public static final int sapi_sdk_RoundWebview_sapi_sdk_bottom_right = 1;
		public static final int sapi_sdk_RoundWebview_sapi_sdk_top_left = 2;
		public static final int sapi_sdk_RoundWebview_sapi_sdk_top_right = 3;
		public static final int sapi_sdk_RoundWebview_sapi_sdk_bottom_left = 0;

		public static final int sapi_sdk_SwipeBackLayout_sapi_sdk_directionMode = 0;
		public static final int sapi_sdk_SwipeBackLayout_sapi_sdk_isSwipeFromEdge = 1;
		public static final int sapi_sdk_SwipeBackLayout_sapi_sdk_maskAlpha = 2;
		public static final int sapi_sdk_SwipeBackLayout_sapi_sdk_swipeBackFactor = 3;
		public static final int sapi_sdk_sms_login_view_sapi_sdk_show_keyboard = 0;
		public static final int[] CoordinatorLayout;
		public static final int[] CoordinatorLayout_Layout;
		public static final int[] FontFamily;
		public static final int[] FontFamilyFont;
		public static final int[] TextWithLine = new int[0];
		public static final int[] dk_ViewPagerIndicator;
		public static final int[] sapi_sdk_RoundWebview;
		public static final int[] sapi_sdk_SwipeBackLayout;
		public static final int[] sapi_sdk_sms_login_view;

		static
		{
			CoordinatorLayout = new int[] {
					2130837516, 2130837532
			};
			CoordinatorLayout_Layout = (new int[] {
					0x10100b3, 2130837517, 2130837518, 2130837519, 2130837520, 2130837521, 2130837522
			});
			FontFamily = (new int[] {
					2130837508, 2130837509, 2130837510, 2130837511, 2130837512, 2130837513
			});
			FontFamilyFont = (new int[] {
					0x1010532, 0x1010533, 0x101053f, 2130837507, 2130837514, 2130837515
			});
			dk_ViewPagerIndicator = (new int[] {
					2130837505, 2130837506
			});
			sapi_sdk_RoundWebview = (new int[] {
					2130837523, 2130837524, 2130837530, 2130837531
			});
			sapi_sdk_SwipeBackLayout = (new int[] {
					2130837525, 2130837526, 2130837527, 2130837529
			});
			sapi_sdk_sms_login_view = (new int[] {
					2130837528
			});
		}
	}


}
