/*
 * updateMenu reads the panel state's file manager and its selected entry, then calls one of four
 * build methods according to the manager's runtime type. The chosen method fills items with label,
 * action id and icon entries and calls notifyDataSetChanged. getView then turns each entry into a
 * freshly inflated row. Icons use the light or dark drawable according to the theme flag read at
 * build time. FolderPanelController reads the clicked entry's resourceId as the action to run.
 */
package net.renvivel.androxplorer.fileops;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.c.ItemInfo;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Adapter for the action grid. Each build method replaces the whole items array, chosen by the
 * kind of the current location. The actions the selection bar holds only on tablets (share,
 * shortcuts, properties, rename) are listed here on the other devices.
 */
public class FolderAdapter extends BaseAdapter {
    
    private LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Null until the first build call; getCount then reports 0 and getItem returns null.
     */
    private ItemInfo[] items;
    private AndroXplorerApp app;
    
    public FolderAdapter(Activity a) {
        activity = a;
        app = (AndroXplorerApp)activity.getApplicationContext();
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }
    
    private View inflateItemView() {
        return inflater.inflate(R.layout.folders_list_item, null);
    }
    
    /**
     * The last flag hides only the bottom divider of the final row. INVISIBLE keeps the divider's
     * space, so every row keeps the same height.
     */
    private FolderHolder createHolder(View v, boolean last) {
        FolderHolder holder = new FolderHolder(this);
        holder.icon = (ImageView)v.findViewById(R.id.folders_image);
        holder.title = (TextView)v.findViewById(R.id.folders_title);
        holder.divider = v.findViewById(R.id.grid_bottom_line);
        holder.icon.setVisibility(View.VISIBLE);
        if (last)
            holder.divider.setVisibility(View.INVISIBLE);
        else
            holder.divider.setVisibility(View.VISIBLE);
        return holder;
    }
    
    /**
     * getView passes the ItemInfo's sortKeyValue here as the drawable resource shown as the icon.
     */
    private void bindHolder(FolderHolder holder, String name, int ndx, int iconId) {
        holder.icon.setImageResource(iconId);
        holder.title.setText(name);
    }
    
    /**
     * The list always holds the same three selection actions (select all, deselect all, invert),
     * whatever count is and on any device.
     */
    public void buildSelectionMenu(int count) {
        List<ItemInfo> list = new ArrayList<ItemInfo>();
        String menuString = activity.getString(R.string.menu_select_all);
        boolean lightTheme = app.getPanelStateProvider().isLightTheme();
        ItemInfo menuItem = new ItemInfo(menuString,R.id.actionbar_compat_select_all,
                lightTheme ? R.drawable.ic_title_select_all_light : R.drawable.ic_title_select_all);
        list.add(menuItem);
        menuString = activity.getString(R.string.menu_deselect_all);
        menuItem = new ItemInfo(menuString,R.id.actionbar_compat_deselect_all,
                lightTheme ? R.drawable.ic_title_deselect_all_light : R.drawable.ic_title_deselect_all);
        list.add(menuItem);
        menuString = activity.getString(R.string.menu_invert_select);
        menuItem = new ItemInfo(menuString,R.id.actionbar_compat_invert_select,
                lightTheme ? R.drawable.ic_title_invert_select_light : R.drawable.ic_title_invert_select);
        list.add(menuItem);
        items = list.toArray(new ItemInfo[0]);
        notifyDataSetChanged();
    }
    
    /**
     * On a tablet the bar itself holds shortcuts, properties and rename (ActionBarController
     * buildPasteBar), so only the selection actions are listed. Elsewhere shortcuts are added,
     * plus properties and rename when count is exactly 1.
     */
    public void buildFolderMenu(int count, boolean hasSelection) {
        List<ItemInfo> list = new ArrayList<ItemInfo>();
        String menuString = activity.getString(R.string.menu_select_all);
    
        // Read on each call, so a change in device class or theme shows up at the next rebuild.
        boolean isTablet = DeviceUtils.isTablet(activity);
        boolean lightTheme = app.getPanelStateProvider().isLightTheme();
        ItemInfo menuItem = new ItemInfo(menuString,R.id.actionbar_compat_select_all,
                                lightTheme ? R.drawable.ic_title_select_all_light : R.drawable.ic_title_select_all);
        list.add(menuItem);
        menuString = activity.getString(R.string.menu_deselect_all);
        menuItem = new ItemInfo(menuString,R.id.actionbar_compat_deselect_all,
                lightTheme ? R.drawable.ic_title_deselect_all_light : R.drawable.ic_title_deselect_all);
        list.add(menuItem);
        menuString = activity.getString(R.string.menu_invert_select);
        menuItem = new ItemInfo(menuString,R.id.actionbar_compat_invert_select,
                lightTheme ? R.drawable.ic_title_invert_select_light : R.drawable.ic_title_invert_select);
        list.add(menuItem);
        if (!isTablet) {
            menuString = activity.getString(R.string.menu_shortcuts);
            menuItem = new ItemInfo(menuString,R.id.actionbar_compat_shortcuts,
                    lightTheme ? R.drawable.ic_action_shortcuts_light : R.drawable.ic_action_shortcuts);
            list.add(menuItem);
            // For example, on a phone with one item selected the grid shows six actions; with two
            // or more selected it shows four.
            if (count == 1) {
                menuString = activity.getString(R.string.action_bar_properties_simple);
                menuItem = new ItemInfo(menuString,R.id.actionbar_compat_properties,
                        lightTheme ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties);
                list.add(menuItem);
                menuString = activity.getString(R.string.menu_rename);
                menuItem = new ItemInfo(menuString,R.id.actionbar_compat_rename,
                        lightTheme ? R.drawable.ic_action_rename_light : R.drawable.ic_action_rename);
                list.add(menuItem);                
            }
        }
        items = list.toArray(new ItemInfo[0]);
        notifyDataSetChanged();
    }

