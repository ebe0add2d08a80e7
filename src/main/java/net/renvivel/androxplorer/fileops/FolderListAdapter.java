/*
 * Supplies the grid rows for the path items that the current panel's FileManager builds, each row
 * showing an icon and a display name. reload fetches the SelectedPath array, getView creates or
 * reuses a row view whose tag holds its FolderViewHolder, and bindHolder fills that holder from
 * the item's path and position. The light or dark theme is read once in the constructor, so the
 * drawables follow the theme that was in effect when the adapter was made.
 */
package net.renvivel.androxplorer.fileops;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.c.SelectedPath;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;

public class FolderListAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private Activity activity;
	/**
	 * Replaced wholesale by reload; null means there are no items, which getCount reports as 0.
	 */
	public SelectedPath[] folders;
	private AndroXplorerApp app;
	private boolean lightTheme;
	
	public FolderListAdapter(Activity activity){
		this.activity=activity;
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.app = (AndroXplorerApp)this.activity.getApplicationContext();
		// Cached once here; every icon choice in bindHolder picks the light or dark drawable from
		// this flag.
		this.lightTheme = app.getPanelStateProvider().isLightTheme();
	}
	
	private FolderViewHolder createHolder(View view)
	{
		FolderViewHolder holder = new FolderViewHolder(this);
		
		holder.icon = (ImageView)view.findViewById(R.id.folders_image);	
		holder.title = (TextView)view.findViewById(R.id.folders_title);
		holder.bottomLine = view.findViewById(R.id.grid_bottom_line);
		return holder;
	}
	
	/**
	 * Special schemes are checked before the position test, so a scheme icon wins even on the last
	 * row, and a plain path that is not last gets INVISIBLE, which keeps the icon's space in the
	 * layout. Example: with three items, a plain folder path at position 2 gets the point-right
	 * icon, while the same path at position 1 shows no icon.
	 */
	private void bindHolder(FolderViewHolder holder, String path, int position, boolean last){
		holder.icon.setVisibility(View.VISIBLE);
		if (path.length() == 0 || path.equals(Constants.homeScheme)) {
			holder.icon.setImageResource(lightTheme?R.drawable.ic_title_home_light:R.drawable.ic_title_home);
		} else if (path.equals(Constants.recycleScheme)) {
			holder.icon.setImageResource(lightTheme?R.drawable.ic_action_recycle_light:R.drawable.ic_action_recycle);
		} else if (path.equals(Constants.shortcutScheme)) {
			holder.icon.setImageResource(lightTheme?R.drawable.ic_action_shortcuts_light:R.drawable.ic_action_shortcuts);
		} else if (path.equals(Constants.appsScheme)) {
			holder.icon.setImageResource(lightTheme?R.drawable.ic_action_openwith_light:R.drawable.ic_action_openwith);
		} else if (path.equals(Constants.serverScheme) || path.equals(Constants.networkScheme)) {
			holder.icon.setImageResource(lightTheme?R.drawable.ic_title_network_light:R.drawable.ic_title_network);
		} else if (path.equals(FileUtils.separator)) {
			holder.icon.setImageResource(lightTheme?R.drawable.ic_title_mydevice_light:R.drawable.ic_title_mydevice);
		} else if(position == getCount()-1) {
			holder.icon.setImageResource(lightTheme?R.drawable.ic_point_right_light:R.drawable.ic_point_right);
		}else{
			holder.icon.setVisibility(View.INVISIBLE);
		}
		String title = "";
		if(path.equals(Constants.shortcutScheme)){
			title = this.activity
					.getString(R.string.home_myshortcuts);
		}else{
			// title is still empty here, so this only adds one leading space, and it does so for
			// every row except the last one.
			title +=(position!=getCount()-1)?title + " ":"";
			title +=PathUtils.getDisplayName(path,((AndroXplorerApp)this.activity.getApplicationContext()));
		}
		holder.title.setText(title);
		// Both branches set the visibility because a reused row view keeps whatever its previous
		// item left; the last row hides its bottom line.
		if(last)
			holder.bottomLine.setVisibility(View.INVISIBLE);
		else
			holder.bottomLine.setVisibility(View.VISIBLE);
	}
	
	private View inflateItemView(){	
		return this.inflater.inflate(R.layout.top_folder_list_item, null);
	}
	
	public void reload(){
		FileManager location = this.app.getPanelState().getFileManager();
		// When no FileManager is set, folders becomes null and no change is notified.
		this.folders = location == null ? null : (SelectedPath[]) location.buildPathItems(this.app);
		if(this.folders!=null) this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return folders==null?0:folders.length;
	}
	@Override
	public Object getItem(int position) {
		return folders==null?null:folders[position];
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers locate items by position instead.
		return 0;
	}
	
	/**
	 * Reuses convertView and its tagged holder. Any exception is printed to stderr, and a view
	 * that may be left unbound is returned for that row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		try{
			SelectedPath task;			
			synchronized(folders){
				task=folders[position];
			}
			if(convertView==null){
				view=this.inflateItemView();
				FolderViewHolder h = createHolder(view);
				view.setTag(h);
			}
			else{
				view=convertView;
			}
			bindHolder((FolderViewHolder)view.getTag(),task.path,position,position==getCount()-1);
		}catch(Exception e){
			System.err.print("\ngetView() exception: " + e);
			// If the failure came before any view existed, a freshly inflated row with a holder is
			// returned unbound, so the grid still gets a view rather than null.
			if(view==null){
				view=this.inflateItemView();
				view.setTag(createHolder(view));
			}
		}
		return view;
	}
	
}
