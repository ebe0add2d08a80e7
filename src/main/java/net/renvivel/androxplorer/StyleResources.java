/*
 * Maps 94 names to distinct int constants that cover 2131623936 to 2131624029 with no gaps. Values
 * are grouped by role and by colour suffix rather than by listing order, so neighbouring lines
 * often hold distant numbers. Fixed offsets hold only inside the groups noted below.
 */
package net.renvivel.androxplorer;

/**
 * Each static final literal is copied into referencing classes at compile time, so those classes
 * must be recompiled when a value here changes.
 */
public final class StyleResources {
	
	public static final int AXDialogStyle = 2131623968;
	/**
	 * AXLThemeLight and AXLThemeDark hold the two highest values, 2131624028 and 2131624029,
	 * directly after the Theme_AX_ run.
	 */
	public static final int AXLThemeDark = 2131624029;
	public static final int AXLThemeLight = 2131624028;
	/**
	 * For Header, Medium, Small and SmallButton, the Light style is the Dark style plus four
	 * (AXTextHeaderDark 2131623947, AXTextHeaderLight 2131623951). The Base pair is adjacent and
	 * reversed instead: Light 2131623945, Dark 2131623946.
	 */
	public static final int AXTextBaseDark = 2131623946;
	public static final int AXTextBaseLight = 2131623945;
	public static final int AXTextHeaderDark = 2131623947;
	public static final int AXTextHeaderLight = 2131623951;
	public static final int AXTextMediumDark = 2131623948;
	public static final int AXTextMediumLight = 2131623952;
	public static final int AXTextSmallDark = 2131623949;
	public static final int AXTextSmallDarkButton = 2131623950;
	public static final int AXTextSmallLight = 2131623953;
	public static final int AXTextSmallLightButton = 2131623954;
	public static final int AXThemeDark = 2131624021;
	public static final int AXThemeLight = 2131624020;
	public static final int ActionBar = 2131623972;
	public static final int ActionBarCompat = 2131623963;
	public static final int ActionBarCompatBottomBase = 2131623941;
	/**
	 * The colour-suffixed styles from 2131623973 to 2131624019 are grouped by suffix in the order
	 * black, blue, lime, orange, red, white. The groups differ in size (thirteen black, six blue,
	 * two lime, thirteen orange, four red, nine white), so no fixed offset leads from one colour
	 * to another. ActionBarCompatTitleBlack and ActionBarTitleBlack lie outside the black group.
	 */
	public static final int ActionBarCompatBottomBlack = 2131623981;
	public static final int ActionBarCompatBottomOrange = 2131624002;
	public static final int ActionBarCompatBottomWhite = 2131624014;
	public static final int ActionBarCompatHomeItem = 2131623961;
	public static final int ActionBarCompatItem = 2131623962;
	public static final int ActionBarCompatItemBase = 2131623960;
	public static final int ActionBarCompatLogoBase = 2131623940;
	public static final int ActionBarCompatMenuTitleBlack = 2131623983;
	public static final int ActionBarCompatMenuTitleOrange = 2131624004;
	public static final int ActionBarCompatProgressIndicator = 2131623955;
	public static final int ActionBarCompatSeparator = 2131623964;
	public static final int ActionBarCompatTitle = 2131623965;
	public static final int ActionBarCompatTitleBase = 2131623942;
	public static final int ActionBarCompatTitleBlack = 2131623943;
	public static final int ActionBarCompatTitleWhite = 2131623944;
	public static final int ActionBarCompatTopBase = 2131623969;
	/**
	 * The uncoloured spinner styles run LeftLight, RightLight, LeftDark, RightDark (2131623956 to
	 * 2131623959), so Left and Right of one shade are one apart and Light and Dark of one side are
	 * two apart.
	 */
	public static final int ActionBarSpinnerLeftDark = 2131623958;
	public static final int ActionBarSpinnerLeftDarkOrange = 2131623995;
	public static final int ActionBarSpinnerLeftDarkRed = 2131624007;
	public static final int ActionBarSpinnerLeftLight = 2131623956;
	public static final int ActionBarSpinnerLeftLightBlack = 2131623975;
	public static final int ActionBarSpinnerLeftLightBlue = 2131623987;
	public static final int ActionBarSpinnerLeftLightWhite = 2131624016;
	public static final int ActionBarSpinnerRightBottomDark = 2131623967;
	public static final int ActionBarSpinnerRightBottomDarkOrange = 2131623998;
	public static final int ActionBarSpinnerRightBottomDarkRed = 2131624010;
	public static final int ActionBarSpinnerRightBottomLight = 2131623966;
	public static final int ActionBarSpinnerRightBottomLightBlack = 2131623979;
	public static final int ActionBarSpinnerRightBottomLightBlue = 2131623990;
	public static final int ActionBarSpinnerRightBottomLightWhite = 2131624019;
	public static final int ActionBarSpinnerRightDark = 2131623959;
	public static final int ActionBarSpinnerRightDarkOrange = 2131623996;
	/**
	 * Each ICSNM style is one above its plain partner, e.g. ActionBarSpinnerRightDarkOrange
	 * 2131623996 and its ICSNM 2131623997.
	 */
	public static final int ActionBarSpinnerRightDarkOrangeICSNM = 2131623997;
	public static final int ActionBarSpinnerRightDarkRed = 2131624008;
	public static final int ActionBarSpinnerRightDarkRedICSNM = 2131624009;
	public static final int ActionBarSpinnerRightLight = 2131623957;
	public static final int ActionBarSpinnerRightLightBlack = 2131623976;
	public static final int ActionBarSpinnerRightLightBlackICSNM = 2131623977;
	public static final int ActionBarSpinnerRightLightBlue = 2131623988;
	public static final int ActionBarSpinnerRightLightBlueICSNM = 2131623989;
	public static final int ActionBarSpinnerRightLightWhite = 2131624017;
	public static final int ActionBarSpinnerRightLightWhiteICSNM = 2131624018;
	public static final int ActionBarTitle = 2131623970;
	public static final int ActionBarTitleBlack = 2131623971;
	public static final int ActionMenuStyle = 2131623938;
	public static final int ActionMenuStyleDark = 2131623939;
	public static final int DeviderBackgroundBright = 2131623936;
	public static final int DeviderBackgroundDark = 2131623937;
	public static final int PopupMenuBlack = 2131623985;
	public static final int PopupMenuOrange = 2131624006;
	/**
	 * The six Theme_AX_ styles run one apart in the order black, blue, lime, orange, red, white,
	 * so red is 2131624022 + 4 = 2131624026.
	 */
	public static final int Theme_AX_black = 2131624022;
	public static final int Theme_AX_blue = 2131624023;
	public static final int Theme_AX_lime = 2131624024;
	public static final int Theme_AX_orange = 2131624025;
	public static final int Theme_AX_red = 2131624026;
	public static final int Theme_AX_white = 2131624027;
	public static final int actionbarCompatLogoStyle_black = 2131623980;
	public static final int actionbarCompatLogoStyle_blue = 2131623986;
	public static final int actionbarCompatLogoStyle_lime = 2131623992;
	public static final int actionbarCompatLogoStyle_orange = 2131624001;
	public static final int actionbarCompatLogoStyle_white = 2131624011;
	public static final int actionbarCompatTopStyleBlack = 2131623982;
	public static final int actionbarCompatTopStyleOrange = 2131624003;
	public static final int actionbarCompatTopStyleWhite = 2131624015;
	public static final int actionbar_style_black = 2131623984;
	public static final int actionbar_style_orange = 2131624005;
	public static final int panelBackground_black = 2131623974;
	public static final int panelBackground_blue = 2131623991;
	public static final int panelBackground_lime = 2131623993;
	public static final int panelBackground_orange = 2131623994;
	public static final int panelBackground_white = 2131624013;
	public static final int panelBottomBackground_black = 2131623973;
	public static final int panelBottomBackground_orange = 2131624000;
	public static final int panelBottomBackground_white = 2131624012;
	public static final int panelMenuBlack = 2131623978;
	public static final int panelMenuOrange = 2131623999;
}