    public void buildFileMenu(int count, boolean isParent, boolean isDir) {
        List<ItemInfo> list = new ArrayList<ItemInfo>();
        // Stays false when there is no file manager. Then the || below returns before canTransfer
        // is called on a null manager.
        boolean readOnly = false;        
        String menuString = activity.getString(R.string.menu_select_all);
        ItemInfo menuItem;
    
        boolean hasEntry = (app.getPanelState().getCurrentEntry() != null);
        boolean isTablet = DeviceUtils.isTablet(activity);
        FileManager namager = app.getPanelState().getFileManager();
        
        if (namager != null) {
            readOnly = namager.isReadOnly();
        }
        
        boolean lightTheme = app.getPanelStateProvider().isLightTheme();
        // A read-only location still gets the three selection actions when its manager can
        // transfer. Otherwise the list starts empty, so on a tablet the grid may end up with no
        // rows.
        if (!readOnly || namager.canTransfer(app)) {
            menuItem = new ItemInfo(menuString,R.id.actionbar_compat_select_all,
                        lightTheme ? R.drawable.ic_title_select_all_light : R.drawable.ic_title_select_all);
            list.add(menuItem);
            menuString = activity.getString(R.string.menu_deselect_all);
            menuItem = new ItemInfo(menuString,R.id.actionbar_compat_deselect_all,
                        lightTheme ? R.drawable.ic_title_deselect_all_light : R.drawable.ic_title_deselect_all);
            list.add(menuItem);
            menuString = activity.getString(R.string.menu_invert_select);
            menuItem = new ItemInfo(menuString,R.id.actionbar_compat_invert_select,
                        lightTheme ? R.drawable.ic_title_invert_select_light : R.drawable.ic_title_invert_select);
            list.add(menuItem);        
        }
        
        if (!isTablet) {
            // This return comes before items is replaced and before any notify, so the grid keeps
            // whatever the previous build left in it.
            if (count == 1 && namager == null) {
                return;
            }
            // Share needs both a current entry on the panel state and a manager that can transfer.
            if (hasEntry && namager.canTransfer(app)) {
                menuString = activity.getString(R.string.menu_share);
                menuItem = new ItemInfo(menuString,R.id.actionbar_compat_share,
                            lightTheme ? R.drawable.ic_action_share_light : R.drawable.ic_action_share);
                list.add(menuItem);
            }
            menuString = activity.getString(R.string.menu_shortcuts);
            menuItem = new ItemInfo(menuString,R.id.actionbar_compat_shortcuts,
                    lightTheme ? R.drawable.ic_action_shortcuts_light : R.drawable.ic_action_shortcuts);
            list.add(menuItem);
            if (count == 1) {
                menuString = activity.getString(R.string.action_bar_properties_simple);
                menuItem = new ItemInfo(menuString,R.id.actionbar_compat_properties,
                        lightTheme ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties);
                list.add(menuItem);
                // Rename is left out when the single selected entry is the storage root or the
                // external root, or when the location is read-only. Example: on a phone in a
                // writable folder with one ordinary file selected, a current entry and transfer
                // allowed, the list is select all, deselect all, invert, share, shortcuts,
                // properties, rename, which is seven rows.
                if (!isParent && !readOnly) {
                menuString = activity.getString(R.string.menu_rename);
                    menuItem = new ItemInfo(menuString,R.id.actionbar_compat_rename,
                            lightTheme ? R.drawable.ic_action_rename_light : R.drawable.ic_action_rename);
                    list.add(menuItem);                    
                }
            }
        }
        items = list.toArray(new ItemInfo[0]);
        notifyDataSetChanged();
    }  
    
