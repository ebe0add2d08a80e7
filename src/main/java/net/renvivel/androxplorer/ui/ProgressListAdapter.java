/*
 * Feeds the progress manager grid. reload snapshots the active tasks from TaskRegistry into the
 * items array, plus a network-scan row while a scan runs. getView binds rows reused through a
 * ProgressViewHolder kept in each row's tag. Binding re-reads each task from TaskRegistry, so row
 * texts and spinners stay current between reloads; the owner calls reload and then
 * notifyDataSetChanged.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.services.AXNetworkServerService;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.task.TaskState;

public class ProgressListAdapter extends BaseAdapter {
    protected boolean loading;
    protected AndroXplorerApp app = null;
    protected Activity activity = null;
    protected LayoutInflater inflater = null;
    /**
     * Null until the first reload, which getCount and getItem treat as an empty list.
     */
    protected ProgressItem[] items;

    public ProgressListAdapter(AndroXplorerApp app, Activity activity) {
        this.activity = activity;
        this.app = app;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private ProgressViewHolder createHolder(View v) {

        ProgressViewHolder holder = new ProgressViewHolder(this);

        holder.baseView = (View) v.findViewById(R.id.dirl_base);
        holder.bottomLine = (View) v.findViewById(R.id.bottom_line);
        holder.icon = (ImageView) v.findViewById(R.id.pm_img);
        holder.spinner = (ProgressBar) v.findViewById(R.id.pm_img_refresh);
        holder.titleView = (TextView) v.findViewById(R.id.pm_title);
        holder.statusView = (TextView) v.findViewById(R.id.pm_status);
        holder.typeView = (TextView) v.findViewById(R.id.pm_type);

        return holder;
    }

    /**
     * If the task is still registered, its state decides the spinner and its current texts
     * overwrite the item's fields, so later binds keep the latest values. Once the task is gone,
     * or in any other state, the row shows the done label with the item's last title and type.
     */
    private void bindProgressItem(ProgressViewHolder holder, ProgressItem item) {
        holder.icon.setImageResource(item.icon);

        boolean isRefreshing = false;

        final SettingsStore task = TaskRegistry.getTask(item.id);
        if (task != null) {
            TaskState state = task.getState();
            // RUNNING, WAIT_OVERWRITE and SHUTTING_DOWN show the spinner; every other state counts
            // as done.
            isRefreshing = (state == TaskState.RUNNING
                    || state == TaskState.WAIT_OVERWRITE || state == TaskState.SHUTTING_DOWN);

            item.title = task.getSecondaryText() + " - " + task.getPrimaryText();
            item.type = task.getTypeText();
            item.status = task.getStatusText();
        }
        if (isRefreshing) {
            holder.spinner.setVisibility(View.VISIBLE);
            holder.statusView.setText(item.status);
        } else {
            holder.spinner.setVisibility(View.INVISIBLE);
            holder.statusView.setText(app
                    .getString(R.string.progress_status_done));
        }
        holder.titleView.setText(item.title);
        holder.typeView.setText(item.type);
    }

    private View inflateRow() {
        View base = inflater.inflate(R.layout.fragment_progress_manager_detail,
                null);

        return base;
    }

    /**
     * The scan row's title follows the service's live scanning state; its status is left blank and
     * its type is the service name set in reload.
     */
    private void bindNetworkItem(ProgressViewHolder holder, ProgressItem item) {
        holder.icon.setImageResource(item.icon);

        if (AXNetworkServerService.isScanning()) {
            holder.spinner.setVisibility(View.VISIBLE);
            item.title = app.getString(R.string.network_scanning);
        } else {
            holder.spinner.setVisibility(View.INVISIBLE);
            item.title = app.getString(R.string.progress_status_done);
        }
        holder.titleView.setText(item.title);
        holder.statusView.setText("");
        holder.typeView.setText(item.type);
    }

    // kind 0 is a task, kind 1 is the network scan
    private void bindItem(ProgressViewHolder holder, ProgressItem item) {
        // Any other kind binds nothing, so a recycled row keeps its earlier contents.
        if (item.kind == 0)
            bindProgressItem(holder, item);
        else if (item.kind == 1)
            bindNetworkItem(holder, item);
    }

    /**
     * Rebuilds the rows from scratch: one per non-null active task with title "secondary -
     * primary", kind 0 and the task id. The scan row comes last, with id -1, kind 1 and a
     * theme-matched network icon.
     */
    public void reload() {
        boolean isLightTheme = app.getPanelStateProvider().isLightTheme();

        List<ProgressItem> rows = null;
        loading = true;
        rows = new ArrayList<ProgressItem>();

        List<SettingsStore> tasks = TaskRegistry.getActiveTasks();
        for (SettingsStore task : tasks) {

            if (task != null) {
                ProgressItem item = new ProgressItem(this, task.getSecondaryText()
                        + " - " + task.getPrimaryText(), task.getTypeText(),
                        task.getStatusText(), task.getTaskId(),
                        0, task.getIconResId());
                rows.add(item);
            }
        }
        // The scan row's id of -1 is never looked up, because clicks and binding dispatch on kind
        // 1 instead.
        if (AXNetworkServerService.isScanning()) {
            ProgressItem item1;
            if (isLightTheme)
                item1 = new ProgressItem(this, app.getString(R.string.network_scanning),
                        app.getString(R.string.network_service_name), "", -1,
                        1, R.drawable.ic_title_network_light);
            else
                item1 = new ProgressItem(this, app.getString(
                        R.string.network_scanning), app.getString(
                        R.string.network_service_name), "", -1, 1, R.drawable.ic_title_network);
            rows.add(item1);
        }

        items = new ProgressItem[rows.size()];
        rows.toArray(items);

        loading = false;
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.length);
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which the fragment's click handler checks for.
        return ((items == null || position < 0 || position > items.length - 1) ? null
                : items[position]);
    }

    @Override
    public long getItemId(int position) {
        // Rows report no stable ids.
        return (0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ProgressViewHolder holder = null;
        // Indexes without a bounds check, relying on the list asking only for positions below
        // getCount.
        ProgressItem item = (ProgressItem) items[position];

        // A new row is inflated and its holder built once; recycled rows reuse the holder from
        // their tag.
        if (row == null) {
            row = inflateRow();

            holder = createHolder(row);
            row.setTag(holder);
        } else
            holder = (ProgressViewHolder) row.getTag();

        bindItem(holder, item);

        return (row);
    }

}
