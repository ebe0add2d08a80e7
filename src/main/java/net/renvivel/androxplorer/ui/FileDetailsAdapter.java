/*
 * Feeds a list or grid with one row per FileEntry from an array passed to setItems. Each row is
 * inflated from file_grid_details, and its child views are cached in a DetailViewHolder stored as
 * the row's tag. getView reuses a recycled row's holder and clears its icon. bindView then writes
 * the icon, name, date, and a size-plus-flags line, and gives selected entries a themed
 * background. Selection is kept on the FileEntry objects themselves; clearSelection and
 * setItemSelected change it under a lock on the array. They do not redraw, so the caller must
 * notify the adapter afterwards, as setItems does for itself.
 */
package net.renvivel.androxplorer.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.util.FileUtils;

public class FileDetailsAdapter extends BaseAdapter {
  private FileEntry[] items;
  private LayoutInflater inflater = null;
  private AndroXplorerApp app;
  /**
   * Localized bytes label, read once in the constructor and passed to every formatSize call.
   */
  String bytesUnit;
  
  public FileDetailsAdapter(AndroXplorerApp application,
                            LayoutInflater i) {
    items = null;
    app = application;
    inflater = i;
    bytesUnit = app.getString(R.string.bytes);
  }
  
  private DetailViewHolder createHolder(View v) {
    DetailViewHolder holder = new DetailViewHolder(this);
    holder.baseView = v.findViewById(R.id.dirl_base);
    holder.bottomLine = v.findViewById(R.id.bottom_line);
    holder.icon = (ImageView)v.findViewById(R.id.dirl_title_iv_img);
    if (holder.icon != null) {
      holder.icon.setVisibility(View.VISIBLE);
    }
    holder.title = (TextView)v.findViewById(R.id.dirl_title_tv_text);
    holder.size = (TextView)v.findViewById(R.id.dirl_list_tv_size);
    holder.date = (TextView)v.findViewById(R.id.dirl_list_tv_date);
    return holder;
  }
  
  private void bindView(DetailViewHolder holder,FileEntry fe) {
    // The background is set in both branches because rows are recycled; without the null branch a
    // reused row would keep its previous entry's highlight.
    if (fe.isSelected()) {
      int resid = ThemedIconResolver.colorByName(FileIconType.AXTI_SELECTION_BACKGROUND,
          app.getPanelStateProvider().getIconColor());
      Drawable d = app.getResources().getDrawable(resid);
      holder.baseView.setBackgroundDrawable(d);
    } else {
      holder.baseView.setBackgroundDrawable(null);
    }
    
    holder.icon.setImageResource(fe.getIconResource());
    holder.title.setText(fe.getName());
    // A last-modified time of 0 or less counts as unknown and leaves the date blank, which also
    // clears text left from a recycled row.
    if (fe.getLastModified() > 0){
      holder.date.setText(
          FileUtils.formatDateWithPatterns(fe.getLastModified(),app.getDateFormatMonth(),app.getDateFormatYear()));
    } else {
      holder.date.setText("");
    }
    // A zero size prints nothing. Example: a readable, writable, hidden file gets its formatted
    // size plus " | -rw |h", and a readable, non-writable folder of size 0 shows only " | -dr".
    String size = (fe.getSize()==0)?"":FileUtils.formatSize(fe.getSize(),bytesUnit);
    String flags = "";
    String directoryFlag = (fe.isDirectory()) ? "d" : "";
    String readFlag = fe.isReadable() ? "r" : "";
    String writeFlag = fe.isWritable() ? "w " : "";
    String hiddenFlag = fe.isHidden() ? '|'+"h" : "";
    // When no flag applies, the separator is left out and only the size text remains.
    if (((directoryFlag.length() > 0) ||
        (readFlag.length() > 0) ||
        (writeFlag.length() > 0) ||
        (hiddenFlag.length() > 0))) {
      flags = " | -" + directoryFlag + readFlag + writeFlag + hiddenFlag;
    }
    size+=flags;
    holder.size.setText(size);
  }
  
  private View createView() {
    // Inflated without a parent; getView stores the holder as the new view's tag.
    return inflater.inflate(R.layout.file_grid_details, null);
  }
  
  /**
   * Selection lives on the FileEntry objects, so it survives row recycling; the lock is on
   * whichever array is currently held.
   */
  public void clearSelection(){
    if (items != null) {
      synchronized (items) {
        for (FileEntry fe: items) {
          fe.setSelected(false);
        }
      }
    }
  }
  
  public void setItemSelected(int location,boolean isSelected) {
    if (items != null) {
      synchronized (items) {
        ((FileEntry)getItem(location)).setSelected(isSelected);
      }
    }
  }
  
  public void setItems(FileEntry[] newValues) {
    items = newValues;
    notifyDataSetChanged();
  }
  
  /**
   * Gives the same result as getCount, but reads the length under the array lock.
   */
  public int countItems() {
    int count = 0;
    if (items != null) {
      synchronized(items) {
        count = items.length;
      }
    }
    return count;
  }
  
  
  @Override
  public int getCount() {
    int count = 0;
    if (items != null) {
      count = items.length;
    }
    return count;
  }

  @Override
  public Object getItem(int position) {
    // position must lie in 0..getCount()-1; an out-of-range index throws from the array access.
    return (items == null) ? null : items[position];
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so callers identify entries by position.
    return 0;
  }

  @Override
  public View getView(int position, View v, 
                      ViewGroup container) {
    View view = v;
    DetailViewHolder holder;
    FileEntry fe = (FileEntry) getItem(position);
    if (view == null) {
      view = createView();
      holder = createHolder(view);
      view.setTag(holder);
    } else {
      holder = (DetailViewHolder)view.getTag();
      // The old image of a recycled row is cleared before bindView sets the icon for the new
      // entry.
      holder.icon.setImageBitmap(null);
      holder.icon.setImageDrawable(null);
    }
    bindView(holder, fe);
    
    return view;
  }

}
