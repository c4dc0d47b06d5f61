package valdalix.model;

public final class R {

	public static final class anim {
		public static final int fade_in = 0x7F010000;
		public static final int fade_out = 0x7F010001;
		public static final int head_in = 0x7F010002;
		public static final int head_out = 0x7F010003;
		public static final int hold = 0x7F010004;
		public static final int hold_long = 0x7F010005;
		public static final int push_bottom_in = 0x7F010006;
		public static final int push_bottom_out = 0x7F010007;
		public static final int push_right_in = 0x7F010008;
		public static final int push_right_out = 0x7F010009;
		public static final int push_top_in = 0x7F01000A;
		public static final int push_top_in2 = 0x7F01000B;
		public static final int push_top_out = 0x7F01000C;
		public static final int push_top_out2 = 0x7F01000D;
	}

	public static final class attr {
		public static final int civ_border_color = 0x7F020000;
		public static final int civ_border_overlay = 0x7F020001;
		public static final int civ_border_width = 0x7F020002;
		public static final int civ_circle_background_color = 0x7F020003;
		public static final int color = 0x7F020004;
		public static final int type = 0x7F020005;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7F030000;
		public static final int activity_vertical_margin = 0x7F030001;
		public static final int btn_width = 0x7F030002;

		public static final int tabview_height = 0x7F030003;
		public static final int tabview_icon_height = 0x7F030004;
		public static final int tabview_icon_margin_top = 0x7F030005;
		public static final int tabview_icon_width = 0x7F030006;
		public static final int tabview_text_margin_top = 0x7F030007;

		public static final int tag_draw_pading = 0x7F030008;
		public static final int tag_pading = 0x7F030009;
		public static final int tag_textSize = 0x7F03000A;
	}

