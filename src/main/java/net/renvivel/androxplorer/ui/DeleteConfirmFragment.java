/*
 * Confirmation dialog that shows a message above a grid filled by DeleteGridAdapter, with Cancel
 * and OK in a bottom bar. The "Msg" and "Title" arguments supply the text; the dialog title,
 * cancel on outside touch and self-dismiss apply only on tablets. OK asks the home activity,
 * reached as the app's background context, to delete its selected items. Every click is then
 * passed to the optional click listener.
 */
package net.renvivel.androxplorer.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.ui.DeviceUtils;

public class DeleteConfirmFragment extends DialogFragment implements View.OnClickListener {
	
	private String message = "";
	/**
	 * Stays empty when no "Title" argument is given, so onActivityCreated sets no dialog title.
	 */
	private String dialogTitle = "";
	DeleteGridAdapter adapter;
	private GridView gridView;
	private ViewGroup bottomBar;
	private TextView titleView;
	private TextView messageView;
	
	/**
	 * Read only in onActivityCreated, so setShowBottomBar has an effect only when called before
	 * that.
	 */
	private boolean showBottomBar = true;
	AndroXplorerApp app;
	ViewGroup root;
	
	View.OnClickListener clickListener = null;
	View.OnLongClickListener longClickListener = null;

	/**
	 * Also assigns app, which setupActionBar and onClick rely on, so it must run before them.
	 */
	private void setupGrid() {
		
		app = (AndroXplorerApp) getActivity()
				.getApplicationContext();
		
		adapter = new DeleteGridAdapter(app,getActivity());
		gridView.setNumColumns(0);
		if (DeviceUtils.supportsOverscroll())
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setAdapter(adapter);
		
	}
	
	/**
	 * The bar is built left to right as cancel icon, left-aligned Cancel text, right-aligned OK
	 * text, then OK icon. Both text buttons share one weight-1 layout, so they split the leftover
	 * width equally. The icon buttons get the external long-click listener directly.
	 */
	private void setupActionBar() {

		if (bottomBar.getChildCount() > 0) {
			bottomBar.removeAllViews();
		}
		
		boolean isLight = app.getPanelStateProvider().isLightTheme();
		
		ActionBarHelper.addButton(isLight?R.drawable.ic_title_cancel_light:R.drawable.ic_title_cancel,
				R.string.action_bar_cancel, 1, this,
				this.longClickListener, this.getActivity(), bottomBar)
				.setId(R.id.actionbar_compat_cancel);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;

		String text = getActivity().getString(R.string.cancel);
		Button textView = new Button(getActivity(), null,
				R.attr.actionbarCompatTextButtonSmallStyle);
		textView.setId(R.id.actionbar_compat_cancel_text);
		textView.setLayoutParams(layoutParams);
		textView.setText(text);
		textView.setOnClickListener(this);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		bottomBar.addView(textView);
		
		text = getActivity().getString(R.string.ok);
		textView = new Button(getActivity(), null,
				R.attr.actionbarCompatTextButtonSmallStyle);
		textView.setId(R.id.actionbar_compat_ok_text);
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		textView.setText(text);
		textView.setOnClickListener(this);
		bottomBar.addView(textView);
		
		ActionBarHelper.addButton(isLight?R.drawable.ic_action_ok_light:R.drawable.ic_action_ok,
				R.string.ok, 0, this,
				this.longClickListener, this.getActivity(), bottomBar)
				.setId(R.id.actionbar_compat_ok);
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = (ViewGroup) inflater.inflate(R.layout.fragment_delete_with_warning,null);

		messageView = (TextView)root.findViewById(R.id.alert_message);
		// The message view stays hidden; the "Msg" text is shown in titleView instead.
		messageView.setVisibility(View.GONE);
		titleView = (TextView) root.findViewById(R.id.alert_title);
		gridView = (GridView)root.findViewById(R.id.foldergrid);
		bottomBar = (ViewGroup) root
				.findViewById(R.id.actionbar_compat_bottom);
	      
		return root;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			message = bundle.getString("Msg");
			String title = bundle.getString("Title");
			if (title != null) {
				dialogTitle = title;
			}
		}
	}
	
	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	titleView.setText(message);
    	// Tablets get a real titled, cancelable dialog; on other devices the fragment sets no
    	// title.
    	if (dialogTitle.length()>0 && DeviceUtils.isTablet(getActivity())) {
    		getDialog().setTitle(dialogTitle);                             
			getDialog().setCancelable(true);
			getDialog().setCanceledOnTouchOutside(true); 
    	}
    	setupGrid();
    	refreshGrid();
    	if (showBottomBar) {
    		bottomBar.setVisibility(View.VISIBLE);
    		setupActionBar();
    	} else {
    		bottomBar.setVisibility(View.GONE);
    	}
    }
    
	public void setShowBottomBar(boolean show) {
		showBottomBar = show;
	}
	
	/**
	 * Cancel ids match no case, so they only forward to the listener. On tablets every click,
	 * including OK, also dismisses the dialog; elsewhere the fragment never dismisses itself.
	 */
	@Override
	public void onClick(View v) {
		
		int resId = v.getId();
		switch (resId) {
		
		case R.id.actionbar_compat_ok:
		case R.id.actionbar_compat_ok_text:
			AndroXplorerHomeActivity mainActivity = (AndroXplorerHomeActivity) app
					.getBackgroundContext();
			if (mainActivity != null) {
				mainActivity.deleteSelected();
			}
			break;
			
		}
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		if (DeviceUtils.isTablet(getActivity())) {
			dismiss();
		}
	}
	
	/**
	 * Reloads the adapter's data and redraws the grid; it can only work after setupGrid has
	 * created the adapter.
	 */
	public void refreshGrid() {
		adapter.refresh();  
		gridView.invalidate();	
	}
	
	
}
