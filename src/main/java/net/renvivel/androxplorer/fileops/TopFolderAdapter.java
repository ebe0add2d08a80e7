/*
 * Supplies the rows of the top menu grid from the array that the current file manager's
 * buildMenuItems returns. reload refills that array but does not notify, so callers must call
 * notifyDataSetChanged themselves. getView reuses convertView through a holder stored in the row's
 * tag. The theme flag is captured once, in the constructor.
 */
package net.renvivel.androxplorer.fileops;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.c.ItemInfo;
import net.renvivel.androxplorerbase.d.FileManager;

public class TopFolderAdapter extends BaseAdapter {
    
    /**
     * Null until reload runs with a file manager present; getCount then reports 0.
     */
    public ItemInfo[] items;
    private LayoutInflater inflater = null;
    private Activity activity;
    private AndroXplorerApp app;
    private boolean lightTheme;
    
    public TopFolderAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        app = (AndroXplorerApp)activity.getApplicationContext();
        lightTheme = app.getPanelStateProvider().isLightTheme();        
    }
    
    private View inflateItemView() {
        return inflater.inflate(R.layout.top_folder_list_item, null);
    }
    
    private TopFolderHolder createHolder(View v) {
        TopFolderHolder holder = new TopFolderHolder(this);
        holder.icon = (ImageView)v.findViewById(R.id.folders_image);
        holder.title = (TextView)v.findViewById(R.id.folders_title);
        holder.divider = v.findViewById(R.id.grid_bottom_line);
        return holder;
    }
    
    private void bindHolder(TopFolderHolder holder, ItemInfo item, int position, boolean lastItem) {
        // The about entry shows no icon. GONE removes the icon's space, so its title moves over.
        if (item.resourceId != R.id.menu_about) {
            holder.icon.setImageResource(item.sortKeyValue);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.title.setText(item.label);
        if (lastItem) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * With no file manager the previous items are kept unchanged.
     */
    public void reload() {
        FileManager namager = app.getPanelState().getFileManager();
        if (namager != null) {
            items = namager.buildMenuItems(app);
        }
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.length);
    }

    @Override
    public Object getItem(int position) {
        return (items == null ? null : items[position]);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        
        // Any failure while binding a row is printed and rethrown with its original cause.
        try {
            ItemInfo item;
            // Locks the array that is current now. A null array throws here, and the catch below
            // wraps the exception.
            synchronized (items) {
                item = items[position];
            }
            TopFolderHolder holder;
            if (vi == null) {
                vi = inflateItemView();
                holder = createHolder(vi);
                vi.setTag(holder);
            } else {
                // A recycled row always carries the holder set by the inflate branch, so its child
                // views are not looked up again.
                holder = (TopFolderHolder)convertView.getTag();
            }
            bindHolder(holder, item, position, (position == (getCount()-1)));           
        } catch (Exception e) {
            System.err.print("\ngetView() exception: " + e);
            throw new RuntimeException("getView() failed at position " + position, e);
        }
                
        return vi;
    }

}