	public static final class drawable {
		public static final int abs__spinner_48_inner_holo = 0x7F040000;
		public static final int advertise = 0x7F040001;
		public static final int audio = 0x7F040002;
		public static final int background_button_div = 0x7F040003;
		public static final int background_login = 0x7F040004;
		public static final int background_login_div = 0x7F040005;
		public static final int bg = 0x7F040006;
		public static final int bg1 = 0x7F040007;
		public static final int book = 0x7F040008;
		public static final int custom_progress_draw = 0x7F040009;
		public static final int decorate = 0x7F04000A;
		public static final int dialog_icon = 0x7F04000B;
		public static final int dialog_progress_round = 0x7F04000C;
		public static final int dialog_style_xml_color = 0x7F04000D;
		public static final int dialog_style_xml_icon = 0x7F04000E;
		public static final int dir = 0x7F04000F;
		public static final int dir1 = 0x7F040010;
		public static final int feedback = 0x7F040011;
		public static final int forward1 = 0x7F040012;
		public static final int friend = 0x7F040013;
		public static final int friends = 0x7F040014;
		public static final int gateway = 0x7F040015;
		public static final int go_detail = 0x7F040016;
		public static final int handbook = 0x7F040017;
		public static final int ic_launcher = 0x7F040018;
		public static final int ic_preference_first_normal = 0x7F040019;
		public static final int ic_preference_first_pressed = 0x7F04001A;
		public static final int ic_preference_last_normal = 0x7F04001B;
		public static final int ic_preference_last_pressed = 0x7F04001C;
		public static final int ic_preference_normal = 0x7F04001D;
		public static final int ic_preference_pressed = 0x7F04001E;
		public static final int icon = 0x7F04001F;
		public static final int infomation = 0x7F040020;
		public static final int input_over = 0x7F040021;
		public static final int lin1 = 0x7F040022;
		public static final int lin2 = 0x7F040023;
		public static final int lin3 = 0x7F040024;
		public static final int lin4 = 0x7F040025;
		public static final int line = 0x7F040026;
		public static final int linsena_next = 0x7F040027;
		public static final int linsena_pause = 0x7F040028;
		public static final int linsena_play = 0x7F040029;
		public static final int linsena_prior = 0x7F04002A;
		public static final int listcycle = 0x7F04002B;
		public static final int loading = 0x7F04002C;
		public static final int login = 0x7F04002D;
		public static final int login_input = 0x7F04002E;
		public static final int logo = 0x7F04002F;
		public static final int main_back = 0x7F040030;
		public static final int mm_submenu = 0x7F040031;
		public static final int mm_submenu_pressed = 0x7F040032;
		public static final int mm_title_btn_compose_normal = 0x7F040033;
		public static final int mm_title_btn_focused = 0x7F040034;
		public static final int mm_title_btn_keyboard_normal = 0x7F040035;
		public static final int mm_title_btn_normal = 0x7F040036;
		public static final int mm_title_btn_pressed = 0x7F040037;
		public static final int mm_title_btn_qrcode_normal = 0x7F040038;
		public static final int mm_title_btn_receiver_normal = 0x7F040039;
		public static final int music = 0x7F04003A;
		public static final int my_cursor = 0x7F04003B;
		public static final int night_button = 0x7F04003C;
		public static final int pause1 = 0x7F04003D;
		public static final int play1 = 0x7F04003E;
		public static final int poster1 = 0x7F04003F;
		public static final int preference_first_item = 0x7F040040;
		public static final int preference_item = 0x7F040041;
		public static final int preference_last_item = 0x7F040042;
		public static final int progress_style = 0x7F040043;
		public static final int pronounce = 0x7F040044;
		public static final int qq_edit_login = 0x7F040045;
		public static final int random_play = 0x7F040046;
		public static final int return1 = 0x7F040047;
		public static final int rf_item_addnotes = 0x7F040048;
		public static final int rf_item_addnotes1 = 0x7F040049;
		public static final int rf_item_addnotes2 = 0x7F04004A;
		public static final int rf_listview_item_text_title_query_status = 0x7F04004B;
		public static final int rf_listview_item_text_title_status = 0x7F04004C;
		public static final int rf_no_listview_item_text_info_status = 0x7F04004D;
		public static final int rf_presenter_pronsound_pressed1 = 0x7F04004E;
		public static final int rf_web_item_query_light = 0x7F04004F;
		public static final int rf_web_item_query_light_down = 0x7F040050;
		public static final int seekbar_thumb = 0x7F040051;
		public static final int seeker = 0x7F040052;
		public static final int sequence_play = 0x7F040053;
		public static final int shape = 0x7F040054;
		public static final int shape2 = 0x7F040055;
		public static final int show_word = 0x7F040056;
		public static final int singlecycle = 0x7F040057;
		public static final int sound = 0x7F040058;
		public static final int study_btn = 0x7F040059;
		public static final int study_btn_back = 0x7F04005A;
		public static final int study_btn_disabled = 0x7F04005B;
		public static final int tabview_goods = 0x7F04005C;
		public static final int tabview_goods_activ = 0x7F04005D;
		public static final int tabview_home = 0x7F04005E;
		public static final int tabview_home_activ = 0x7F04005F;
		public static final int tabview_member = 0x7F040060;
		public static final int tabview_member_activ = 0x7F040061;
		public static final int time01 = 0x7F040062;
		public static final int time02 = 0x7F040063;
		public static final int time03 = 0x7F040064;
		public static final int time04 = 0x7F040065;
		public static final int time05 = 0x7F040066;
		public static final int time06 = 0x7F040067;
		public static final int time07 = 0x7F040068;
		public static final int time08 = 0x7F040069;
		public static final int time09 = 0x7F04006A;
		public static final int time10 = 0x7F04006B;
		public static final int time11 = 0x7F04006C;
		public static final int time12 = 0x7F04006D;
		public static final int time13 = 0x7F04006E;
		public static final int time14 = 0x7F04006F;
		public static final int time15 = 0x7F040070;
		public static final int time16 = 0x7F040071;
		public static final int title_bar = 0x7F040072;
		public static final int title_bar2 = 0x7F040073;
		public static final int title_btn_function = 0x7F040074;
		public static final int title_btn_function2 = 0x7F040075;
		public static final int title_btn_right = 0x7F040076;
		public static final int title_function_bg = 0x7F040077;
		public static final int web_item_query_light = 0x7F040078;
	}

	public static final class id {

