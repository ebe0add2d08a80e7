/*
 * Shows live progress for one task from TaskRegistry, or for the network scan when the progress_id
 * argument is 0. onCreate reads that id and looks the task up, onCreateView binds the views, and
 * onActivityCreated scales the bar to 0-1000, builds the Cancel bar and starts polling. The
 * ProgressUpdater poller calls refresh every 300 ms until refresh returns false, then notifies
 * clickListener and opens the progress manager. onResume restarts polling and onPause and onStop
 * cancel it.
 */
package net.renvivel.androxplorer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.phone.AXProgressManagerActivity;
import net.renvivel.androxplorer.services.AXNetworkServerService;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.task.TaskState;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class ProgressFragment extends Fragment implements View.OnClickListener {

    /**
     * Task id from the arguments; 0 selects the network scan instead of a task.
     */
    private long progressId;
    /**
     * Task fetched once in setProgressId; refresh keeps using this reference, while onClick looks
     * the id up again.
     */
    private SettingsStore progress;

    private ProgressBar progressBar;
    private TextView titleView;
    private TextView subMessageView;
    private TextView leftTopInfoView;
    private TextView rightTopInfoView;
    private TextView leftBottomInfoView;
    private TextView rightBottomInfoView;

    private AndroXplorerApp app;

    /**
     * Package-private so ProgressUpdater can find the cancel button in it.
     */
    ViewGroup bottomBar;

    /**
     * Posts poller on the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler();

    private boolean visible = true;

    /**
     * Receives every click after onClick's own handling, plus the cancel-button click that
     * ProgressUpdater sends when polling ends.
     */
    View.OnClickListener clickListener = null;

    private boolean networkScan = false;

    /**
     * Repeating poll step; it reposts itself after 300 ms while refresh returns true.
     */
    Runnable poller = new ProgressUpdater(this);

    private void addSeparator() {
        ImageView separatorView = new ImageView(getActivity(), null,
                R.attr.actionbarCompatSeparatorStyle);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(2,
                ViewGroup.LayoutParams.MATCH_PARENT);
        separatorView.setLayoutParams(params);

        bottomBar.addView(separatorView);
    }

    /**
     * Tablets end with an empty bar; other devices get a single Close button, since
     * addCancelButton clears the bar first.
     */
    private void resetBottomBar() {
        if (DeviceUtils.isTablet(app)) {
            if (bottomBar.getChildCount() > 0)
                bottomBar.removeAllViews();
        } else {
            addCancelButton(true);
        }

    }

    private void showScanningTitles() {
        titleView.setText(app.getString(R.string.network_scanning));
        subMessageView.setText(app.getString(R.string.network_service_name));
    }

    /**
     * Appends an image button to bottomBar with its icon decoded to 6/11 of the bottom-bar button
     * width and centered. Position places separators as in ActionBarHelper.addButton: 0 before, 1
     * after, 2 both.
     */
    private View addButton(int iconId, int descriptionId,
                           View.OnClickListener onClickListener, int position) {

        ImageButton button = new ImageButton(getActivity(), null,
                R.attr.actionbarCompatItemStyle);

        int width = (int) getActivity().getResources().getDimension(
                R.dimen.actionbar_compat_bottom_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(params);

        // Integer arithmetic: a 55 px width gives 55 * 6 / 11 = 30 px; 48 px gives 288 / 11 = 26.
        int imageSize = width * 6 / 11;

        Bitmap image = ImageDecoder.decodeScaledResource(getActivity(), iconId,
                imageSize);

        button.setImageBitmap(image);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        button.setContentDescription(getActivity().getString(descriptionId));
        button.setOnClickListener(onClickListener);

        if (position == 0 || position == 2) {
            addSeparator();
        }

        bottomBar.addView(button);

        if (position > 0)
            addSeparator();

        return button;
    }

    /**
     * Clears the bar and rebuilds it as an icon button, a separator and a text button, both
     * buttons routing clicks to this fragment's onClick through their ids. isClose picks the close
     * label over cancel.
     */
    private void addCancelButton(boolean isClose) {

        if (bottomBar.getChildCount() > 0)
            bottomBar.removeAllViews();

        // Add cancel button symbol
        int iconId = R.drawable.ic_title_cancel;

        boolean isLightTheme = app.getPanelStateProvider().isLightTheme();
        if (isLightTheme) {
            iconId = R.drawable.ic_title_cancel_light;
        }

        View button = addButton(iconId, R.string.action_bar_cancel, this, 1);
        button.setId(R.id.actionbar_compat_cancel);

        // Zero width with weight 1 makes the text button take all space left after the icon, which
        // only works if bottomBar is a LinearLayout.
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        btParams.weight = 1;

        String text;
        if (isClose)
            text = getActivity().getString(R.string.close);
        else
            text = getActivity().getString(R.string.cancel);

        Button textButton = new Button(getActivity(), null,
                R.attr.actionbarCompatTextButtonSmallStyle);
        textButton.setId(R.id.actionbar_compat_cancel_text);

        textButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        textButton.setLayoutParams(btParams);
        textButton.setText(text);
        textButton.setOnClickListener(this);

        bottomBar.addView(textButton);
    }

    public ProgressFragment() {
    }

    /**
     * Scan progress is rescaled to the bar's 0-1000 range; for a task the getProgressValue result
     * is set as is. task may be null only on the scan path.
     */
    private void updateProgressBar(SettingsStore task) {
        if (networkScan) {
            // Example: 45 of 90 gives 45 * 1000 / 90 = 500, a half-full bar.
            int progress = (AXNetworkServerService.getScanProgress() * 1000) / AXNetworkServerService.getScanMax();
            progressBar.setProgress(progress);
        } else {

            if (progressBar != null) {

                progressBar.setProgress(task.getProgressValue());
            }
        }
    }

    /**
     * Indeterminate tasks keep their previous secondary progress and bottom texts; otherwise
     * secondary progress is in permille, matching the bar max of 1000.
     */
    private void updateSecondaryInfo(SettingsStore task) {
        if (!task.isIndeterminate()) {
            progressBar.setSecondaryProgress(task.getProgressPermille());
            leftBottomInfoView.setText(task.getCopiedSizeText());
            rightBottomInfoView.setText(task.getProcessedSizeText());
        }
    }

    /**
     * A finished task shows the done label, with the cancelled label added in parentheses when it
     * was cancelled. It clears the sub message, rebuilds the bottom bar and opens the progress
     * manager. Any other state shows the task's primary and secondary texts.
     */
    private void updateStatus(SettingsStore task) {
        if (task.getState() == TaskState.FINISHED) {
            String statusText = getActivity().getString(
                    R.string.progress_status_done);
            if (task.isCancelled()) {
                StringBuilder statusHtml = new StringBuilder();
                statusHtml.append(statusText);
                statusHtml.append(" ( ");
                statusHtml.append(getActivity().getString(
                        R.string.progress_status_cancelled));
                statusHtml.append(" )");
                statusText = statusHtml.toString();

            }
            titleView.setText(statusText);
            subMessageView.setText("");
            // This checks isLargeScreen, while resetBottomBar checks isTablet, so the two can
            // choose differently on the same device.
            if (DeviceUtils.isLargeScreen(getActivity())) {
                if (bottomBar.getChildCount() > 0)
                    bottomBar.removeAllViews();
            } else
                addCancelButton(true);

            openProgressManager();
        } else {
            String title = task.getPrimaryText();
            String subMessage = task.getSecondaryText();

            titleView.setText(title);
            subMessageView.setText(subMessage);
        }
    }

    // Open progress manager
    final void openProgressManager() {
        // The home activity comes from the app's background context; when there is none, nothing
        // is launched. The intent stays out of recents and carries the manager title as the Title
        // extra.
        AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) app
                .getBackgroundContext();
        if (activity != null) {
            Intent intent = new Intent(activity, AXProgressManagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            String title = activity
                    .getString(R.string.progress_manager_activity_title);

            intent.putExtra("Title", title);

            activity.launchIntent(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout attributes are not applied.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_progress, null);

        progressBar = (ProgressBar) rootView
                .findViewById(R.id.progress_horizontal);
        titleView = (TextView) rootView.findViewById(R.id.progress_title);
        subMessageView = (TextView) rootView
                .findViewById(R.id.progress_sub_message);
        leftTopInfoView = (TextView) rootView
                .findViewById(R.id.progress_left_top_info);
        rightTopInfoView = (TextView) rootView
                .findViewById(R.id.progress_right_top_info);
        leftBottomInfoView = (TextView) rootView
                .findViewById(R.id.progress_left_bottom_info);
        rightBottomInfoView = (TextView) rootView
                .findViewById(R.id.progress_right_bottom_info);

        bottomBar = (ViewGroup) rootView
                .findViewById(R.id.actionbar_compat_bottom);

        rootView.setOnClickListener(this);

        return rootView;
    }

    /**
     * @param argId the long id of the task which will be managed by this progress
     *              fragment
     */
    public void setProgressId(long argId) {
        progressId = argId;
        // An id with no registered task leaves progress null, and refresh then only resets the bar
        // and ends polling.
        progress = TaskRegistry.getTask(progressId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments the id stays 0 but networkScan stays false, so refresh treats it as a
        // missing task.
        if (args != null) {
            long argId = args.getLong("progress_id");
            setProgressId(argId);
            // id 0 stands for the network scan
            if (argId == 0)
                networkScan = true;
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Network scans have no count or speed text, so the top info lines are left unchanged.
     */
    public void updateInfo(SettingsStore task) {
        if (!networkScan) {
            rightTopInfoView.setText(task.getCountText());
            leftTopInfoView.setText(task.getElapsedAndSpeedText());
        }
    }

    /**
     * Returns whether work is still going on, which ProgressUpdater uses to decide whether to poll
     * again. The scan path is active while the service scans. The task path updates bar, info,
     * secondary info and status, then stops polling once the task is finished.
     */
    public boolean refresh() {
        boolean isActive = false;

        if (networkScan) {
            if (!AXNetworkServerService.isScanning()) {
                resetBottomBar();
            } else {
                showScanningTitles();
                updateProgressBar(null);
                isActive = true;
            }
        } else {
            if (progress == null) {
                resetBottomBar();
            } else {
                updateProgressBar(progress);
                updateInfo(progress);
                updateSecondaryInfo(progress);
                updateStatus(progress);
                if (progress == null) {
                    resetBottomBar();
                    stopPolling();
                } else if (progress.getState() == TaskState.FINISHED) {
                    resetBottomBar();
                    stopPolling();
                } else
                    isActive = true;
            }
        }
        return isActive;
    }

    public void stopPolling() {
        handler.removeCallbacks(poller);
    }

    /**
     * Removing first keeps a single pending poll when onActivityCreated and onResume both start
     * polling; the first tick comes after 100 ms.
     */
    public void startPolling() {
        handler.removeCallbacks(poller);
        handler.postDelayed(poller, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (AndroXplorerApp) getActivity().getApplicationContext();

        // The 1000 maximum is the scale used by the scan calculation and the permille secondary
        // progress.
        progressBar.setMax(1000);
        progressBar.setSecondaryProgress(0);
        progressBar.setProgress(0);

        if (visible) {
            bottomBar.setVisibility(View.VISIBLE);
            addCancelButton(false);
        } else
            bottomBar.setVisibility(View.GONE);
        startPolling();
    }

    @Override
    public void onClick(View target) {
        // Both the icon and the text cancel button come here. For the scan it starts the network
        // cache and shows a short toast. For a task it re-fetches the task by id, sets retry-all,
        // cancels it and disables the home activity's actions. Either way the progress manager
        // opens, and every click is then passed to clickListener.
        switch (target.getId()) {
            case R.id.actionbar_compat_cancel_text:
            case R.id.actionbar_compat_cancel: {
                AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) app
                        .getBackgroundContext();
                if (networkScan) {
                    String msg = getString(
                            R.string.action_bar_start_network_scanning_in_progress);
                    AXNetworkServerService.startNetCache(app
                            .getBackgroundContext());
                    ToastHelper th = ToastHelper.getInstance(app
                            .getBackgroundContext());
                    if (th != null)
                        th.show(msg, Toast.LENGTH_SHORT);
                } else {
                    final SettingsStore task = TaskRegistry.getTask(progressId);
                    if (task != null) {
                        task.setRetryAll(true);
                        task.cancel(true);
                        if (activity != null)
                            activity.setActionsEnabled(false);
                    }
                }
                // Open task manager
                if (activity != null)
                    activity.openProgressManager();
                break;
            }
        }
        if (clickListener != null)
            clickListener.onClick(target);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling when the fragment returns to the foreground.
        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops view updates while the fragment is not in the foreground; the removal in onStop
        // does nothing if none is pending.
        stopPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

}
