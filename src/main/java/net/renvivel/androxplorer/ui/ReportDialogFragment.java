/*
 * Shows a message, a title and a grid of report entries for one progress id taken from
 * ReportManager. onCreate reads the arguments and loads the entries before any view exists;
 * onActivityCreated fills the texts, creates the adapter and hands it the entries. Without a
 * clickListener the fragment acts as a stand-alone dialog that cancel clicks dismiss; with one,
 * the listener decides.
 */
package net.renvivel.androxplorer.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.report.ReportManager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;

public class ReportDialogFragment extends DialogFragment implements
        View.OnClickListener {

    private GridView grid;
    private long progressId;
    private TextView messageView;
    private TextView titleView;

    ReportListAdapter adapter;
    AndroXplorerApp app;
    private List items;

    private String message = "";
    private String messageTitle = "";
    private String dialogTitle = "";

    /**
     * When set, the host handles dismissal: onActivityCreated leaves the dialog settings alone and
     * onClick only forwards the click.
     */
    View.OnClickListener clickListener = null;
    View.OnLongClickListener longClickListener = null;

    public ReportDialogFragment() {
        super();
    }

    private void setupGrid() {
        app = (AndroXplorerApp) getActivity().getApplicationContext();

        adapter = new ReportListAdapter(getActivity());

        grid.setNumColumns(0);

        if (DeviceUtils.supportsOverScroll())
            grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        grid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_report_with_list, null);

        messageView = (TextView) rootView.findViewById(R.id.alert_message);
        titleView = (TextView) rootView.findViewById(R.id.alert_title);
        grid = (GridView) rootView.findViewById(R.id.foldergrid);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold dMessage, dMTitle, Title and progress_id. Items load here, before
        // any view exists.
        Bundle args = getArguments();
        message = args.getString("dMessage");
        messageTitle = args.getString("dMTitle");
        dialogTitle = args.getString("Title");

        progressId = args.getLong("progress_id");
        loadItems();
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The adapter exists only after setupGrid, so calling this earlier fails with a
     * NullPointerException.
     */
    public void setItems(List list) {
        adapter.addReports(list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        messageView.setText(message);
        titleView.setText(messageTitle);

        // setupGrid must run before setItems, which needs the adapter it creates.
        setupGrid();
        setItems(items);
        if (clickListener == null) {
            // getDialog is non-null only when the fragment is shown as a dialog.
            getDialog().setTitle(dialogTitle);
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
        }

    }

    @Override
    public void onClick(View target) {
        // Both cancel ids remove this progress id's report from ReportManager, then dismiss unless
        // clickListener is set; every click is then forwarded to clickListener if present.
        switch (target.getId()) {

            case R.id.actionbar_compat_cancel_text:
            case R.id.actionbar_compat_cancel: {
                ReportManager.remove(progressId);
                if (clickListener == null)
                    dismiss();
                break;
            }
        }
        if (clickListener != null)
            clickListener.onClick(target);
    }

    /**
     * Loads the report entries of the current progress id into the item list.
     */
    public void loadItems() {
        // Needs progressId set first, which is why onCreate reads the arguments before calling
        // this.
        items = new ArrayList();
        items = ReportManager.getReport(progressId).getItems();
    }

}