		public static final int AbilityPrompt = 0x7F050000;
		public static final int Advertise = 0x7F050001;

		public static final int All1 = 0x7F050002;
		public static final int All12 = 0x7F050003;
		public static final int All2 = 0x7F050004;
		public static final int ArrawConfig = 0x7F050005;

		public static final int Background = 0x7F050006;
		public static final int BackgroundPanel = 0x7F050007;
		public static final int BaiduDbName = 0x7F050008;
		public static final int BaiduDbSize = 0x7F050009;
		public static final int BookCaption = 0x7F05000A;
		public static final int BookCaption2 = 0x7F05000B;
		public static final int BookCategory = 0x7F05000C;

		public static final int Caption = 0x7F05000D;
		public static final int Category = 0x7F05000E;
		public static final int Category2 = 0x7F05000F;
		public static final int ConfigDBHelp = 0x7F050010;
		public static final int ConfirmButton = 0x7F050011;
		public static final int Content = 0x7F050012;

		public static final int DefaultButton = 0x7F050013;
		public static final int DisplayPage = 0x7F050014;
		public static final int DoorDecorate = 0x7F050015;
		public static final int DownloadHolder = 0x7F050016;
		public static final int DownloadNewDB = 0x7F050017;

		public static final int Example = 0x7F050018;
		public static final int Example2 = 0x7F050019;
		public static final int ExerciseAccuracy = 0x7F05001A;
		public static final int ExerciseAmount = 0x7F05001B;
		public static final int ExerciseDecorate = 0x7F05001C;
		public static final int ExerciseExplain = 0x7F05001D;
		public static final int ExerciseGroup = 0x7F05001E;
		public static final int ExerciseHardness = 0x7F05001F;
		public static final int ExerciseID = 0x7F050020;
		public static final int ExerciseInfo = 0x7F050021;
		public static final int ExerciseLastDate = 0x7F050022;
		public static final int ExerciseNext = 0x7F050023;
		public static final int ExercisePhoto = 0x7F050024;
		public static final int ExercisePlay = 0x7F050025;
		public static final int ExercisePrior = 0x7F050026;
		public static final int ExercisePrompt = 0x7F050027;
		public static final int ExerciseRadio1 = 0x7F050028;
		public static final int ExerciseRadio2 = 0x7F050029;
		public static final int ExerciseRadio3 = 0x7F05002A;
		public static final int ExerciseRadio4 = 0x7F05002B;
		public static final int ExerciseRadio5 = 0x7F05002C;
		public static final int ExerciseSubmit = 0x7F05002D;
		public static final int ExerciseTitle = 0x7F05002E;
		public static final int Explain = 0x7F05002F;
		public static final int Explain2 = 0x7F050030;

		public static final int FeedbackInfo = 0x7F050031;
		public static final int FilterPrompt = 0x7F050032;
		public static final int HandbookInfo = 0x7F050033;
		public static final int Holder1 = 0x7F050034;
		public static final int Holder2 = 0x7F050035;
		public static final int Infolayout = 0x7F050036;
		public static final int ItemCount = 0x7F050037;
		public static final int Label1 = 0x7F050038;
		public static final int Label2 = 0x7F050039;
		public static final int LapsedTime = 0x7F05003A;
		public static final int LeftBrace = 0x7F05003B;
		public static final int LeftBrace2 = 0x7F05003C;
		public static final int LinearDetail = 0x7F05003D;
		public static final int LinearLayout1 = 0x7F05003E;
		public static final int LinearLayoutSoundLength = 0x7F05003F;
		public static final int LinearWord = 0x7F050040;
		public static final int LinsenaName = 0x7F050041;
		public static final int LinsenaSymbol = 0x7F050042;
		public static final int LinsenaSymbol2 = 0x7F050043;