    /**
     * Does nothing when the panel state has no file manager; the items from the last build stay.
     */
    public void updateMenu(AndroXplorerApp app) {
        FileManager namager = app.getPanelState().getFileManager();
        if (namager != null) {
            // The entry at the selected index may be null. isParent and isDir then stay false.
            FileEntry thisEntry = namager.getEntry(namager.getSelectedIndex());
            int selectedCount = namager.getSelectionCount();
            boolean isParent = false;
            boolean isDir = false;
            if (thisEntry != null) {
                String path = thisEntry.getPath();
                // isParent compares the path with the storage path ignoring case, so "/Storage"
                // matches "/storage". The external-root check is a second way to be true.
                isParent = (path.compareToIgnoreCase(app.getPanelStateProvider().getStoragePath()) == 0 || FileUtils.isSameAsExternalRoot(path));
                isDir = thisEntry.isDirectory();
            }
            // The type checks run in this order, and the first one that matches picks the menu.
            // Any manager that matches none of the listed types gets the full file menu.
            if (namager instanceof ShareSource) {
                buildMultiMenu(selectedCount, isDir);
            } else if (namager instanceof RecycleLocation) {
                buildFolderMenu(selectedCount, isDir);
            } else if (namager instanceof ArchiveLocation || namager instanceof HomeSource || namager instanceof NetworkLocation 
                     || namager instanceof HomeLocation) {
                buildSelectionMenu(selectedCount);
            } else {
                buildFileMenu(selectedCount, isParent, isDir);
            }
        }        
    }
    
    /**
     * Same three selection actions as buildFolderMenu. On a phone it can add share (when a current
     * entry exists, with no transfer check) and shortcuts, plus properties for a single selection.
     * It never adds rename.
     */
    public void buildMultiMenu(int count, boolean hasSelection) {
        List<ItemInfo> list = new ArrayList<ItemInfo>();
        String menuString = activity.getString(R.string.menu_select_all);
    
        boolean hasEntry = (app.getPanelState().getCurrentEntry() != null);
        boolean isTablet = DeviceUtils.isTablet(activity);
        boolean lightTheme = app.getPanelStateProvider().isLightTheme();
        ItemInfo menuItem = new ItemInfo(menuString,R.id.actionbar_compat_select_all,
                                lightTheme ? R.drawable.ic_title_select_all_light : R.drawable.ic_title_select_all);
        list.add(menuItem);
        menuString = activity.getString(R.string.menu_deselect_all);
        menuItem = new ItemInfo(menuString,R.id.actionbar_compat_deselect_all,
                lightTheme ? R.drawable.ic_title_deselect_all_light : R.drawable.ic_title_deselect_all);
        list.add(menuItem);
        menuString = activity.getString(R.string.menu_invert_select);
        menuItem = new ItemInfo(menuString,R.id.actionbar_compat_invert_select,
                lightTheme ? R.drawable.ic_title_invert_select_light : R.drawable.ic_title_invert_select);
        list.add(menuItem);
        if (!isTablet) {
            // As in buildFileMenu, this return leaves the previous items and skips the notify.
            if (count == 1 && app.getPanelState().getFileManager() == null) {
                return;
            }
            if (hasEntry) {
                menuString = activity.getString(R.string.menu_share);
                menuItem = new ItemInfo(menuString,R.id.actionbar_compat_share,
                        lightTheme ? R.drawable.ic_action_share_light : R.drawable.ic_action_share);
                list.add(menuItem);
            }
            menuString = activity.getString(R.string.menu_shortcuts);
            menuItem = new ItemInfo(menuString,R.id.actionbar_compat_shortcuts,
                    lightTheme ? R.drawable.ic_action_shortcuts_light : R.drawable.ic_action_shortcuts);
            list.add(menuItem);
            if (count == 1) {
                menuString = activity.getString(R.string.action_bar_properties_simple);
                menuItem = new ItemInfo(menuString,R.id.actionbar_compat_properties,
                        lightTheme ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties);
                list.add(menuItem);            
            }
        }
        items = list.toArray(new ItemInfo[0]);
        notifyDataSetChanged();
    }
        
    @Override
    public int getCount() {
        return (items == null ? 0 : items.length);
    }

    @Override
    public Object getItem(int ndx) {
        // A position outside the array throws ArrayIndexOutOfBoundsException. The adapter does not
        // bounds-check.
        return items == null ? null : items[ndx];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a new row and clears its tag, so no
        // holder is kept between calls.
        View vi = null;
        
        try {
            ItemInfo item;
            // Locks on the array that is current at this moment. A build method puts a new array
            // in items rather than changing this one. If items is null, the NullPointerException
            // reaches the catch below.
            synchronized (items) {
                item = items[position];
            }              
            vi = inflateItemView();
            // The last-row check uses the count at draw time, so the final row loses its divider
            // even after a rebuild shrinks the list.
            FolderHolder holder = createHolder(vi, (position == (getCount()-1)));
            vi.setTag(null);
            bindHolder(holder, item.label, position, item.sortKeyValue);            
        } catch (Exception e) {
            // Any failure is printed and rethrown with its original cause.
            System.err.print("\ngetView() exception: " + e);
            throw new RuntimeException("getView() failed at position " + position, e);
        }
                
        return vi;
    }
}
