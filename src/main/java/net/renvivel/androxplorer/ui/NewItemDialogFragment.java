/*
 * Offers a choice between a new folder and a new file, and hands the choice to the home activity,
 * reached as the app's background context. A folder calls showTextEntry(0) and a file calls
 * openNewTextFile. The "dTitle" and "dMessage" arguments give the title and message. When a click
 * listener is set, it receives each click and the fragment neither titles nor dismisses its
 * dialog; otherwise it acts as a cancelable dialog that dismisses itself.
 */
package net.renvivel.androxplorer.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;

public class NewItemDialogFragment extends DialogFragment implements View.OnClickListener{

	View.OnClickListener clickListener = null;
	private String dialogTitle;
	private String dialogMessage;
	
	Button newFileButton;
	Button newFolderButton;
	TextView messageView;
	ViewGroup root;

	/**
	 * Does nothing when the background context is null; createNewFile follows the same pattern.
	 */
	private void createNewFolder() {
		AndroXplorerApp app = (AndroXplorerApp) getActivity()
				.getApplicationContext();
		AndroXplorerHomeActivity mainActivity = (AndroXplorerHomeActivity) app
				.getBackgroundContext();
		if (mainActivity != null) {
			mainActivity.showTextEntry(0);
		}	
	}

	private void createNewFile() {
		AndroXplorerApp app = (AndroXplorerApp) getActivity()
				.getApplicationContext();
		AndroXplorerHomeActivity mainActivity = (AndroXplorerHomeActivity) app
				.getBackgroundContext();
		if (mainActivity != null) {
			mainActivity.openNewTextFile();
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	root = (ViewGroup) inflater.inflate(R.layout.fragment_create_new_item_selection,null);
    	// Listeners are attached in onActivityCreated, not here.
    	newFolderButton = (Button)root.findViewById(R.id.radio_new_folder);
    	newFileButton = (Button)root.findViewById(R.id.radio_new_file);
    	
    	messageView = (TextView) root
				.findViewById(R.id.cni_selection_message);

        return root;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave the title and message null.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			dialogTitle = bundle.getString("dTitle");
			dialogMessage = bundle.getString("dMessage");
		}
	}
    
	/**
	 * Must be set before onActivityCreated, where its presence decides whether the dialog is given
	 * a title.
	 */
	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

    /**
     * Title and cancel-on-outside-touch are applied only when no click listener is set. This
     * matches onClick, which calls dismiss() only when there is no listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

    	newFolderButton.setOnClickListener(this);
    	newFileButton.setOnClickListener(this);
        
        messageView.setText(dialogMessage);
        if (clickListener == null) {
        	getDialog().setTitle(dialogTitle);
        	getDialog().setCanceledOnTouchOutside(true);
        	getDialog().setCancelable(true);
        }
    }

	/**
	 * The create action runs first. The click then goes to the listener, or dismiss() is called when
	 * there is none.
	 */
	@Override
	public void onClick(View v) {
		
        switch(v.getId()) {
        case R.id.radio_new_folder:
			createNewFolder();
			break;
		case R.id.radio_new_file:
			createNewFile();
			break;
		}
        if (clickListener != null) {
        	clickListener.onClick(v);
        } else {
        	dismiss();
        }
	}

}