		public static final int ListeningDetailOperate = 0x7F050044;
		public static final int ListeningTitle = 0x7F050045;
		public static final int Meanning = 0x7F050046;
		public static final int MediaPrompt = 0x7F050047;
		public static final int MorePageLinearLayout_Filter = 0x7F050048;
		public static final int MorePageTableLayout_Client = 0x7F050049;
		public static final int MorePageTableLayout_Cycle = 0x7F05004A;
		public static final int MorePageTableLayout_Filter = 0x7F05004B;
		public static final int MorePageTableLayout_MyInfo = 0x7F05004C;
		public static final int MorePageTableLayout_MyOperate = 0x7F05004D;
		public static final int MorePageTableLayout_MySetup = 0x7F05004E;
		public static final int MusicCount = 0x7F05004F;
		public static final int MusicTitle = 0x7F050050;
		public static final int NewFilename = 0x7F050051;
		public static final int NewInfomation = 0x7F050052;
		public static final int NextButton = 0x7F050053;

		public static final int Operate1 = 0x7F050054;
		public static final int Operate12 = 0x7F050055;
		public static final int Operate2 = 0x7F050056;
		public static final int Operate3 = 0x7F050057;
		public static final int Operate5 = 0x7F050058;
		public static final int Operate7 = 0x7F050059;
		public static final int Operate9 = 0x7F05005A;
		public static final int OperateA = 0x7F05005B;
		public static final int OperateB = 0x7F05005C;
		public static final int OperateC = 0x7F05005D;
		public static final int OperateD = 0x7F05005E;
		public static final int OperateDecorate = 0x7F05005F;
		public static final int OperateRemark = 0x7F050060;
		public static final int OperateT = 0x7F050061;
		public static final int OperateY = 0x7F050062;
		public static final int OverButton = 0x7F050063;

		public static final int PageButton1 = 0x7F050064;
		public static final int PageDecorate = 0x7F050065;
		public static final int PageTextview1 = 0x7F050066;
		public static final int PageTextview10 = 0x7F050067;
		public static final int PageTextview11 = 0x7F050068;
		public static final int PageTextview12 = 0x7F050069;
		public static final int PageTextview13 = 0x7F05006A;
		public static final int PageTextview14 = 0x7F05006B;
		public static final int PageTextview15 = 0x7F05006C;
		public static final int PageTextview16 = 0x7F05006D;
		public static final int PageTextview17 = 0x7F05006E;
		public static final int PageTextview18 = 0x7F05006F;
		public static final int PageTextview19 = 0x7F050070;
		public static final int PageTextview2 = 0x7F050071;
		public static final int PageTextview21 = 0x7F050072;
		public static final int PageTextview22 = 0x7F050073;
		public static final int PageTextview3 = 0x7F050074;
		public static final int PageTextview4 = 0x7F050075;
		public static final int PageTextview5 = 0x7F050076;
		public static final int PageTextview6 = 0x7F050077;
		public static final int PageTextview7 = 0x7F050078;
		public static final int PageTextview8 = 0x7F050079;
		public static final int PageTextview9 = 0x7F05007A;
		public static final int PasswordLayoutH = 0x7F05007B;
		public static final int PasswordView = 0x7F05007C;
		public static final int Progress = 0x7F05007D;
		public static final int ProgressMusic = 0x7F05007E;
		public static final int Progresslocal = 0x7F05007F;
		public static final int Progresslocal2 = 0x7F050080;
		public static final int Pronounce = 0x7F050081;

		public static final int RadioButton0 = 0x7F050082;
		public static final int RadioButton1 = 0x7F050083;
		public static final int RadioButton2 = 0x7F050084;
		public static final int RadioButton3 = 0x7F050085;
		public static final int RadioButton4 = 0x7F050086;
		public static final int Recite = 0x7F050087;
		public static final int ReciteWord = 0x7F050088;
		public static final int ReciteWord2 = 0x7F050089;
		public static final int Relation = 0x7F05008A;
		public static final int Relation2 = 0x7F05008B;
		public static final int RelativeContent = 0x7F05008C;
		public static final int RightBrace = 0x7F05008D;
		public static final int RightBrace2 = 0x7F05008E;

