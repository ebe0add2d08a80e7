/*
 * Shows a dialog that lists the items delivered by FileListLoader in a grid and starts a
 * RestoreTask on the chosen item's name. onActivityCreated builds the cancel and OK buttons and
 * sets the dialog title from the dTitle argument when no external listener is set. It then creates
 * the adapter and starts the loader, which reports back through onLoaded. Tapping a grid item
 * makes it the only selection and shows its name in the title view, and OK restores that entry.
 * Every button click cancels the loader and is forwarded to the external click listener if one is
 * set; without one, the fragment dismisses itself.
 */
package net.renvivel.androxplorer.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.tasks.FileListLoader;
import net.renvivel.androxplorer.fileTasks.RestoreTask;
import net.renvivel.androxplorerbase.d.BatchListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.ui.ToastHelper;

@SuppressWarnings("rawtypes")
public class RestoreDataFragment extends android.support.v4.app.DialogFragment implements OnClickListener,
                       OnItemClickListener,
                       BatchListener {
  TextView title;
  AndroXplorerApp app;
  private GridView folderGrid;
  private FileDetailsAdapter adapter;
  private FileListLoader loadTask;
  private ViewGroup bottomBar;
  /**
   * Dialog title from the dTitle argument; applied only when no external click listener is set.
   */
  String title2;

  OnClickListener clickListener;
  OnLongClickListener longClickListener;
  /**
   * Grid position of the chosen item, or -1 while nothing is selected.
   */
  private int selectedPosition;
  
  public RestoreDataFragment() {
    title2 = "";
    clickListener = null;
    longClickListener = null;
    selectedPosition = -1;
  }
  
  private void setupGrid() {
    LayoutInflater inflater;
    inflater = (LayoutInflater)getActivity().
                      getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A fresh adapter starts empty until onLoaded supplies items.
    adapter = new FileDetailsAdapter(app,inflater);
    folderGrid.setOnItemClickListener(this);
    folderGrid.setAdapter(adapter);
  }
  
  /**
   * The bar is cleared first so repeated setup never stacks buttons. Buttons go in this order:
   * cancel icon, cancel text, OK text, OK icon. Both text buttons share one weight-1 layout, so
   * they split the free width evenly, cancel aligned left and OK right.
   */
  private void setupButtons() {
    if (bottomBar.getChildCount() > 0) {
      bottomBar.removeAllViews();
    }
    
    int id = R.drawable.ic_title_cancel;
    boolean lightBackground = app.getPanelStateProvider().isLightTheme();
    if (lightBackground) {
      id = R.drawable.ic_title_cancel_light;
    }
    ActionBarHelper.addButton(id, R.string.action_bar_cancel,
                              1,
                              this, longClickListener,getActivity(),
                              bottomBar).setId(R.id.actionbar_compat_cancel);

    LinearLayout.LayoutParams lp;
    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    lp.weight = 1;
    
    String buttonText = getActivity().getString(R.string.cancel);
    Button b = new Button(getActivity(), null, R.attr.actionbarCompatTextButtonSmallStyle);
    b.setId(R.id.actionbar_compat_cancel_text);
    b.setLayoutParams(lp);
    b.setText(buttonText);
    b.setOnClickListener(this);
    b.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    bottomBar.addView(b);
    
    buttonText = getActivity().getString(R.string.ok);
    b = new Button(getActivity(), null, R.attr.actionbarCompatTextButtonSmallStyle);
    b.setId(R.id.actionbar_compat_ok_text);
    b.setLayoutParams(lp);
    b.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    b.setText(buttonText);
    b.setOnClickListener(this);
    bottomBar.addView(b);
    
    
    id=R.drawable.ic_action_ok;
    if (lightBackground) {
      id = R.drawable.ic_action_ok_light;
    }
    ActionBarHelper.addButton(id, R.string.ok,
                              0, this,
                              longClickListener,getActivity(),bottomBar).setId(R.id.actionbar_compat_ok);
  }
  
  /**
   * With no selection, only a toast is shown. dismiss() runs only without an external listener, since
   * onClick forwards to that listener afterwards.
   */
  private void restoreSelected() {
    if (selectedPosition == -1) {
      String msg = app.getString(R.string.restore_need_selection);
      ToastHelper toast = ToastHelper.from(app.getCurrentActivity());
      if (toast != null) {
        toast.show(msg, Toast.LENGTH_SHORT);
      }
    } else {
      // The position indexes the adapter's current array, and only the entry's name is handed to
      // RestoreTask.
      FileEntry fe = (FileEntry)adapter.getItem(selectedPosition);

      RestoreTask task = new RestoreTask(app);
      task.execute(new String[] {fe.getName()});
      if (clickListener == null){
        dismiss();
      }
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,
                                                    ViewGroup container,
                                                    Bundle savedInstanceState) {
    ViewGroup vg; 
    vg = (ViewGroup)inflater.inflate(R.layout.fragment_restore_data, null);
    title = (TextView)vg.findViewById(R.id.alert_title);
    bottomBar = (ViewGroup)vg.findViewById(R.id.actionbar_compat_bottom);
    folderGrid = (GridView)vg.findViewById(R.id.foldergrid);
    return vg;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle temp;
    temp = getArguments();
    if (temp != null) {
      title2 = temp.getString("dTitle");
    }
  }
  
  public void setClickListener(OnClickListener buttonPressListener) {
    clickListener = buttonPressListener;
  }
  
  public void setLongClickListener(
                             OnLongClickListener buttonLongPressListener) {
    longClickListener = buttonLongPressListener;
  }
  
  @Override
  public void onLoaded(FileEntry[] newValues,boolean isComplete) {
    // Before completion, the no-item message appears only if nothing was delivered and the adapter
    // is empty, and partial arrays are not shown. On completion, a non-null array replaces the
    // list, and an empty result shows the message.
    if (!isComplete) {
      if ((newValues == null) && (adapter.countItems() ==0)){
        String text = app.getString(R.string.restore_no_item);
        title.setText(text);
      }
    } else {
      if (newValues != null) {
        adapter.setItems(newValues);
      }
      if (adapter.countItems() == 0) {
        String text = app.getString(R.string.restore_no_item);
        title.setText(text);
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState){
    super.onActivityCreated(savedInstanceState);
    app = (AndroXplorerApp)getActivity().getApplicationContext();
    setupButtons();
    // The dialog gets the dTitle title and becomes cancelable only if no external listener has
    // been set by this point.
    if ((title2 != null && title2.length() > 0) && (clickListener == null)) {
      getDialog().setTitle(title2);
      getDialog().setCancelable(true);
      getDialog().setCanceledOnTouchOutside(true);
    }
    // The adapter must exist before loading starts, because onLoaded reads its count.
    setupGrid(); 
    startLoad();
  }

  @Override
  public void onDestroy() {
    // Stops any load still running when the fragment is destroyed.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    super.onDestroy();
  }
  
  @Override
  public void onClick(View v) {
    // Any click cancels the loader, which startLoad() in onActivityCreated(...) has already created.
    loadTask.cancel(true);
    // Example: with an external listener, OK with nothing selected shows the toast and still
    // forwards the click. Without one, Cancel dismisses, and OK dismisses only after a restore
    // starts.
    switch (v.getId()) {
      case R.id.actionbar_compat_cancel_text:
      case R.id.actionbar_compat_cancel:
        if (clickListener == null) {
          dismiss();
        }
        break;
      case R.id.actionbar_compat_ok_text:
      case R.id.actionbar_compat_ok:
        restoreSelected();
        break;      
    }
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position,
                          long id) {
    // Clearing every entry first keeps the selection to a single item; the adapter is then
    // notified explicitly because these setters do not redraw.
    adapter.clearSelection();
    adapter.setItemSelected(position, true);
    
    FileEntry fe = (FileEntry)adapter.getItem(position);
    // The title view doubles as the selection label.
    title.setText(fe.getName());
    adapter.notifyDataSetChanged();
    
    selectedPosition = position;
  }
  
  public void startLoad() {
    // Any earlier loader is cancelled first, so only one feeds onLoaded at a time.
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    loadTask = new FileListLoader(app, this);
    loadTask.execute(new Void[] {});
  }  

}
