/*
 * A dialog fragment that shows a heading and a message above a bottom bar of cancel and OK
 * buttons, each offered both as an icon and as a text button. onCreate reads the arguments and
 * onCreateView finds the views. onActivityCreated then fetches the application, builds the bar and
 * fills in the text, so it depends on both earlier steps. Pressing either OK button runs the
 * default action, which for type 0 starts a backup into the backup folder. Every click is then
 * passed to the optional click listener, and the dialog is dismissed when DeviceUtils says it
 * should be.
 */
package net.renvivel.androxplorer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileTasks.BackupTask;

public class AlertFragment extends android.support.v4.app.DialogFragment implements
        View.OnClickListener {

    /**
     * Bottom bar container, emptied and refilled by buildActionBar.
     */
    private ViewGroup actionBarLayout;
    TextView titleView;
    TextView messageView;
    AndroXplorerApp app;

    /**
     * These three stay empty strings when there are no arguments. When arguments exist, any
     * missing key leaves the field null, because Bundle.getString returns null for an absent key.
     */
    String message = "";
    String dialogTitle = "";
    String title = "";
    /**
     * Chooses the default action in runDefaultAction. A missing key also gives 0, since
     * Bundle.getInt defaults to 0, and 0 means the backup.
     */
    private int type = 0;

    /**
     * When set, onClick forwards every click here after the default action, and onActivityCreated
     * skips giving the dialog a title.
     */
    View.OnClickListener clickListener = null;
    /**
     * Passed only to the two icon buttons; the text buttons get no long-click listener.
     */
    View.OnLongClickListener longClickListener = null;

    private void buildActionBar() {
        // Clearing first keeps a second call from adding a second set of buttons.
        if (actionBarLayout.getChildCount() > 0) {
            actionBarLayout.removeAllViews();
        }

        // The light theme picks the light variants of both icons.
        boolean light = app.getPanelStateProvider().isLightTheme();
        // Buttons are added left to right: cancel icon, cancel text, OK text, OK icon. The ids set
        // on them are what onClick switches on.
        ActionBarHelper.addButton(light ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
                R.string.action_bar_cancel, 1, this, longClickListener,
                getActivity(), actionBarLayout).setId(
                R.id.actionbar_compat_cancel);
        // cancel text button

        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A width of 0 with weight 1, shared by both text buttons, splits the space the icons
        // leave evenly between the two labels.
        textParam.weight = 1;
        String text = getActivity().getString(net.renvivel.androxplorer.R.string.cancel);

        Button buttonText = new Button(getActivity(), null, R.attr.actionbarCompatTextButtonSmallStyle);
        buttonText.setId(R.id.actionbar_compat_cancel_text);
        buttonText.setLayoutParams(textParam);
        buttonText.setText(text);
        buttonText.setOnClickListener(this);
        // Left gravity here and right gravity on the OK text push the two labels toward opposite
        // edges.
        buttonText.setGravity(android.view.Gravity.LEFT
                | android.view.Gravity.CENTER_VERTICAL);
        actionBarLayout.addView(buttonText);

        // ok text button
        String text2 = getActivity().getString(net.renvivel.androxplorer.R.string.ok);
        Button buttonText2 = new Button(getActivity(), null, R.attr.actionbarCompatTextButtonSmallStyle);
        buttonText2.setId(R.id.actionbar_compat_ok_text);
        buttonText2.setLayoutParams(textParam);
        buttonText2.setGravity(android.view.Gravity.RIGHT
                | android.view.Gravity.CENTER_VERTICAL);
        buttonText2.setText(text2);
        buttonText2.setOnClickListener(this);
        actionBarLayout.addView(buttonText2);

        ActionBarHelper.addButton(light ? R.drawable.ic_action_ok_light : R.drawable.ic_action_ok, R.string.ok, 0,
                this, longClickListener, getActivity(), actionBarLayout).setId(
                R.id.actionbar_compat_ok);
    }

    /**
     * Only type 0 has an action. For any other type the OK buttons do nothing beyond forwarding
     * the click and the dismissal check.
     */
    public void runDefaultAction() {
        switch (type) {
            case 0:
                executeAction();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_alert, null);
        // These views must be found here, because onActivityCreated writes to them and fills the
        // bar.
        messageView = (TextView) view.findViewById(R.id.alert_message);
        titleView = (TextView) view.findViewById(R.id.alert_title);
        actionBarLayout = (ViewGroup) view
                .findViewById(R.id.actionbar_compat_bottom);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when no Bundle was set, and then the field defaults stay.
        Bundle bdl = getArguments();
        if (bdl != null) {
            message = bdl.getString("dMMsg");
            dialogTitle = bdl.getString("dMTitle");
            title = bdl.getString("dTitle");
            type = bdl.getInt("dType");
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
        // The application must be set before buildActionBar reads the theme and before
        // executeAction reads the backup folder.
        app = (AndroXplorerApp) getActivity().getApplicationContext();
        buildActionBar();
        titleView.setText(dialogTitle);
        messageView.setText(message);
    	// A title is set, and back presses or outside touches made to cancel, only when a
    	// non-empty title came in and no click listener was given. Otherwise the dialog's cancel
    	// settings are left as they were.
    	if (title != null && title.length() > 0 && clickListener == null) {
    		getDialog().setTitle(title);
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);      
    	}
    }


    @Override
    public void onClick(View v) {
        // Order matters: the default action runs before the listener sees the click, and dismissal
        // comes last. Ids other than the two OK ids, such as those of the cancel buttons, skip the
        // default action.
        switch (v.getId()) {
            case R.id.actionbar_compat_ok:
            case R.id.actionbar_compat_ok_text:
                runDefaultAction();
                break;

        }

        if (clickListener != null) {
            clickListener.onClick(v);
        }

        if (net.renvivel.androxplorerbase.ui.DeviceUtils.shouldDismissDialog(getActivity()))
            this.dismiss();
    }

    /**
     * Backs up into the backup folder. dialogTitle serves both as the visible heading and as the
     * task's argument.
     */
    public void executeAction() {
        // The folder is read from settings at click time. It reaches the task through createBackup
        // before execute starts the task with a one-element argument array.
        String path = app.getPanelStateProvider().getBackupDir();
        BackupTask backupTask = new BackupTask(app);
        backupTask.createBackup(path);
        backupTask.execute(new String[]{dialogTitle});
    }

}