		public static final int ScrollExplain = 0x7F05008F;
		public static final int SearchWordLeftBrace = 0x7F050090;
		public static final int SearchWordRightBrace = 0x7F050091;
		public static final int SearchWordWordSymbol = 0x7F050092;
		public static final int SearchWordspelling = 0x7F050093;
		public static final int Selected = 0x7F050094;
		public static final int SentenceBackGround = 0x7F050095;
		public static final int SentencePrompt = 0x7F050096;
		public static final int SettingLayout2 = 0x7F050097;
		public static final int SettingLayoutB = 0x7F050098;
		public static final int SettingLayoutH = 0x7F050099;
		public static final int SettingLayoutK = 0x7F05009A;
		public static final int SettingLayoutT = 0x7F05009B;
		public static final int SettingTxtT = 0x7F05009C;
		public static final int ShowWord = 0x7F05009D;
		public static final int SoundLength = 0x7F05009E;
		public static final int Spelling = 0x7F05009F;
		public static final int StudySentenceTitle = 0x7F0500A0;
		public static final int SwitchLoginType = 0x7F0500A1;

		public static final int TextViewBuyFluent = 0x7F0500A2;
		public static final int TimerSetting = 0x7F0500A3;
		public static final int TrialButton = 0x7F0500A4;
		public static final int UserPhone = 0x7F0500A5;

		public static final int VideoOption = 0x7F0500A6;

		public static final int Window = 0x7F0500A7;
		public static final int WordCaption = 0x7F0500A8;
		public static final int WordExplain = 0x7F0500A9;
		public static final int WordLayout = 0x7F0500AA;
		public static final int WordRelative = 0x7F0500AB;
		public static final int WordRelative2 = 0x7F0500AC;
		public static final int WordSymbol = 0x7F0500AD;
		public static final int WordSymbol2 = 0x7F0500AE;

		public static final int ZoneCodeLayoutH = 0x7F0500AF;
		public static final int ZoneCodeView = 0x7F0500B0;
		public static final int action_add_friend = 0x7F0500B1;
		public static final int action_feedback = 0x7F0500B2;
		public static final int action_feedback2 = 0x7F0500B3;
		public static final int action_group_chat = 0x7F0500B4;
		public static final int action_scan = 0x7F0500B5;
		public static final int action_settings = 0x7F0500B6;
		public static final int albumPhoto = 0x7F0500B7;
		public static final int background = 0x7F0500B8;
		public static final int backgroundExample = 0x7F0500B9;
		public static final int backgroundListening = 0x7F0500BA;
		public static final int backgroundListeningDetail = 0x7F0500BB;
		public static final int backgroundMp3 = 0x7F0500BC;
		public static final int backgroundTest = 0x7F0500BD;
		public static final int backward = 0x7F0500BE;
		public static final int btnBad = 0x7F0500BF;
		public static final int btnDetail = 0x7F0500C0;
		public static final int btnGood = 0x7F0500C1;
		public static final int btnKnowed = 0x7F0500C2;
		public static final int btnKnowedSentence = 0x7F0500C3;
		public static final int btnMode = 0x7F0500C4;
		public static final int btnNext = 0x7F0500C5;
		public static final int btnNextone = 0x7F0500C6;
		public static final int btnNextoneSentence = 0x7F0500C7;

		public static final int btnPlay = 0x7F0500C8;
		public static final int btnPlayNext = 0x7F0500C9;
		public static final int btnPlayOrPause = 0x7F0500CA;
		public static final int btnPlayPrior = 0x7F0500CB;

