/*
 * Lists running tasks and the network scan in a grid and keeps it current. onCreateView binds the
 * grid and bottom bar. onActivityCreated builds the adapter, loads it, hides the bar and starts a
 * ProgressManagerRefresher that reloads every 1.5 s until paused or stopped. A tap opens
 * AXProgressActivity for the chosen task id, or with id 0, which ProgressFragment reads as the
 * network scan; the EmptyListener hears of every refresh that finds no rows.
 */
package net.renvivel.androxplorer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.phone.AXProgressActivity;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.ui.DeviceUtils;

public class ProgressManagerFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private GridView grid;
    private ProgressListAdapter adapter;
    private AndroXplorerApp app;
    private EmptyListener listener;
    private ViewGroup bottomBar;
    /**
     * Package-private so ProgressManagerRefresher can repost itself on it.
     */
    Handler handler = new Handler();
    private Runnable refresher = new ProgressManagerRefresher(this);

    public ProgressManagerFragment() {
    }

    /**
     * Opens the progress screen for the network scan: progress_id 0 is the value
     * ProgressFragment.onCreate treats as the scan, and the title has no subtitle.
     */
    private void openProgressActivity() {
        Intent intent = new Intent(getActivity(), AXProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        String title = getString(R.string.progress_activity_title);

        intent.putExtra("Title", title);

        intent.putExtra("progress_id", 0L);

        AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) app
                .getBackgroundContext();
        if (activity != null)
            activity.launchIntent(intent);
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the task has left the registry; otherwise the title becomes the progress
     * title, " - " and the task's type text.
     */
    private void openProgress(long pid) {
        final SettingsStore progress = TaskRegistry.getTask(pid);
        if (progress != null) {
            String subtitle = progress.getTypeText();
            Intent intent = new Intent(getActivity(), AXProgressActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            String title = getString(R.string.progress_activity_title);

            intent.putExtra("Title", title
                    + " - " + subtitle);

            intent.putExtra("progress_id", pid);

            AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) app
                    .getBackgroundContext();
            if (activity != null)
                activity.launchIntent(intent);
        }

    }

    /**
     * Sets app, which openProgress and openProgressActivity use, so it must run before any item
     * click.
     */
    private void setupGrid() {
        app = (AndroXplorerApp) getActivity().getApplicationContext();

        adapter = new ProgressListAdapter(app, getActivity());

        grid.setOnItemClickListener(this);
        grid.setNumColumns(0);

        if (DeviceUtils.supportsOverScroll())
            grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        grid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_progress_manager, null);

        grid = (GridView) rootView.findViewById(R.id.foldergrid);
        bottomBar = (ViewGroup) rootView
                .findViewById(R.id.actionbar_compat_bottom);

        return rootView;
    }

    /**
     * A no-op until onActivityCreated creates the adapter. onEmpty fires on every refresh that
     * finds no rows, so with the 1.5 s refresher it repeats while the list stays empty.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.reload();
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0 && listener != null)
                listener.onEmpty();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(EmptyListener argListener) {
        this.listener = argListener;
    }

    public void stopRefresh() {
        if (handler != null)
            handler.removeCallbacks(refresher);
    }

    /**
     * Removing first keeps one pending refresh when onActivityCreated and onResume both start it;
     * the first run comes after 100 ms.
     */
    public void startRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refresher);
            handler.postDelayed(refresher, 100);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupGrid();
        // Loads the rows now so the grid is filled before the first timed refresh.
        adapter.reload();
        hideBottomBar();
        startRefresh();
    }

    // kind 0 is a task, kind 1 is the network scan
    @Override
    public void onItemClick(AdapterView aview, View view, int index, long id) {
        // getItem returns null for a position outside the current items.
        ProgressItem progressItem = (ProgressItem) adapter.getItem(index);
        if (progressItem != null) {
            if (progressItem.kind == 0)
                openProgress(progressItem.id);
            else if (progressItem.kind == 1)
                openProgressActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing runs only while the fragment is resumed.
        startRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefresh();
    }

}
