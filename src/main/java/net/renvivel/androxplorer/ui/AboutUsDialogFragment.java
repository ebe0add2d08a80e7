/*
 * Shows an about dialog: onCreate reads the "dTitle" argument, onCreateView inflates the layout
 * and finds its two text views, and onActivityCreated fills them once the application object is
 * available. The title, built from that argument plus the package version name, is set and the
 * dialog made cancelable only while no close listener is registered, so setCloseListener changes
 * this only if called before onActivityCreated.
 */
package net.renvivel.androxplorer.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;

public class AboutUsDialogFragment extends DialogFragment implements OnClickListener {
	private TextView aboutTextView;
	private TextView authorView;
    private AndroXplorerApp app;
    OnClickListener closeListener = null;
	String title;
	ViewGroup rootView;
	private String aboutText = "(<b>c</b>)<i>Alex M. Sample</i>";
	private String author = "";

	/**
	 * Reads this package's own PackageInfo and returns its versionName; returns null when the
	 * package manager reports the name as not found, so callers must check for null.
	 */
	public static String getAppVersion(Context context) {
		String version = null;
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  rootView = (ViewGroup) inflater.inflate(
	            R.layout.fragment_about_us, null);
	        aboutTextView = (TextView) rootView.findViewById(R.id.about_us_texts);
	        authorView = (TextView)rootView.findViewById(R.id.author);
	        return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  Bundle arguments = getArguments();

          if (arguments != null) {
                title = arguments.getString("dTitle");
          }
          
	}
	
	
	public void setCloseListener(OnClickListener listener){
		closeListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 this.app = (AndroXplorerApp) getActivity().getApplicationContext();
		 if(app != null){
			  String version = getAppVersion(getActivity());
			  // A registered close listener skips both the title and the cancel settings; the
			  // texts below are filled either way.
			  if(closeListener == null){
				if (version != null) {
			  			// With title "About" and version "2.1" the dialog shows the leading spaces
			  			// followed by "About 2.1"; no version means no title is set at all.
			  			getDialog().setTitle("               "+title+" "+version);
				}
	          	getDialog().setCancelable(true);
      			getDialog().setCanceledOnTouchOutside(true);
			  }
                // Both texts are HTML, so Html.fromHtml turns tags such as b and i into styled
                // text.
                aboutTextView.setText(Html.fromHtml(aboutText));
                author = app.getString(R.string.about_us_author);
                authorView.setText(Html.fromHtml(author));
		 }
	}


	@Override
	public void onClick(View v) {
		
		
	}


	
	
}