		public static final int btnPrevious = 0x7F0500CC;
		public static final int btnRecord = 0x7F0500CD;
		public static final int btnStartStop = 0x7F0500CE;
		public static final int btnTrans = 0x7F0500CF;
		public static final int btnTransSentence = 0x7F0500D0;
		public static final int buttonPanel = 0x7F0500D1;
		public static final int commonlayoutmain = 0x7F0500D2;
		public static final int commonlayoutsub = 0x7F0500D3;
		public static final int conditon1 = 0x7F0500D4;
		public static final int conditon2 = 0x7F0500D5;
		public static final int conditon3 = 0x7F0500D6;
		public static final int conditon4 = 0x7F0500D7;
		public static final int dbMaintainTitle = 0x7F0500D8;
		public static final int empty_cart_view = 0x7F0500D9;
		public static final int exit = 0x7F0500DA;
		public static final int feedback_title = 0x7F0500DB;
		public static final int filesize = 0x7F0500DC;
		public static final int floorNotation = 0x7F0500DD;
		public static final int forward = 0x7F0500DE;
		public static final int gridview = 0x7F0500DF;
		public static final int hardness = 0x7F0500E0;
		public static final int image = 0x7F0500E1;
		public static final int info = 0x7F0500E2;
		public static final int info2 = 0x7F0500E3;
		public static final int infoFling = 0x7F0500E4;
		public static final int infoLrc = 0x7F0500E5;
		public static final int infoPage = 0x7F0500E6;
		public static final int infoSentence = 0x7F0500E7;
		public static final int lastmodified = 0x7F0500E8;
		public static final int layoutCondition = 0x7F0500E9;
		public static final int layoutPlay = 0x7F0500EA;
		public static final int learn = 0x7F0500EB;
		public static final int left_btn = 0x7F0500EC;
		public static final int left_btn1 = 0x7F0500ED;
		public static final int left_btn_listening = 0x7F0500EE;
		public static final int left_txt = 0x7F0500EF;
		public static final int linsenaSearchword = 0x7F0500F0;
		public static final int listeningPrompt = 0x7F0500F1;
		public static final int llProgress = 0x7F0500F2;
		public static final int localDecorate = 0x7F0500F3;
		public static final int loginPanel = 0x7F0500F4;
		public static final int lvHelp = 0x7F0500F5;
		public static final int lvPerson = 0x7F0500F6;
		public static final int lvSongs = 0x7F0500F7;
		public static final int mContainer0Layout = 0x7F0500F8;
		public static final int mContainer1Layout = 0x7F0500F9;
		public static final int mContainer2Layout = 0x7F0500FA;
		public static final int mIcon0ImageView = 0x7F0500FB;
		public static final int mIcon1ImageView = 0x7F0500FC;
		public static final int mIcon2ImageView = 0x7F0500FD;
		public static final int mainfileSize = 0x7F0500FE;
		public static final int mode = 0x7F0500FF;
		public static final int more_page_row1 = 0x7F050100;
		public static final int more_page_row10 = 0x7F050101;
		public static final int more_page_row11 = 0x7F050102;
		public static final int more_page_row12 = 0x7F050103;
		public static final int more_page_row13 = 0x7F050104;
		public static final int more_page_row14 = 0x7F050105;
		public static final int more_page_row15 = 0x7F050106;
		public static final int more_page_row16 = 0x7F050107;
		public static final int more_page_row17 = 0x7F050108;
		public static final int more_page_row18 = 0x7F050109;
		public static final int more_page_row19 = 0x7F05010A;
		public static final int more_page_row2 = 0x7F05010B;
		public static final int more_page_row21 = 0x7F05010C;
		public static final int more_page_row22 = 0x7F05010D;
		public static final int more_page_row3 = 0x7F05010E;
		public static final int more_page_row4 = 0x7F05010F;
		public static final int more_page_row5 = 0x7F050110;
		public static final int more_page_row6 = 0x7F050111;
		public static final int more_page_row7 = 0x7F050112;
		public static final int more_page_row8 = 0x7F050113;
		public static final int more_page_row9 = 0x7F050114;

		public static final int pbDuration = 0x7F050115;
		public static final int pbDuration2 = 0x7F050116;

		public static final int picture = 0x7F050117;
		public static final int review = 0x7F050118;
		public static final int rf_web_query = 0x7F050119;
		public static final int rf_web_query_addnotes = 0x7F05011A;
		public static final int rf_web_query_content = 0x7F05011B;
		public static final int rf_web_query_rl = 0x7F05011C;

