package net.renvivel.androxplorer.icons;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.DrawableResources;
import net.renvivel.androxplorer.R;

/**
 * Maps keys of the form color_value to drawable ids, filled by reflection over the
 * DrawableResources fields.
 */
public final class ThemedIconResolver {
	private static Map colorIndex = null;
	
	/**
	 * Returns the orange themed icon for the given type; the recycle icon is
	 * taken from the white theme. Falls back to the black icon.
	 * 
	 * @param iconType
	 * @return resource id of the icon
	 */
	public static int themedColor(FileIconType iconType){
		// Recycle always comes from the white set. Other types use an orange entry if one exists,
		// else the black one.
		int iconOut;
		switch (iconType) {
		case AXTI_RECYCLE:
			iconOut = ThemedIconResolver.colorByName(iconType, "kWhite");
			break;
		default:
			String key = "korange_" + String.valueOf(iconType.getValue());
			Integer res = (Integer) colorIndex.get(key);
			if (res == null) {
				iconOut = ThemedIconResolver.colorByName(iconType, "kBlack");
			} else {
				iconOut = res;
			}
			break;
		}
		return iconOut;
	}

	/**
	 * Returns the icon of the given type for the named color. When the colors
	 * are not loaded or the color has no such icon, ic_ax_kblack_00 is used.
	 * 
	 * @param fileIconType
	 * @param colorName
	 * @return: resource id of the requested color resource id
	 */
	public static int colorByName(FileIconType fileIconType, String colorName) {
		int retValue;
		// Until loadColors has filled the index, every request gets ic_ax_kblack_00.
		if (colorIndex == null) {
			return R.drawable.ic_ax_kblack_00; // resort to the black initially
												// to load the resources
		}
		if (colorName.equals("kRed")) {
			return themedRedColor(fileIconType);
		} else if (colorName.equals("kOrange")) {
			return themedColor(fileIconType);
		} else {
			// The key is the lowercased color, an underscore and the type value without padding,
			// e.g. "kwhite_3" for AXTI_SDCARD in kWhite.
			String key = colorName.toLowerCase() + "_"
					+ fileIconType.getValue();
			Integer res = (Integer) colorIndex.get(key);
			if (res == null) {
				retValue = R.drawable.ic_ax_kblack_00; // resort to default
			} else {
				retValue = res;
			}
		}
		return retValue;
	}

	/**
	 * This method loads the resource ids from the DrawableResources class to an internal Map
	 * For each color, loads only the icons whose value match:
	 * ic_ax_color_[0-9][0-9] or ic_ax_color_[0-9][0-9][_a-zA-Z]* examples:
	 * ic_ax_kwhite_00
	 * ic_ax_kwhite_00_ac
	 * ic_ax_kwhite_01 
	 * 
	 * Each resource is indexed by both the color name and the number.
	 * 
	 * Fields named color_name are stored as the selection background of that
	 * color.
	 */
	public static void loadColors(AndroXplorerApp app) {
		// getFields returns only public fields.
		Field[] drawables = DrawableResources.class.getFields();
		if(drawables==null || drawables.length == 0) return;
		if(colorIndex==null){
			colorIndex=new HashMap();
		}		
		List colors = app.getPanelStateProvider().getIconColors(); 
		int colorsSize = colors.size();	

		for (int colorFeature = 0; colorFeature < drawables.length; colorFeature++) {
			// An empty color list clears the index, so every lookup then falls back to
			// ic_ax_kblack_00.
			if (colors == null || colors.size()==0){
				colorIndex = null;
                return;
			}
			for (int color = 0; color < colorsSize; color++) {
				String fields_name = drawables[colorFeature].getName();
				// we check for the two pattern ic_ax_#color_[0-9][0-9]: like
				// ic_ax_kblack_00 ic_ax_kwhite_01
				// ic_ax_#color_[0-9][0-9][_a-zA-Z]*: like ic_ax_kblack_00_ac
				// etc...
				if (fields_name.matches("ic_ax_" + colors.get(color) + "_\\d{2}.*")) {
					// now get the decimal value of this resource object
					// The two digits after the color give the type, e.g. ic_ax_kwhite_01 is stored as
					// "kwhite_1".
					int digitsStart = ("ic_ax_" + colors.get(color) + "_").length();
					int decimalFileIconType = Integer.parseInt(fields_name.substring(digitsStart, digitsStart + 2));
					if (decimalFileIconType <= 99) {
						try {
								// getInt(null) reads the static field; a field that is not an int
								// throws and is skipped.
								int resId = drawables[colorFeature].getInt(null);
								String colorKey = colors.get(color) + "_"+ String.valueOf(decimalFileIconType);
								colorIndex.put(colorKey, resId);
						} catch (Exception ex) {
							// the field does not hold an int, skip it
						}
					}
				}
			}
		}
		/*
		 * The selection background of each color comes from the field
		 * color_<name>.
		 */
		for (int colorFeature = 0; colorFeature < drawables.length; colorFeature++) {
			for (int color = 0; color < colors.size(); color++) {
				// Matches color_<name> ignoring case and stores it under "<name>_65536", e.g.
				// "kwhite_65536".
				if ((drawables[colorFeature].getName().compareToIgnoreCase("color_"
						+ (String) colors.get(color))) == 0) {
					/* Now put this color in the map */
					String colorIndexKey = ((String) colors.get(color))
							.toLowerCase()
							+ "_"
							+ FileIconType.AXTI_SELECTION_BACKGROUND
									.getValue();
					try {
						/*
						 * if reading the field fails, the color simply gets no
						 * selection background entry.
						 */
						int resId = drawables[colorFeature].getInt(null);
						colorIndex.put(colorIndexKey, resId);
					} catch (Exception ex) {

					}
				}
			}
		}
	}
	
	/**
	 * Returns the red themed icon for the given type; backup and restore icons
	 * are taken from the orange theme. Falls back to the black icon.
	 * 
	 * @param iconType
	 * @return resource id of the icon
	 */
	public static int themedRedColor(FileIconType iconType) {
		int iconOut;
		// Backup and restore types borrow the orange icons; other types use a red entry if one
		// exists, else black.
		switch (iconType) {
		case AXTI_BACKUP_AXDATA:
		case AXTI_RESTORE_AXDATA:
		case AXTI_RESTORE_AXSYSTEMINFO:
			iconOut = ThemedIconResolver.themedColor(iconType);
			break;
		default:
			String key = "kred_" + String.valueOf(iconType.getValue());
			Integer res = (Integer) colorIndex.get(key);
			if (res == null) {
				iconOut = ThemedIconResolver.colorByName(iconType, "kBlack");
			} else {
				iconOut = res;
			}
			break;
		}
		return iconOut;
	}
	
}
