package com.welvetra.wispiapp.style;

public final class R {
    public static final class style {
        public static final int ActionBarActivityTheme = 2131820544;
        public static final int AlertDialog_AppCompat = 2131820545;
        public static final int AlertDialog_AppCompat_Light = 2131820546;
        public static final int AlertDialogButtonStyle = 2131820547;
        public static final int Animation_AppCompat_Dialog = 2131820548;
        public static final int Animation_AppCompat_DropDownUp = 2131820549;
        public static final int Animation_AppCompat_Tooltip = 2131820550;
        public static final int Animation_Design_BottomSheetDialog = 2131820551;
        public static final int AppCompatAlertDialogStyle = 2131820552;
        public static final int AppNewAlertDialogStyle = 2131820553;
        public static final int AppNewAlertDialogTitleStyle = 2131820554;
        public static final int AppTabTextAppearance = 2131820555;
        public static final int AppTabTextAppearance_Store = 2131820556;
        public static final int AppTabTextAppearance_FindFriends = 2131820557;
        public static final int AppTheme = 2131820558;
        public static final int AppTheme_InvisibleTitle = 2131820559;
        public static final int AppTheme_NoActionBar = 2131820560;
        public static final int AppTheme_Swipable_NoActionBar = 2131820561;
        public static final int AppTheme_Translucent = 2131820562;
        public static final int AttachmentsPanel = 2131820563;
        public static final int AttachmentsPanelButtonText = 2131820564;
        public static final int Base_AlertDialog_AppCompat = 2131820565;
        public static final int Base_AlertDialog_AppCompat_Light = 2131820566;
        public static final int Base_Animation_AppCompat_Dialog = 2131820567;
        public static final int Base_Animation_AppCompat_DropDownUp = 2131820568;
        public static final int Base_Animation_AppCompat_Tooltip = 2131820569;
        public static final int Base_CardView = 2131820570;
        public static final int Base_DialogWindowTitle_AppCompat = 2131820571;
        public static final int Base_DialogWindowTitleBackground_AppCompat = 2131820572;
        public static final int Base_TextAppearance_AppCompat = 2131820573;
        public static final int Base_TextAppearance_AppCompat_Body1 = 2131820574;
        public static final int Base_TextAppearance_AppCompat_Body2 = 2131820575;
        public static final int Base_TextAppearance_AppCompat_Button = 2131820576;
        public static final int Base_TextAppearance_AppCompat_Caption = 2131820577;
        public static final int Base_TextAppearance_AppCompat_Display1 = 2131820578;
        public static final int Base_TextAppearance_AppCompat_Display2 = 2131820579;
        public static final int Base_TextAppearance_AppCompat_Display3 = 2131820580;
        public static final int Base_TextAppearance_AppCompat_Display4 = 2131820581;
        public static final int Base_TextAppearance_AppCompat_Headline = 2131820582;
        public static final int Base_TextAppearance_AppCompat_Inverse = 2131820583;
        public static final int Base_TextAppearance_AppCompat_Large = 2131820584;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131820585;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131820586;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131820587;
        public static final int Base_TextAppearance_AppCompat_Medium = 2131820588;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131820589;
        public static final int Base_TextAppearance_AppCompat_Menu = 2131820590;
        public static final int Base_TextAppearance_AppCompat_SearchResult = 2131820591;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131820592;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131820593;
        public static final int Base_TextAppearance_AppCompat_Small = 2131820594;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131820595;
        public static final int Base_TextAppearance_AppCompat_Subhead = 2131820596;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131820597;
        public static final int Base_TextAppearance_AppCompat_Title = 2131820598;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131820599;
        public static final int Base_TextAppearance_AppCompat_Tooltip = 2131820600;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131820601;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131820602;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131820603;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131820604;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131820605;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131820606;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131820607;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131820608;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131820609;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131820610;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131820611;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131820612;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131820613;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131820614;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131820615;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131820616;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131820617;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131820618;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131820619;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131820620;
        public static final int Base_Theme_AppCompat = 2131820621;
        public static final int Base_Theme_AppCompat_CompactMenu = 2131820622;
        public static final int Base_Theme_AppCompat_Dialog = 2131820623;
        public static final int Base_Theme_AppCompat_Dialog_Alert = 2131820624;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131820625;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131820626;
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131820627;
        public static final int Base_Theme_AppCompat_Light = 2131820628;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131820629;
        public static final int Base_Theme_AppCompat_Light_Dialog = 2131820630;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131820631;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131820632;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131820633;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131820634;
        public static final int Base_ThemeOverlay_AppCompat = 2131820635;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131820636;
        public static final int Base_ThemeOverlay_AppCompat_Dark = 2131820637;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131820638;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131820639;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131820640;
        public static final int Base_ThemeOverlay_AppCompat_Light = 2131820641;
        public static final int Base_V14_Widget_Design_AppBarLayout = 2131820642;
        public static final int Base_V21_Theme_AppCompat = 2131820643;
        public static final int Base_V21_Theme_AppCompat_Dialog = 2131820644;
        public static final int Base_V21_Theme_AppCompat_Light = 2131820645;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131820646;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131820647;
        public static final int Base_V21_Widget_Design_AppBarLayout = 2131820648;
        public static final int Base_V22_Theme_AppCompat = 2131820649;
        public static final int Base_V22_Theme_AppCompat_Light = 2131820650;
        public static final int Base_V23_Theme_AppCompat = 2131820651;
        public static final int Base_V23_Theme_AppCompat_Light = 2131820652;
        public static final int Base_V26_Theme_AppCompat = 2131820653;
        public static final int Base_V26_Theme_AppCompat_Light = 2131820654;
        public static final int Base_V26_Widget_AppCompat_Toolbar = 2131820655;
        public static final int Base_V26_Widget_Design_AppBarLayout = 2131820656;
        public static final int Base_V7_Theme_AppCompat = 2131820657;
        public static final int Base_V7_Theme_AppCompat_Dialog = 2131820658;
        public static final int Base_V7_Theme_AppCompat_Light = 2131820659;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131820660;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131820661;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131820662;
        public static final int Base_V7_Widget_AppCompat_EditText = 2131820663;
        public static final int Base_V7_Widget_AppCompat_Toolbar = 2131820664;
        public static final int Base_Widget_AppCompat_ActionBar = 2131820665;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131820666;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131820667;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131820668;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131820669;
        public static final int Base_Widget_AppCompat_ActionButton = 2131820670;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131820671;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131820672;
        public static final int Base_Widget_AppCompat_ActionMode = 2131820673;
        public static final int Base_Widget_AppCompat_ActivityChooserView = 2131820674;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131820675;
        public static final int Base_Widget_AppCompat_Button = 2131820676;
        public static final int Base_Widget_AppCompat_Button_Borderless = 2131820677;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131820678;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131820679;
        public static final int Base_Widget_AppCompat_Button_Colored = 2131820680;
        public static final int Base_Widget_AppCompat_Button_Small = 2131820681;
        public static final int Base_Widget_AppCompat_ButtonBar = 2131820682;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131820683;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131820684;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131820685;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131820686;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131820687;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131820688;
        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131820689;
        public static final int Base_Widget_AppCompat_EditText = 2131820690;
        public static final int Base_Widget_AppCompat_ImageButton = 2131820691;
        public static final int Base_Widget_AppCompat_Light_ActionBar = 2131820692;
        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131820693;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131820694;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131820695;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131820696;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131820697;
        public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131820698;
        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131820699;
        public static final int Base_Widget_AppCompat_ListMenuView = 2131820700;
        public static final int Base_Widget_AppCompat_ListPopupWindow = 2131820701;
        public static final int Base_Widget_AppCompat_ListView = 2131820702;
        public static final int Base_Widget_AppCompat_ListView_DropDown = 2131820703;
        public static final int Base_Widget_AppCompat_ListView_Menu = 2131820704;
        public static final int Base_Widget_AppCompat_PopupMenu = 2131820705;
        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131820706;
        public static final int Base_Widget_AppCompat_PopupWindow = 2131820707;
        public static final int Base_Widget_AppCompat_ProgressBar = 2131820708;
        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131820709;
        public static final int Base_Widget_AppCompat_RatingBar = 2131820710;
        public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131820711;
        public static final int Base_Widget_AppCompat_RatingBar_Small = 2131820712;
        public static final int Base_Widget_AppCompat_SearchView = 2131820713;
        public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131820714;
        public static final int Base_Widget_AppCompat_SeekBar = 2131820715;
        public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131820716;
        public static final int Base_Widget_AppCompat_Spinner = 2131820717;
        public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131820718;
        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131820719;
        public static final int Base_Widget_AppCompat_Toolbar = 2131820720;
        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131820721;
        public static final int Base_Widget_Design_AppBarLayout = 2131820722;
        public static final int Base_Widget_Design_TabLayout = 2131820723;
        public static final int BaseChatListText = 2131820724;
        public static final int BaseContactListItemText = 2131820725;
        public static final int BaseElevationButton = 2131820726;
        public static final int BaseIncallCheckboxButton = 2131820727;
        public static final int BaseMediaPlayerSearchView = 2131820728;
        public static final int BlueActionBar = 2131820729;
        public static final int BlueRadioButton = 2131820730;
        public static final int BrandedCheckBox = 2131820731;
        public static final int ButtonStyle = 2131820732;
        public static final int CallHistoryEmptyMessageDescription = 2131820733;
        public static final int CallHistoryEmptyMessageTitle = 2131820734;
        public static final int CallHistoryItemDate = 2131820735;
        public static final int CallHistoryItemName = 2131820736;
        public static final int CallLogTabLayoutBadge = 2131820737;
        public static final int CardView = 2131820738;
        public static final int CardView_Dark = 2131820739;
        public static final int CardView_Light = 2131820740;
        public static final int Channel_CropProfileActivity_Toolbar_Theme = 2131820741;
        public static final int ChatListDateText = 2131820742;
        public static final int ChatListRoomText = 2131820743;
        public static final int ChatListUnreadText = 2131820744;
        public static final int ChatUnreadCountText = 2131820745;
        public static final int ContactList = 2131820746;
        public static final int ContactListHeaderOptionsText = 2131820747;
        public static final int ContactListNameText = 2131820748;
        public static final int ContactListNumberText = 2131820749;
        public static final int ContactListSectionHeaderLine = 2131820750;
        public static final int ContactListSectionHeaderText = 2131820751;
        public static final int ContactListStatusText = 2131820752;
        public static final int CounterStyle = 2131820753;
        public static final int CustomActionButtonStyle = 2131820754;
        public static final int CustomDialog = 2131820755;
        public static final int CustomDialog_BlockUser_CheckBox = 2131820756;
        public static final int DefaultContactListNameText = 2131820757;
        public static final int DefaultContactListNumberText = 2131820758;
        public static final int DropDownListView_Style = 2131820759;
        public static final int EditTextGrayUnderline = 2131820760;
        public static final int EditTextNew = 2131820761;
        public static final int ElevationButton = 2131820762;
        public static final int ElevationButtonGrey = 2131820763;
        public static final int EndCallDialogTotalBalanceTextView = 2131820764;
        public static final int ExoMediaButton = 2131820765;
        public static final int ExoMediaButton_FastForward = 2131820766;
        public static final int ExoMediaButton_Next = 2131820767;
        public static final int ExoMediaButton_Pause = 2131820768;
        public static final int ExoMediaButton_Play = 2131820769;
        public static final int ExoMediaButton_Previous = 2131820770;
        public static final int ExoMediaButton_Rewind = 2131820771;
        public static final int ExoMediaButton_Shuffle = 2131820772;
        public static final int FindFriendsSettingsSubtitle = 2131820773;
        public static final int FindFriendsSettingsTitle = 2131820774;
        public static final int IncallCheckboxButton = 2131820775;
        public static final int InputImageButton = 2131820776;
        public static final int InputRatesText = 2131820777;
        public static final int InputWidgetButton = 2131820778;
        public static final int InputWidgetButtonWrapper = 2131820779;
        public static final int KeyPadBottomBaseText = 2131820780;
        public static final int KeyPadBottomText = 2131820781;
        public static final int KeyPadInCallBottomText = 2131820782;
        public static final int KeyPadInCallTopText = 2131820783;
        public static final int KeyPadItem = 2131820784;
        public static final int KeyPadTopBaseText = 2131820785;
        public static final int KeyPadTopText = 2131820786;
        public static final int ListSectionLetterStyle = 2131820787;
        public static final int MainTheme = 2131820788;
        public static final int MediaActivityActionBarStyle = 2131820789;
        public static final int MediaActivityActionBarStyle_Semitransparent = 2131820790;
        public static final int MediaPlayerPopupMenu = 2131820791;
        public static final int MediaPlayerSearchView = 2131820792;
        public static final int MediaPlayerStyle = 2131820793;
        public static final int MediaPlayerStyle_AdapterButton = 2131820794;
        public static final int MediaPlayerStyle_CollapsedView = 2131820795;
        public static final int MediaPlayerStyle_ControlButton = 2131820796;
        public static final int MediaPlayerStyle_ControlButton_Secondary = 2131820797;
        public static final int MediaPlayerStyle_ExpandedView_TextStyle = 2131820798;
        public static final int MediaPlayerStyle_ExpandedView_TextStyle_Duration = 2131820799;
        public static final int MediaPlayerStyle_ExpandedView_TextStyle_Subtitle = 2131820800;
        public static final int MediaPlayerStyle_ShuffleModeSelectMenu = 2131820801;
        public static final int MediaPlayerStyle_TextStyle = 2131820802;
        public static final int MenuTextStyle = 2131820803;
        public static final int MusicFileBubbleStyle = 2131820804;
        public static final int MusicFileBubbleStyle_Subtitle = 2131820805;
        public static final int MusicListHintDivider = 2131820806;
        public static final int MusicListHintText = 2131820807;
        public static final int MusicListItemProgress = 2131820808;
        public static final int MusicListItemSendButton = 2131820809;
        public static final int MusicListItemSongAuthor = 2131820810;
        public static final int MusicListItemSongName = 2131820811;
        public static final int MyApp_ActionBarTheme = 2131820812;
        public static final int MyCollectionOkButton = 2131820813;
        public static final int MyDatePickerDialogTheme = 2131820814;
        public static final int NavigationViewHeaderTextStyle = 2131820815;
        public static final int OverflowMenu = 2131820816;
        public static final int Platform_AppCompat = 2131820817;
        public static final int Platform_AppCompat_Light = 2131820818;
        public static final int Platform_ThemeOverlay_AppCompat = 2131820819;
        public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131820820;
        public static final int Platform_ThemeOverlay_AppCompat_Light = 2131820821;
        public static final int Platform_V21_AppCompat = 2131820822;
        public static final int Platform_V21_AppCompat_Light = 2131820823;
        public static final int Platform_V25_AppCompat = 2131820824;
        public static final int Platform_V25_AppCompat_Light = 2131820825;
        public static final int Platform_Widget_AppCompat_Spinner = 2131820826;
        public static final int PlayerControlButtonStyle = 2131820827;
        public static final int PlayerTextStyle = 2131820828;
        public static final int PopupMenu = 2131820829;
        public static final int PreviewButtonsStyle = 2131820830;
        public static final int ProfileItem = 2131820831;
        public static final int ProfileItemDivider = 2131820832;
        public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131820833;
        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131820834;
        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131820835;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131820836;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131820837;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131820838;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131820839;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131820840;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131820841;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131820842;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131820843;
        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131820844;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131820845;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131820846;
        public static final int SearchResultEmptyMessage = 2131820847;
        public static final int SecondaryChatListMsgTypeText = 2131820848;
        public static final int SecondaryChatListSenderText = 2131820849;
        public static final int SecondaryChatListText = 2131820850;
        public static final int SendGiftContactList = 2131820851;
        public static final int SfxButtonStyle = 2131820852;
        public static final int SideMenuTheme = 2131820853;
        public static final int SplashTheme = 2131820854;
        public static final int StartChattingButton = 2131820855;
        public static final int StoreDownloadButton = 2131820856;
        public static final int StoreDownloadedButton = 2131820857;
        public static final int StoreGiftButton = 2131820858;
        public static final int StorePurchaseButton = 2131820859;
        public static final int StoreRatesButton = 2131820860;
        public static final int SwitchCompat = 2131820861;
        public static final int TextAppearance_AppCompat = 2131820862;
        public static final int TextAppearance_AppCompat_Body1 = 2131820863;
        public static final int TextAppearance_AppCompat_Body2 = 2131820864;
        public static final int TextAppearance_AppCompat_Button = 2131820865;
        public static final int TextAppearance_AppCompat_Caption = 2131820866;
        public static final int TextAppearance_AppCompat_Display1 = 2131820867;
        public static final int TextAppearance_AppCompat_Display2 = 2131820868;
        public static final int TextAppearance_AppCompat_Display3 = 2131820869;
        public static final int TextAppearance_AppCompat_Display4 = 2131820870;
        public static final int TextAppearance_AppCompat_Headline = 2131820871;
        public static final int TextAppearance_AppCompat_Inverse = 2131820872;
        public static final int TextAppearance_AppCompat_Large = 2131820873;
        public static final int TextAppearance_AppCompat_Large_Inverse = 2131820874;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131820875;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131820876;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131820877;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131820878;
        public static final int TextAppearance_AppCompat_Medium = 2131820879;
        public static final int TextAppearance_AppCompat_Medium_Inverse = 2131820880;
        public static final int TextAppearance_AppCompat_Menu = 2131820881;
        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131820882;
        public static final int TextAppearance_AppCompat_SearchResult_Title = 2131820883;
        public static final int TextAppearance_AppCompat_Small = 2131820884;
        public static final int TextAppearance_AppCompat_Small_Inverse = 2131820885;
        public static final int TextAppearance_AppCompat_Subhead = 2131820886;
        public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131820887;
        public static final int TextAppearance_AppCompat_Title = 2131820888;
        public static final int TextAppearance_AppCompat_Title_Inverse = 2131820889;
        public static final int TextAppearance_AppCompat_Tooltip = 2131820890;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131820891;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131820892;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131820893;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131820894;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131820895;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131820896;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131820897;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131820898;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131820899;
        public static final int TextAppearance_AppCompat_Widget_Button = 2131820900;
        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131820901;
        public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131820902;
        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131820903;
        public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131820904;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131820905;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131820906;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131820907;
        public static final int TextAppearance_AppCompat_Widget_Switch = 2131820908;
        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131820909;
        public static final int TextAppearance_Compat_Notification = 2131820910;
        public static final int TextAppearance_Compat_Notification_Info = 2131820911;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820912;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820913;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820914;
        public static final int TextAppearance_Compat_Notification_Media = 2131820915;
        public static final int TextAppearance_Compat_Notification_Time = 2131820916;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820917;
        public static final int TextAppearance_Compat_Notification_Title = 2131820918;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820919;
        public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 2131820920;
        public static final int TextAppearance_Design_Counter = 2131820921;
        public static final int TextAppearance_Design_Counter_Overflow = 2131820922;
        public static final int TextAppearance_Design_Error = 2131820923;
        public static final int TextAppearance_Design_Hint = 2131820924;
        public static final int TextAppearance_Design_Snackbar_Message = 2131820925;
        public static final int TextAppearance_Design_Tab = 2131820926;
        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131820927;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131820928;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131820929;
        public static final int TextInputLayoutCounter = 2131820930;
        public static final int TextInputLayoutRedError = 2131820931;
        public static final int TextLocationCaption = 2131820932;
        public static final int Theme_AppCompat = 2131820933;
        public static final int Theme_AppCompat_CompactMenu = 2131820934;
        public static final int Theme_AppCompat_DayNight = 2131820935;
        public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131820936;
        public static final int Theme_AppCompat_DayNight_Dialog = 2131820937;
        public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131820938;
        public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131820939;
        public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131820940;
        public static final int Theme_AppCompat_DayNight_NoActionBar = 2131820941;
        public static final int Theme_AppCompat_Dialog = 2131820942;
        public static final int Theme_AppCompat_Dialog_Alert = 2131820943;
        public static final int Theme_AppCompat_Dialog_MinWidth = 2131820944;
        public static final int Theme_AppCompat_DialogWhenLarge = 2131820945;
        public static final int Theme_AppCompat_Light = 2131820946;
        public static final int Theme_AppCompat_Light_DarkActionBar = 2131820947;
        public static final int Theme_AppCompat_Light_Dialog = 2131820948;
        public static final int Theme_AppCompat_Light_Dialog_Alert = 2131820949;
        public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131820950;
        public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131820951;
        public static final int Theme_AppCompat_Light_NoActionBar = 2131820952;
        public static final int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131820953;
        public static final int Theme_AppCompat_NoActionBar = 2131820954;
        public static final int Theme_CustomDialog = 2131820955;
        public static final int Theme_Design = 2131820956;
        public static final int Theme_Design_BottomSheetDialog = 2131820957;
        public static final int Theme_Design_Light = 2131820958;
        public static final int Theme_Design_Light_BottomSheetDialog = 2131820959;
        public static final int Theme_Design_Light_NoActionBar = 2131820960;
        public static final int Theme_Design_NoActionBar = 2131820961;
        public static final int Theme_Styled_NoActionBar = 2131820962;
        public static final int ThemeOverlay_AppCompat = 2131820963;
        public static final int ThemeOverlay_AppCompat_ActionBar = 2131820964;
        public static final int ThemeOverlay_AppCompat_Dark = 2131820965;
        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131820966;
        public static final int ThemeOverlay_AppCompat_Dialog = 2131820967;
        public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131820968;
        public static final int ThemeOverlay_AppCompat_Light = 2131820969;
        public static final int TightNavigationIcon = 2131820970;
        public static final int VideoListDetailsSendButton = 2131820971;
        public static final int VideoListDetailsWatchButton = 2131820972;
        public static final int WebVideoDetailsTitle = 2131820973;
        public static final int WebVideoList = 2131820974;
        public static final int WebVideoListTitle = 2131820975;
        public static final int WebVideoListVideoDuration = 2131820976;
        public static final int WebVideoListViewsCount = 2131820977;
        public static final int Widget_ActionBar = 2131820978;
        public static final int Widget_AppCompat_ActionBar = 2131820979;
        public static final int Widget_AppCompat_ActionBar_Solid = 2131820980;
        public static final int Widget_AppCompat_ActionBar_TabBar = 2131820981;
        public static final int Widget_AppCompat_ActionBar_TabText = 2131820982;
        public static final int Widget_AppCompat_ActionBar_TabView = 2131820983;
        public static final int Widget_AppCompat_ActionButton = 2131820984;
        public static final int Widget_AppCompat_ActionButton_CloseMode = 2131820985;
        public static final int Widget_AppCompat_ActionButton_Overflow = 2131820986;
        public static final int Widget_AppCompat_ActionMode = 2131820987;
        public static final int Widget_AppCompat_ActivityChooserView = 2131820988;
        public static final int Widget_AppCompat_AutoCompleteTextView = 2131820989;
        public static final int Widget_AppCompat_Button = 2131820990;
        public static final int Widget_AppCompat_Button_Borderless = 2131820991;
        public static final int Widget_AppCompat_Button_Borderless_Colored = 2131820992;
        public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131820993;
        public static final int Widget_AppCompat_Button_Colored = 2131820994;
        public static final int Widget_AppCompat_Button_Small = 2131820995;
        public static final int Widget_AppCompat_ButtonBar = 2131820996;
        public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131820997;
        public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131820998;
        public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131820999;
        public static final int Widget_AppCompat_CompoundButton_Switch = 2131821000;
        public static final int Widget_AppCompat_DrawerArrowToggle = 2131821001;
        public static final int Widget_AppCompat_DropDownItem_Spinner = 2131821002;
        public static final int Widget_AppCompat_EditText = 2131821003;
        public static final int Widget_AppCompat_ImageButton = 2131821004;
        public static final int Widget_AppCompat_Light_ActionBar = 2131821005;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131821006;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131821007;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131821008;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131821009;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131821010;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131821011;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131821012;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131821013;
        public static final int Widget_AppCompat_Light_ActionButton = 2131821014;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131821015;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131821016;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131821017;
        public static final int Widget_AppCompat_Light_ActivityChooserView = 2131821018;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131821019;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131821020;
        public static final int Widget_AppCompat_Light_ListPopupWindow = 2131821021;
        public static final int Widget_AppCompat_Light_ListView_DropDown = 2131821022;
        public static final int Widget_AppCompat_Light_PopupMenu = 2131821023;
        public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131821024;
        public static final int Widget_AppCompat_Light_SearchView = 2131821025;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131821026;
        public static final int Widget_AppCompat_ListMenuView = 2131821027;
        public static final int Widget_AppCompat_ListPopupWindow = 2131821028;
        public static final int Widget_AppCompat_ListView = 2131821029;
        public static final int Widget_AppCompat_ListView_DropDown = 2131821030;
        public static final int Widget_AppCompat_ListView_Menu = 2131821031;
        public static final int Widget_AppCompat_PopupMenu = 2131821032;
        public static final int Widget_AppCompat_PopupMenu_Overflow = 2131821033;
        public static final int Widget_AppCompat_PopupWindow = 2131821034;
        public static final int Widget_AppCompat_ProgressBar = 2131821035;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131821036;
        public static final int Widget_AppCompat_RatingBar = 2131821037;
        public static final int Widget_AppCompat_RatingBar_Indicator = 2131821038;
        public static final int Widget_AppCompat_RatingBar_Small = 2131821039;
        public static final int Widget_AppCompat_SearchView = 2131821040;
        public static final int Widget_AppCompat_SearchView_ActionBar = 2131821041;
        public static final int Widget_AppCompat_SeekBar = 2131821042;
        public static final int Widget_AppCompat_SeekBar_Discrete = 2131821043;
        public static final int Widget_AppCompat_Spinner = 2131821044;
        public static final int Widget_AppCompat_Spinner_DropDown = 2131821045;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131821046;
        public static final int Widget_AppCompat_Spinner_Underlined = 2131821047;
        public static final int Widget_AppCompat_TextView_SpinnerItem = 2131821048;
        public static final int Widget_AppCompat_Toolbar = 2131821049;
        public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131821050;
        public static final int Widget_Compat_NotificationActionContainer = 2131821051;
        public static final int Widget_Compat_NotificationActionText = 2131821052;
        public static final int Widget_Design_AppBarLayout = 2131821053;
        public static final int Widget_Design_BottomNavigationView = 2131821054;
        public static final int Widget_Design_BottomSheet_Modal = 2131821055;
        public static final int Widget_Design_CollapsingToolbar = 2131821056;
        public static final int Widget_Design_CoordinatorLayout = 2131821057;
        public static final int Widget_Design_FloatingActionButton = 2131821058;
        public static final int Widget_Design_NavigationView = 2131821059;
        public static final int Widget_Design_ScrimInsetsFrameLayout = 2131821060;
        public static final int Widget_Design_Snackbar = 2131821061;
        public static final int Widget_Design_TabLayout = 2131821062;
        public static final int Widget_Design_TextInputLayout = 2131821063;
        public static final int Widget_Styled_ActionBar = 2131821064;
        public static final int Widget_Styled_ActionBar_SubTitle = 2131821065;
        public static final int Widget_Styled_ActionBar_Title = 2131821066;
        public static final int Widget_Styled_ActionMode = 2131821067;
        public static final int Widget_Styled_AddContactCallBar = 2131821068;
        public static final int Widget_Styled_AppTabLayout = 2131821069;
        public static final int Widget_Styled_AppTabLayout_FindFriends = 2131821070;
        public static final int Widget_Styled_AppTabLayout_Store = 2131821071;
        public static final int Widget_Styled_KeyPadBar = 2131821072;
        public static final int Widget_Styled_KeyPadBar_Theme = 2131821073;
        public static final int Widget_Styled_NewActionBar = 2131821074;
        public static final int Widget_Styled_NewActionBar_PopupOverlay = 2131821075;
        public static final int Widget_Styled_NewActionBar_Subtitle_TextAppearance = 2131821076;
        public static final int Widget_Styled_NewActionBar_Theme = 2131821077;
        public static final int Widget_Styled_NewActionBar_Theme_Tight = 2131821078;
        public static final int Widget_Styled_NewActionBar_Title_TextAppearance = 2131821079;
        public static final int Widget_Styled_NewActionBar_Title_TextAppearance_Large = 2131821080;
        public static final int Widget_Styled_NewActionMode = 2131821081;
        public static final int Widget_Styled_SearchView = 2131821082;
        public static final int Widget_Support_CoordinatorLayout = 2131821083;
        public static final int Widget_Toolbar = 2131821084;
        public static final int bubble_incoming_waveform = 2131821085;
        public static final int bubble_message_time = 2131821086;
        public static final int bubble_outgoing_waveform = 2131821087;
        public static final int call_answer_button_style = 2131821088;
        public static final int call_answer_button_style_new = 2131821089;
        public static final int channelButtonAppearance = 2131821090;
        public static final int channelEditButtonAppearance = 2131821091;
        public static final int channelNewPostSectionAppearance = 2131821092;
        public static final int channelPreviousPostSectionAppearance = 2131821093;
        public static final int channelRoleDescriptionAppearance = 2131821094;
        public static final int channelSystemMessageAppearance = 2131821095;
        public static final int channel_bubble_msg_time = 2131821096;
        public static final int channel_bubble_msg_time_time_image = 2131821097;
        public static final int channel_bubble_style_assets = 2131821098;
        public static final int channel_bubble_style_normal = 2131821099;
        public static final int channel_bubble_text = 2131821100;
        public static final int channel_caption_text = 2131821101;
        public static final int chat_info_dialog_bg_style = 2131821102;
        public static final int chat_room_bubble_forward_info_text_style = 2131821103;
        public static final int chat_room_bubble_forward_info_text_style_blue = 2131821104;
        public static final int chat_room_bubble_forward_info_text_style_green = 2131821105;
        public static final int chat_room_bubble_msg_image_time_style = 2131821106;
        public static final int chat_room_bubble_msg_time_style = 2131821107;
        public static final int chat_room_bubble_msg_time_style_new = 2131821108;
        public static final int chat_room_bubble_msg_time_style_new_incoming = 2131821109;
        public static final int chat_room_bubble_msg_time_style_new_outgoing = 2131821110;
        public static final int chat_room_bubble_msg_video_duration_style = 2131821111;
        public static final int chat_room_bubble_name_incoming = 2131821112;
        public static final int chat_room_bubble_name_outgoing = 2131821113;
        public static final int chat_room_bubble_text_incoming = 2131821114;
        public static final int chat_room_bubble_text_outgoing = 2131821115;
        public static final int chat_room_channel_bubble_style = 2131821116;
        public static final int chat_room_left_bubble_style = 2131821117;
        public static final int chat_room_right_bubble_style = 2131821118;
        public static final int chat_room_system_info_bubble_layout_style = 2131821119;
        public static final int chat_room_system_info_bubble_style = 2131821120;
        public static final int chat_room_voice_bubble_duration = 2131821121;
        public static final int chat_room_voice_bubble_duration_incoming = 2131821122;
        public static final int chat_room_voice_bubble_duration_outgoing = 2131821123;
        public static final int chat_settings_toolbar = 2131821124;
        public static final int crop_profile_text_button = 2131821125;
        public static final int custom_button_style = 2131821126;
        public static final int custom_button_transparent_dark = 2131821127;
        public static final int custom_dialog_bg_style = 2131821128;
        public static final int dropDownItemTextAppearance = 2131821129;
        public static final int dynamic_list_style = 2131821130;
        public static final int edit_text_style = 2131821131;
        public static final int end_call_buttons = 2131821132;
        public static final int end_call_summary_text = 2131821133;
        public static final int item_subtitle_text = 2131821134;
        public static final int item_title_text = 2131821135;
        public static final int keypad_item_layout = 2131821136;
        public static final int keypad_text_primary = 2131821137;
        public static final int keypad_text_primary_call_screen = 2131821138;
        public static final int keypad_text_secondary = 2131821139;
        public static final int keypad_text_secondary_call_screen = 2131821140;
        public static final int list_header_line_style = 2131821141;
        public static final int list_header_text_style = 2131821142;
        public static final int list_item_bar_style = 2131821143;
        public static final int list_item_line_style = 2131821144;
        public static final int list_style = 2131821145;
        public static final int menu_title = 2131821146;
        public static final int myTheme_ActionBar_Text = 2131821147;
        public static final int negative_button_circled_style = 2131821148;
        public static final int negative_button_circled_style_new = 2131821149;
        public static final int negative_button_style = 2131821150;
        public static final int neutral_button_style = 2131821151;
        public static final int positive_button_circled_style = 2131821152;
        public static final int positive_button_style = 2131821153;
        public static final int progress_bar_style = 2131821154;
        public static final int rate_table_list_header_line_style = 2131821155;
        public static final int rate_table_list_item_line_style = 2131821156;
        public static final int rate_table_list_style = 2131821157;
        public static final int rectangle_green_button_image = 2131821158;
        public static final int rectangle_green_button_white_text = 2131821159;
        public static final int select_member_item_subtitle_text = 2131821160;
        public static final int select_member_item_title_text = 2131821161;
        public static final int settingStyle = 2131821162;
        public static final int settingStyle_CopyGray = 2131821163;
        public static final int settingStyle_SubHeadsDarkBlue = 2131821164;
        public static final int settingStyle_SubHeadsGray = 2131821165;
        public static final int setting_datausage_secondary_text = 2131821166;
        public static final int setting_datausage_text = 2131821167;
        public static final int setting_dialog_item_container = 2131821168;
        public static final int setting_item = 2131821169;
        public static final int setting_secondary_backup_text = 2131821170;
        public static final int setting_secondary_text = 2131821171;
        public static final int setting_tertiary_text = 2131821172;
        public static final int setting_text = 2131821173;
        public static final int settings_separator = 2131821174;
        public static final int table_row_settings = 2131821175;
        public static final int titleAppearance = 2131821176;
    }
    public static final class anim {
        /**  Fade in. 
         */
        public static final int abc_fade_in = 0x7f010000;
        /**  Fade out. 
         */
        public static final int abc_fade_out = 0x7f010001;
        /**  Grow and fade in from bottom 
         */
        public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
        public static final int abc_popup_enter = 0x7f010003;
        public static final int abc_popup_exit = 0x7f010004;
        /**  Shrink and fade out from bottom 
         */
        public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
        /**  Slide in from bottom 
         */
        public static final int abc_slide_in_bottom = 0x7f010006;
        public static final int abc_slide_in_top = 0x7f010007;
        /**  Slide out to bottom 
         */
        public static final int abc_slide_out_bottom = 0x7f010008;
        /**  Slide out to top 
         */
        public static final int abc_slide_out_top = 0x7f010009;
        public static final int abc_tooltip_enter = 0x7f01000a;
        public static final int abc_tooltip_exit = 0x7f01000b;
        public static final int accelerate_decelerate_interpolator = 0x7f01000c;
        public static final int blinking = 0x7f01000d;
        public static final int bottom_down = 0x7f01000e;
        public static final int bottom_up = 0x7f01000f;
        public static final int chat_emojy_in = 0x7f010010;
        public static final int chat_emojy_out = 0x7f010011;
        public static final int chat_send_in = 0x7f010012;
        public static final int chat_send_out = 0x7f010013;
        /**  bottom sheets 
         */
        public static final int design_bottom_sheet_slide_in = 0x7f010014;
        public static final int design_bottom_sheet_slide_out = 0x7f010015;
        /**  design snackbar 
         */
        public static final int design_snackbar_in = 0x7f010016;
        /**  design snackbar 
         */
        public static final int design_snackbar_out = 0x7f010017;
        public static final int ease_in_back = 0x7f010018;
        public static final int ease_out_back = 0x7f010019;
        public static final int slide_in_down_exit = 0x7f01001a;
        public static final int slide_in_right = 0x7f01001b;
        public static final int slide_in_right_exit = 0x7f01001c;
        public static final int slide_in_right_short = 0x7f01001d;
        public static final int slide_in_right_short_exit = 0x7f01001e;
        public static final int slide_out_down_exit = 0x7f01001f;
        public static final int slide_out_left_short_exit = 0x7f010020;
        public static final int slide_out_right = 0x7f010021;
        public static final int slide_out_right_exit = 0x7f010022;
        public static final int slide_out_right_short = 0x7f010023;
        public static final int transition_fade_in = 0x7f010024;
        public static final int transition_fade_out = 0x7f010025;
        public static final int transition_left_slide_enter = 0x7f010026;
        public static final int transition_left_slide_exit = 0x7f010027;
        public static final int transition_right_slide_enter = 0x7f010028;
        public static final int transition_right_slide_exit = 0x7f010029;
        /**  voice messaging 
         */
        public static final int voice_msg_btn_in = 0x7f01002a;
        /**  voice messaging 
         */
        public static final int voice_msg_btn_out = 0x7f01002b;
        /**  voice messaging 
         */
        public static final int voice_msg_panel_in = 0x7f01002c;
        /**  voice messaging 
         */
        public static final int voice_msg_panel_out = 0x7f01002d;
    }
    public static final class animator {
        public static final int design_appbar_state_list_animator = 0x7f020000;
    }
    public static final class array {
        public static final int chat_room_styles = 0x7f030000;
        /**  beach array 
         */
        public static final int chat_room_styles_beach = 0x7f030001;
        /**  candy array 
         */
        public static final int chat_room_styles_candy = 0x7f030002;
        public static final int chat_room_styles_default = 0x7f030003;
        public static final int chat_room_styles_display_name = 0x7f030004;
        public static final int chat_room_styles_enabled = 0x7f030005;
        /**  forest array strings 
         */
        public static final int chat_room_styles_forest = 0x7f030006;
        /**  space array strings 
         */
        public static final int chat_room_styles_space_battle = 0x7f030007;
        public static final int conf_enabled_asset_category = 0x7f030008;
        public static final int conf_enabled_bottom_menu = 0x7f030009;
        public static final int conf_enabled_lang_code = 0x7f03000a;
        public static final int conf_enabled_slide_menu = 0x7f03000b;
        public static final int conf_group_chat_contextual = 0x7f03000c;
        public static final int conf_group_chat_contextual_order = 0x7f03000d;
        public static final int conf_single_chat_contextual = 0x7f03000e;
        public static final int conf_single_chat_contextual_order = 0x7f03000f;
        public static final int contact_invite_to_item = 0x7f030010;
        public static final int default_smiley_names = 0x7f030011;
        public static final int default_smiley_texts = 0x7f030012;
        public static final int favorites_select_call_dialog_item = 0x7f030013;
        public static final int im_file_share_dialog_item = 0x7f030014;
        /**  forward message 
         */
        public static final int im_forward_message_dialog_item = 0x7f030015;
        /**  save message dialog 
         */
        public static final int im_save_message_dialog_item = 0x7f030016;
        public static final int launch_country_code = 0x7f030017;
        public static final int launch_country_iso_code = 0x7f030018;
        public static final int launch_country_name = 0x7f030019;
        public static final int launch_country_name_english = 0x7f03001a;
        /**  default recent call edit menu items 
         */
        public static final int recent_call_edti_menu_items = 0x7f03001b;
        public static final int setting_available_locale_code = 0x7f03001c;
        public static final int setting_available_locale_name = 0x7f03001d;
        public static final int speedSearchIndex = 0x7f03001e;
        public static final int supported_sfx = 0x7f03001f;
        public static final int tutorial_descriptions = 0x7f030020;
        public static final int tutorial_icons = 0x7f030021;
        public static final int tutorial_images = 0x7f030022;
        public static final int tutorial_titles = 0x7f030023;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
        public static final int abc_allow_stacked_button_bar = 0x7f050001;
        public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f050003;
        /**  bool allowing cents in currency format
        */
        public static final int conf_allow_cents_currency_format = 0x7f050004;
        /**  Enable Backup
        */
        public static final int conf_backup_enabled = 0x7f050005;
        public static final int conf_code_verify_limit_count_by_input = 0x7f050006;
        public static final int conf_code_verify_limit_count_by_request = 0x7f050007;
        public static final int conf_custom_slide_menu_style = 0x7f050008;
        public static final int conf_enable_bottom_menu = 0x7f050009;
        /**  Enable/Disable buy credit
        */
        public static final int conf_enable_buy_credit = 0x7f05000a;
        public static final int conf_enable_clear_history_option_in_chat_room = 0x7f05000b;
        public static final int conf_enable_credit_in_min = 0x7f05000c;
        public static final int conf_enable_display_send_failure_count = 0x7f05000d;
        public static final int conf_enable_im_button_in_call_view = 0x7f05000e;
        /**  Boolean use to enabled or disabled the in call effect
        */
        public static final int conf_enable_in_call_effect = 0x7f05000f;
        public static final int conf_enable_ivr = 0x7f050010;
        public static final int conf_enable_keypad_from_calls = 0x7f050011;
        public static final int conf_enable_maaiime = 0x7f050012;
        public static final int conf_enable_maaiisms = 0x7f050013;
        public static final int conf_enable_mt = 0x7f050014;
        public static final int conf_enable_non_verify_signup = 0x7f050015;
        public static final int conf_enable_offnet_call = 0x7f050016;
        public static final int conf_enable_offnet_call_button_in_chat_room = 0x7f050017;
        public static final int conf_enable_onnet_call_button_in_chat_room = 0x7f050018;
        public static final int conf_enable_p2p_indication = 0x7f050019;
        public static final int conf_enable_paging_fetch_group_info = 0x7f05001a;
        /**  Use to enabled or disable when the first time load the message list, show all unread message or not.
        */
        public static final int conf_enable_show_all_unread_message_when_first_load = 0x7f05001b;
        public static final int conf_enable_sms_button_in_call_view = 0x7f05001c;
        public static final int conf_enable_timeout = 0x7f05001d;
        public static final int conf_enable_tutorial_page_after_update = 0x7f05001e;
        public static final int conf_enable_use_okhttp = 0x7f05001f;
        public static final int conf_enable_use_okhttp_certificate = 0x7f050020;
        public static final int conf_enable_user_block = 0x7f050021;
        public static final int conf_enable_user_report = 0x7f050022;
        public static final int conf_forward_message_to_elvavo_chat_enabled = 0x7f050023;
        public static final int conf_forward_message_to_elvavo_chat_group_enabled = 0x7f050024;
        public static final int conf_include_friends_in_nearby_list = 0x7f050025;
        public static final int conf_info_page_btn_option = 0x7f050026;
        public static final int conf_invite_enabled = 0x7f050027;
        public static final int conf_logout_enabled = 0x7f050028;
        public static final int conf_elvavo_store_banner = 0x7f050029;
        public static final int conf_muc_typing_enabled = 0x7f05002a;
        public static final int conf_only_admin_can_invite = 0x7f05002b;
        public static final int conf_passive_signup = 0x7f05002c;
        public static final int conf_show_block_button_in_profile = 0x7f05002d;
        public static final int conf_show_hidden_emoji = 0x7f05002e;
        public static final int conf_show_online_in_profile = 0x7f05002f;
        public static final int conf_show_setting_button_in_find_friends = 0x7f050030;
        public static final int conf_show_simplified_version_name = 0x7f050031;
        public static final int conf_show_unknown_user_reminder = 0x7f050032;
        public static final int conf_soft_launch = 0x7f050033;
        public static final int conf_use_text_in_tab = 0x7f050034;
        public static final int conf_value_ice_enabled = 0x7f050035;
        public static final int conf_vibrate_when_audio_record_begin = 0x7f050036;
        public static final int conf_write_log_to_file = 0x7f050037;
        public static final int cpv_default_anim_autostart = 0x7f050038;
        /**  default is indeterminate
        */
        public static final int cpv_default_is_indeterminate = 0x7f050039;
        /**  to determine whether the device is tablet or not
        */
        public static final int isTablet = 0x7f05003a;
    }
    public static final class integer {
        public static final int abc_config_activityDefaultDur = 0x7f0a0000;
        public static final int abc_config_activityShortDur = 0x7f0a0001;
        public static final int app_bar_elevation_anim_duration = 0x7f0a0002;
        public static final int bottom_sheet_slide_duration = 0x7f0a0003;
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int channel_description_max_length = 0x7f0a0005;
        public static final int channel_media_caption_max_length = 0x7f0a0006;
        public static final int channel_name_max_length = 0x7f0a0007;
        public static final int channel_settings_report_limit = 0x7f0a0008;
        public static final int channel_toolbar_expanded_navigation_icon = 0x7f0a0009;
        public static final int chat_name_max_length = 0x7f0a000a;
        public static final int conf_backup_daily_hour = 0x7f0a000b;
        public static final int conf_channel_upload_image_file_size = 0x7f0a000c;
        /**  channel upload image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_channel_upload_image_large_dim = 0x7f0a000d;
        public static final int conf_chat_list_msg_preview_max_line = 0x7f0a000e;
        public static final int conf_chat_room_auto_resend_expiration_time = 0x7f0a000f;
        public static final int conf_chat_room_auto_resend_message_limit = 0x7f0a0010;
        public static final int conf_chat_room_name_max_length = 0x7f0a0011;
        /**  thumbnail image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_ephemeral_thumbnail_large_dim = 0x7f0a0012;
        /**  thumbnail image size in small dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_ephemeral_thumbnail_small_dim = 0x7f0a0013;
        /** upload pic in chat->picture->image large dim which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_large_dim = 0x7f0a0014;
        /**  upload pic in chat->picture->image small thumbnail large dim which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_small_thumbnail_large_dim = 0x7f0a0015;
        /**  upload pic in chat->picture->image  small thumbnail small dim which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_small_thumbnail_small_dim = 0x7f0a0016;
        /**  thumbnail image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_thumbnail_large_dim = 0x7f0a0017;
        /**  upload pic in chat->picture->image thumbnail small dim which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_thumbnail_small_dim = 0x7f0a0018;
        public static final int conf_chat_room_upload_video_large_dim = 0x7f0a0019;
        /**  thumbnail image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_video_small_thumbnail_large_dim = 0x7f0a001a;
        public static final int conf_chat_room_upload_video_small_thumbnail_small_dim = 0x7f0a001b;
        /**  thumbnail image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_video_thumbnail_large_dim = 0x7f0a001c;
        /**  thumbnail image size in small dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_video_thumbnail_small_dim = 0x7f0a001d;
        public static final int conf_currency_precision = 0x7f0a001e;
        /**  Ephemeral message stay alive 
        */
        public static final int conf_ephemeral_alive_sec = 0x7f0a001f;
        public static final int conf_multiple_media_select_count = 0x7f0a0020;
        public static final int conf_typing_state_sending_sec = 0x7f0a0021;
        public static final int conf_verify_access_code_limit = 0x7f0a0022;
        public static final int conf_verify_ivr_limit = 0x7f0a0023;
        public static final int conf_verify_mt_limit = 0x7f0a0024;
        public static final int conf_verify_sms_limit = 0x7f0a0025;
        public static final int conf_verify_time_limit = 0x7f0a0026;
        public static final int config_tooltipAnimTime = 0x7f0a0027;
        public static final int cpv_default_anim_duration = 0x7f0a0028;
        public static final int cpv_default_anim_steps = 0x7f0a0029;
        public static final int cpv_default_anim_swoop_duration = 0x7f0a002a;
        public static final int cpv_default_anim_sync_duration = 0x7f0a002b;
        /**  default maxProgress
        */
        public static final int cpv_default_max_progress = 0x7f0a002c;
        /**  Default starting progress
        */
        public static final int cpv_default_progress = 0x7f0a002d;
        public static final int cpv_default_start_angle = 0x7f0a002e;
        public static final int default_country_index = 0x7f0a002f;
        public static final int design_snackbar_text_max_lines = 0x7f0a0030;
        public static final int find_friends_unselected_icon_alpha = 0x7f0a0031;
        public static final int frontFaceCameraRotationShift = 0x7f0a0032;
        public static final int zalnomex_categories_columns_count = 0x7f0a0033;
        public static final int zalnomex_categories_zalnomex_columns_count = 0x7f0a0034;
        public static final int google_play_services_version = 0x7f0a0035;
        public static final int hide_password_duration = 0x7f0a0036;
        public static final int inactive_icon_opacity = 0x7f0a0037;
        public static final int keypad_max_length_number = 0x7f0a0038;
        public static final int keypad_number_max_length = 0x7f0a0039;
        public static final int mp_text_line_spacing = 0x7f0a003a;
        /**  Default line spacing for large text
        */
        public static final int mp_text_line_spacing_large = 0x7f0a003b;
        /**  Default line spacing for medium text
        */
        public static final int mp_text_line_spacing_medium = 0x7f0a003c;
        /**  Default line spacing for small text
        */
        public static final int mp_text_line_spacing_small = 0x7f0a003d;
        /**  Default size multiplier for large, medium, and small specific line spacing
        */
        public static final int mp_text_multiplier = 0x7f0a003e;
        public static final int name_max_length = 0x7f0a003f;
        public static final int profile_radius_large = 0x7f0a0040;
        public static final int rearCameraRotationShift = 0x7f0a0041;
        public static final int recents_emoji_num_columns = 0x7f0a0042;
        public static final int recents_stickers_num_columns = 0x7f0a0043;
        public static final int show_password_duration = 0x7f0a0044;
        public static final int status_bar_notification_info_maxnum = 0x7f0a0045;
    }
    public static final class menu {
        public static final int activity_main_drawer = 0x7f0c0000;
        public static final int bottom_menu = 0x7f0c0001;
        public static final int call_log_action_mode_menu = 0x7f0c0002;
        public static final int channel_api_demo_options = 0x7f0c0003;
        public static final int channel_bubble_options = 0x7f0c0004;
        public static final int channel_settings = 0x7f0c0005;
        public static final int chat_bubble_options = 0x7f0c0006;
        public static final int chat_room_group_chat_menu = 0x7f0c0007;
        public static final int contact_profile_chat_call_menu = 0x7f0c0008;
        public static final int crop_image_activity = 0x7f0c0009;
        public static final int group_chat_settings_menu_admin = 0x7f0c000a;
        public static final int group_chat_settings_menu_user = 0x7f0c000b;
        public static final int menu_account_fragment = 0x7f0c000c;
        public static final int menu_add = 0x7f0c000d;
        public static final int menu_done = 0x7f0c000e;
        public static final int menu_edit_name = 0x7f0c000f;
        public static final int menu_later = 0x7f0c0010;
        public static final int menu_location = 0x7f0c0011;
        public static final int menu_media_paging = 0x7f0c0012;
        public static final int menu_next = 0x7f0c0013;
        public static final int menu_qr_code = 0x7f0c0014;
        public static final int menu_qr_code_preview = 0x7f0c0015;
        public static final int menu_search = 0x7f0c0016;
        public static final int menu_select = 0x7f0c0017;
        public static final int menu_store = 0x7f0c0018;
        public static final int one_to_one_chat_options = 0x7f0c0019;
        public static final int profile_change_photo = 0x7f0c001a;
        public static final int search = 0x7f0c001b;
    }
    public static final class mipmap {
        public static final int conf_app_icon = 0x7f0d0000;
    }
    public static final class plurals {
        public static final int channel_add_admin_confirm_message = 0x7f0e0000;
        public static final int channel_subscriber_count = 0x7f0e0001;
        public static final int delete_posts = 0x7f0e0002;
        public static final int you_have_new_posts = 0x7f0e0003;
    }
    public static final class raw {
        public static final int beach_incoming_alert = 0x7f0f0000;
        public static final int beach_outgoing_alert = 0x7f0f0001;
        public static final int bell_ringback = 0x7f0f0002;
        public static final int birthday_incoming_alert = 0x7f0f0003;
        public static final int birthday_outgoing_alert = 0x7f0f0004;
        public static final int candy_incoming_alert = 0x7f0f0005;
        public static final int candy_outgoing_alert = 0x7f0f0006;
        public static final int clouds_incoming_alert = 0x7f0f0007;
        public static final int clouds_outgoing_alert = 0x7f0f0008;
        public static final int connected = 0x7f0f0009;
        public static final int dt_im = 0x7f0f000a;
        public static final int dt_om = 0x7f0f000b;
        /**  Dtmf
        */
        public static final int dtmf_0 = 0x7f0f000c;
        public static final int dtmf_1 = 0x7f0f000d;
        public static final int dtmf_1024 = 0x7f0f000e;
        public static final int dtmf_2 = 0x7f0f000f;
        public static final int dtmf_3 = 0x7f0f0010;
        public static final int dtmf_4 = 0x7f0f0011;
        public static final int dtmf_5 = 0x7f0f0012;
        public static final int dtmf_6 = 0x7f0f0013;
        public static final int dtmf_7 = 0x7f0f0014;
        public static final int dtmf_8 = 0x7f0f0015;
        public static final int dtmf_9 = 0x7f0f0016;
        public static final int dtmf_hash = 0x7f0f0017;
        public static final int dtmf_star = 0x7f0f0018;
        public static final int forest_incoming_alert = 0x7f0f0019;
        public static final int forest_outgoing_alert = 0x7f0f001a;
        public static final int low_credit = 0x7f0f001b;
        public static final int mountains_incoming_alert = 0x7f0f001c;
        public static final int mountains_outgoing_alert = 0x7f0f001d;
        public static final int ring_1 = 0x7f0f001e;
        public static final int space_incoming_alert = 0x7f0f001f;
        public static final int space_outgoing_alert = 0x7f0f0020;
        public static final int starry_night_incoming_alert = 0x7f0f0021;
        public static final int starry_night_outgoing_alert = 0x7f0f0022;
    }
    public static final class xml {
        public static final int account_preferences = 0x7f130000;
        public static final int authenticator = 0x7f130001;
        public static final int contacts = 0x7f130002;
        public static final int provider_paths = 0x7f130003;
        public static final int syncadapter = 0x7f130004;
    }
}