		public static final int rf_web_query_rl2 = 0x7F05011D;
		public static final int rf_web_query_title = 0x7F05011E;
		public static final int right_btn = 0x7F05011F;
		public static final int right_btn12 = 0x7F050120;
		public static final int right_btn2 = 0x7F050121;
		public static final int right_btn6 = 0x7F050122;
		public static final int right_btn7 = 0x7F050123;
		public static final int right_btn8 = 0x7F050124;
		public static final int right_btn_listening = 0x7F050125;
		public static final int right_txt = 0x7F050126;
		public static final int root = 0x7F050127;
		public static final int scrollView = 0x7F050128;
		public static final int scrollView12 = 0x7F050129;
		public static final int scrollView2 = 0x7F05012A;
		public static final int seek = 0x7F05012B;
		public static final int spelling = 0x7F05012C;
		public static final int spelling2 = 0x7F05012D;
		public static final int start = 0x7F05012E;
		public static final int studycount = 0x7F05012F;
		public static final int surfaceView = 0x7F050130;
		public static final int test = 0x7F050131;
		public static final int textview_goods = 0x7F050132;
		public static final int textview_help = 0x7F050133;
		public static final int textview_home = 0x7F050134;
		public static final int title = 0x7F050135;
		public static final int title1 = 0x7F050136;
		public static final int title12 = 0x7F050137;
		public static final int title2 = 0x7F050138;
		public static final int title3 = 0x7F050139;
		public static final int title6 = 0x7F05013A;
		public static final int title7 = 0x7F05013B;
		public static final int title9 = 0x7F05013C;
		public static final int totalTime = 0x7F05013D;
		public static final int tvAnswer = 0x7F05013E;
		public static final int tvCurrentMusic = 0x7F05013F;
		public static final int tvDecorate = 0x7F050140;
		public static final int tvDuration = 0x7F050141;
		public static final int tvFileName1 = 0x7F050142;
		public static final int tvLyric = 0x7F050143;
		public static final int tvPageInfo = 0x7F050144;
		public static final int tvSentence = 0x7F050145;
		public static final int tvSequence = 0x7F050146;
		public static final int tvText = 0x7F050147;
		public static final int tvTimeElapsed = 0x7F050148;
		public static final int tvTitle = 0x7F050149;
		public static final int tvTranslaion = 0x7F05014A;
		public static final int tv_PayResultConfirm = 0x7F05014B;
		public static final int tv_PayResultInfo = 0x7F05014C;

		public static final int userAccountID = 0x7F05014D;
		public static final int userPassWord = 0x7F05014E;
		public static final int usernameView = 0x7F05014F;
		public static final int usernameView2 = 0x7F050150;
		public static final int viewPager = 0x7F050151;
		
	}

	public static final class layout {
		public static final int activity_main = 0x7F060000;
		public static final int background = 0x7F060001;
		public static final int baidudb_item = 0x7F060002;
		public static final int blank = 0x7F060003;
		public static final int book_category = 0x7F060004;
		public static final int buyfluent = 0x7F060005;
		public static final int category = 0x7F060006;
		public static final int center = 0x7F060007;
		public static final int change_password = 0x7F060008;
		public static final int clouddir2 = 0x7F060009;
		public static final int cloudmusic = 0x7F06000A;
		public static final int commonitem = 0x7F06000B;
		public static final int detail_layout = 0x7F06000C;
		public static final int dialog = 0x7F06000D;
		public static final int example_item = 0x7F06000E;
		public static final int exercise = 0x7F06000F;
		public static final int exercise_list_item = 0x7F060010;
		public static final int feedback = 0x7F060011;
		public static final int feedback_item = 0x7F060012;
		public static final int linsenakey = 0x7F060013;
		public static final int localdb = 0x7F060014;
		public static final int localdb_item = 0x7F060015;
		public static final int login = 0x7F060016;
		public static final int main = 0x7F060017;
		public static final int maindoor = 0x7F060018;
		public static final int mediaplayer = 0x7F060019;
		public static final int message_item = 0x7F06001A;
		public static final int page2 = 0x7F06001B;
		public static final int page3 = 0x7F06001C;
		public static final int pageview = 0x7F06001D;
		public static final int pay_result = 0x7F06001E;
		public static final int picture_item = 0x7F06001F;
		public static final int privacy_layout = 0x7F060020;
		public static final int recite = 0x7F060021;
		public static final int recite_setting = 0x7F060022;
		public static final int register = 0x7F060023;
		public static final int searchcontent = 0x7F060024;
		public static final int searchoneword = 0x7F060025;
		public static final int searchword = 0x7F060026;
		public static final int sentence_item = 0x7F060027;
		public static final int sentence_setting = 0x7F060028;
		public static final int sentence_speaking = 0x7F060029;
		public static final int sharefriend = 0x7F06002A;
		public static final int showsearchword = 0x7F06002B;
		public static final int statistics = 0x7F06002C;
		public static final int studysentence = 0x7F06002D;
		public static final int studyword = 0x7F06002E;
		public static final int test = 0x7F06002F;
		public static final int vedio1 = 0x7F060030;
		public static final int word_relative = 0x7F060031;
		public static final int wordexample = 0x7F060032;
	}

	public static final class menu {
		public static final int main = 0x7F070000;
		public static final int main1 = 0x7F070001;
	}

	public static final class raw {
		public static final int abolish = 0x7F080000;
		public static final int cet4 = 0x7F080001;
		public static final int exercise = 0x7F080002;
		public static final int linsena1 = 0x7F080003;
		public static final int privacy = 0x7F080004;
		public static final int reading = 0x7F080005;
		public static final int sentence = 0x7F080006;
		public static final int syn = 0x7F080007;
		public static final int test = 0x7F080008;
	}

	public static final class string {
		public static final int FeedbackContent = 0x7F090000;
		public static final int FeedbackTitle = 0x7F090001;
		public static final int Location = 0x7F090002;
		public static final int SoundPath = 0x7F090003;
		
		public static final int abs = 0x7F090004;
		public static final int app_name = 0x7F090005;
		public static final int errcode_cancel = 0x7F090006;
		public static final int errcode_deny = 0x7F090007;
		public static final int errcode_success = 0x7F090008;
		public static final int errcode_unknown = 0x7F090009;
		public static final int errcode_unsupported = 0x7F09000A;
		public static final int hello = 0x7F09000B;
		public static final int learn = 0x7F09000C;
		public static final int review = 0x7F09000D;
		public static final int test = 0x7F09000E;
		public static final int words = 0x7F09000F;
	}

	public static final class style {
		public static final int AnimBottom = 0x7F0A0000;
		public static final int AnimFade = 0x7F0A0001;
		public static final int AnimHead = 0x7F0A0002;
		public static final int AnimTop = 0x7F0A0003;
		public static final int AnimTop2 = 0x7F0A0004;
		public static final int Anim_style = 0x7F0A0005;
		public static final int Anim_style2 = 0x7F0A0006;
		public static final int Anim_style_title = 0x7F0A0007;
		public static final int AppTheme = 0x7F0A0008;
		public static final int CustomWindowTitleBackground = 0x7F0A0009;
		public static final int HeadScale = 0x7F0A000A;
		public static final int LinsenaStyle = 0x7F0A000B;
		public static final int MyDialogStyle = 0x7F0A000C;
		public static final int MyDialogStyleBottom = 0x7F0A000D;
		public static final int MyDialogStyleTop = 0x7F0A000E;
		public static final int MyListViewStyle = 0x7F0A000F;
		public static final int MyPopupMenu = 0x7F0A0010;
		public static final int MyProgressBar = 0x7F0A0011;
		public static final int MyTextAppearance = 0x7F0A0012;
		public static final int Translucent = 0x7F0A0013;
		public static final int chat_content_date_style = 0x7F0A0014;
		public static final int chat_text_date_style = 0x7F0A0015;
		public static final int chat_text_name_style = 0x7F0A0016;
	}

	public static final class styleable {
		public static final int[] CircleImageView = { 0x7F020000, 0x7F020001,
				0x7F020002, 0x7F020003 };

		public static final int CircleImageView_civ_border_color = 0;

		public static final int CircleImageView_civ_border_overlay = 1;

		public static final int CircleImageView_civ_border_width = 2;
		public static final int CircleImageView_civ_circle_background_color = 3;
		public static final int[] CustomAudioIcon = { 0x7F020004, 0x7F020005 };
		public static final int CustomAudioIcon_color = 0;
		public static final int CustomAudioIcon_type = 1;
	}

}
