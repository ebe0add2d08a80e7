/*
 * A dialog fragment for writing a new text file or editing an existing one. onCreate reads the
 * arguments ("dTitle", "dEdit", "dFileName") and any saved state, onCreateView inflates the views,
 * and onActivityCreated picks the mode, builds the bottom action bar and finds the file path from
 * the host activity or its launching intent before it starts a LoadTextTask. setContent puts
 * loaded text into the editor. The OK and cancel buttons go through onClick, where trySave works
 * out the target path and saveToFile hands the text to a SaveTextTask. The fields editMode,
 * filePath, fileName and savedContent carry state across these steps, so the lifecycle order
 * matters.
 */
package net.renvivel.androxplorer.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.text.AXTextEditorActivity;
import net.renvivel.androxplorer.tasks.LoadTextTask;
import net.renvivel.androxplorer.tasks.SaveTextTask;
import net.renvivel.androxplorerbase.d.Reloadable;
import net.renvivel.androxplorerbase.util.FileUtils;

public class AXFragmentTextFile extends android.support.v4.app.DialogFragment implements View.OnClickListener, Reloadable {

    private TextView filenameLabel;
    private EditText filenameEdit;

    private AXFragmentTextFile$LinedEditText contentEdit;
    private View.OnClickListener actionClickListener;
    private View.OnLongClickListener actionLongClickListener;

    private ViewGroup actionBarContainer;
    private AndroXplorerApp app;
    /**
     * Passed to LoadTextTask and reset to -1 whenever setContent installs new text.
     */
    private int pendingIndex = -1;
    private ViewGroup rootView;
    private String title = "";
    /**
     * Snapshot of the editor text; when it is non-empty, onActivityCreated skips loading the file
     * again.
     */
    private String savedContent = "";
    /**
     * Chooses the separator used when saving: 0 is "\r", 2 is "\r\n", and any other value is "\n".
     */
    private int lineEnding;
    private String encoding = "";
    private String fileName = "";
    /**
     * True when an existing path is being edited; false means a new file whose name is typed into
     * filenameEdit and which is saved into the current panel folder.
     */
    private boolean editMode = false;
    private String filePath = "";
    private int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_text_file,
                null);

        filenameLabel = (TextView) rootView
                .findViewById(R.id.text_filename_label);
        filenameEdit = (EditText) rootView.findViewById(R.id.text_filename_edit);
        contentEdit = (AXFragmentTextFile$LinedEditText) rootView
                .findViewById(R.id.text_content);
        actionBarContainer = (ViewGroup) rootView
                .findViewById(R.id.actionbar_compat_bottom);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as 1, which saveToFile turns into "\n", until setContent supplies the file's own
        // ending.
        lineEnding = 1;

        Bundle b = this.getArguments();
        if (b != null) {
            title = b.getString("dTitle");
            editMode = b.getBoolean("dEdit");
            if (editMode) {
                filePath = b.getString("dFileName");
                fileName = FileUtils.getDisplayName(filePath);
            }
        }
        // In edit mode the name comes from the arguments, so only a new file's typed name is
        // restored, along with the editor text.
        if (savedInstanceState != null) {
            if (!editMode)
                fileName = savedInstanceState.getString("_pFileName");
            savedContent = savedInstanceState.getString("_pContent");
        }

    }

    public void setContent(SpannableStringBuilder content, String fname,
                           String enc, int lineEnd, int mode) {
        // A null result finishes the whole host activity rather than only this dialog.
        if (content == null)
            this.getActivity().finish();
        else {
            this.fileName = fname;
            this.encoding = enc;
            this.lineEnding = lineEnd;
            this.mode = mode;
            // Putting a very large file into the EditText can throw OutOfMemoryError; in that case
            // the user gets a toast and the activity closes.
            try {
                savedContent = content.toString();
                contentEdit.setText(content);
                pendingIndex = -1;
            } catch (OutOfMemoryError e) {
                String message = this.getActivity().getString(
                        R.string.error_out_of_memory);
                Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
                this.getActivity().finish();
            }
        }
    }


    /**
     * When a click listener is set, the fragment neither dismisses itself nor sets the dialog
     * title, and every button click is passed on to that listener.
     */
    public void setActionListeners(View.OnClickListener okAction,
                                   View.OnLongClickListener lokAction) {
        actionLongClickListener = lokAction;
        actionClickListener = okAction;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contentEdit.setTextChangedListener(this);
        app = (AndroXplorerApp) this.getActivity().getApplicationContext();
        // With no edit arguments and no title, the fragment is hosted straight by
        // AXTextEditorActivity and takes its path from there; an empty path closes both the dialog
        // and the activity, and the return skips all setup below.
        if (!editMode && (title == null || title.length() == 0)) {
            filePath = ((AXTextEditorActivity) this.getActivity()).getFilePath();
            if (filePath.length() == 0) {
                this.dismiss();
                this.getActivity().finish();
                return;
            }
            editMode = true;
            fileName = FileUtils.getDisplayName(filePath);
            title = fileName;
        }
        if (actionClickListener == null)
            updateTitle();
        setupActionBar();


        // A filename field is shown only for a new file; an existing file already has its name.
        if (!editMode) {
            filenameEdit.setVisibility(View.VISIBLE);
            filenameLabel.setVisibility(View.VISIBLE);
        } else {
            filenameEdit.setVisibility(View.GONE);
            filenameLabel.setVisibility(View.GONE);
            // check if started by an intent
            Intent intent = this.getActivity().getIntent();
            // A VIEW or EDIT intent replaces filePath: a file URI gives its decoded path, and a
            // content URI is looked up through its DATA column.
            if (intent != null
                    && (Intent.ACTION_VIEW.equals(intent.getAction()) ||
                    Intent.ACTION_EDIT.equals(intent.getAction()))) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        filePath = Uri.decode(uri.getEncodedPath());
                    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        ContentResolver cr = this.getActivity().getContentResolver();
                        Cursor cursor = null;
                        try {
                            // A failed query is ignored, which leaves cursor null and makes the
                            // URI string the path.
                            cursor = cr
                                    .query(uri, null, null, null, null);
                        } catch (Exception e) {
                        }
                        if (cursor != null) {
                            // If the cursor is empty or has no DATA column (getColumnIndex gives
                            // -1), getString throws and the catch falls back to the URI string.
                            cursor.moveToFirst();
                            try {
                                filePath = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.MediaColumns.DATA));
                                // A DATA path outside external storage is not used; the URI string
                                // is kept so the loader still has something to open.
                                if (filePath == null
                                        || !filePath.startsWith(Environment
                                        .getExternalStorageDirectory()
                                        .getPath())) {
                                    filePath = uri.toString();
                                }
                            } catch (Exception e) {
                                filePath = uri.toString();
                            }
                            cursor.close();
                        } else
                            filePath = uri.toString();
                    }
                }
            } else if (intent != null
                    && Intent.ACTION_SEND.equals(intent.getAction())) {
                // Shared text goes straight into the editor, and the return skips file loading
                // because a send has no path.
                Bundle extras = intent.getExtras();
                CharSequence sharedText = extras != null
                        ? extras.getCharSequence(Intent.EXTRA_TEXT) : null;
                if (sharedText != null) {
                    savedContent = sharedText.toString();
                    contentEdit.setText(savedContent);
                }
                return;
            }

            // Text that is already present, or any restored state, means the editor already holds
            // content, so loading the file now would overwrite the user's edits.
            if (savedContent.length() > 0 || savedInstanceState != null)
                return;
            // The load uses the current encoding field and pendingIndex; an empty path loads
            // nothing.
            if (filePath.length() > 0)
                new LoadTextTask(this.app, this, this.pendingIndex)
                        .execute(filePath, encoding);
        }

    }

    /**
     * The dialog title appears only when a title or file name exists: edit mode shows the display
     * name of fileName, and new-file mode shows the title argument.
     */
    private void updateTitle() {
        if (title.length() > 0 || fileName.length() > 0) {
            if (editMode && editMode) {
                String name = FileUtils.getDisplayName(fileName);
                this.getDialog().setTitle(name);
            } else {
                this.getDialog().setTitle(title);
            }
        }
        // Not cancelable, so back or an outside touch cannot close the dialog past the OK and
        // cancel handling in onClick.
        this.getDialog().setCancelable(false);
    }

    /**
     * Rebuilds the bar from scratch, in this order: cancel icon, cancel text, OK text, OK icon.
     * Each child gets an id that onClick switches on, so the ids and the click listener must stay
     * paired.
     */
    private void setupActionBar() {
        if (actionBarContainer.getChildCount() > 0)
            actionBarContainer.removeAllViews();
        int actionIcon = R.drawable.ic_title_cancel;
        // The light theme switches both icons to their light drawables.
        boolean light = this.app.getPanelStateProvider().isLightTheme();
        if (light)
            actionIcon = R.drawable.ic_title_cancel_light;
        View actionCancel = ActionBarHelper.addButton(actionIcon,
                R.string.action_bar_cancel, 1,
                this, actionLongClickListener, this.getActivity(),
                actionBarContainer);
        actionCancel.setId(R.id.actionbar_compat_cancel);
        // Both text buttons share these params, so with weight 1 and zero width they split the
        // space left between the two icons equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1); // width
        // comes
        // from
        // the weight
        lp.weight = 1;
        String text = this.getActivity().getString(R.string.cancel);
        Button tView = new Button(this.getActivity(), null,
                R.attr.actionbarCompatTextButtonSmallStyle);
        tView.setId(R.id.actionbar_compat_cancel_text);
        tView.setLayoutParams(lp);
        // Cancel text is aligned left and OK text right, so each sits next to its own icon.
        tView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tView.setText(text);
        tView.setOnClickListener(this);
        actionBarContainer.addView(tView);

        text = this.getActivity().getString(R.string.ok);
        tView = new Button(this.getActivity(), null,
                R.attr.actionbarCompatTextButtonSmallStyle);
        tView.setId(R.id.actionbar_compat_ok_text);
        tView.setLayoutParams(lp);
        tView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tView.setText(text);
        tView.setOnClickListener(this);
        actionBarContainer.addView(tView);

        actionIcon = R.drawable.ic_action_ok;
        if (light)
            actionIcon = R.drawable.ic_action_ok_light;
        View actionOK = ActionBarHelper.addButton(actionIcon,
                R.string.ok, 0, this,
                actionLongClickListener, this.getActivity(), actionBarContainer);
        actionOK.setId(R.id.actionbar_compat_ok);


    }

    /**
     * Stores the editor text and, for a new file, the typed name under the same keys that onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!editMode) {
            fileName = filenameEdit.getText().toString();
            outState.putString("_pFileName", fileName);
        }
        savedContent = contentEdit.getText().toString();
        outState.putString("_pContent", savedContent);
    }

    private void saveToFile(String name, boolean append) {
        // Example: lineEnding 2 gives "\r\n", lineEnding 0 gives "\r", and 1 or any other value
        // keeps "\n".
        String le = "\n";
        if (lineEnding == 0)
            le = "\r";
        else if (lineEnding == 2)
            le = "\r\n";
        Editable content = contentEdit.getText();
        SaveTextTask stt = new SaveTextTask(app, this.getActivity(), null, null, append);
        // The editor's live Editable is passed, not a copy made at call time.
        stt.execute(name, encoding, le, content, "false");

    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses only when no outside listener is set. OK returns early if trySave
        // fails, so the listener is not told about a click that saved nothing.
        switch (v.getId()) {
            case R.id.actionbar_compat_cancel:
            case R.id.actionbar_compat_cancel_text:
                if (actionClickListener == null)
                    this.dismiss();
                break;
            case R.id.actionbar_compat_ok_text:
            case R.id.actionbar_compat_ok:
                if (!trySave())
                    return;
                if (actionClickListener == null)
                    this.dismiss();
                break;
            default:
                break;
        }
        // Every other click, including ids not listed above, reaches the outside listener.
        if (actionClickListener != null)
            actionClickListener.onClick(v);
    }

    /**
     * Returns false when the views or app are not ready or no name is given; otherwise it starts
     * the save and returns true without checking how the save ends.
     */
    private boolean trySave() {
        if (filenameEdit == null || filenameEdit.getText() == null
                || app == null)
            return false;
        if (!editMode)
            fileName = filenameEdit.getText().toString();
        if (fileName.length() == 0) {
            String message = app.getString(R.string.need_file_name);
            ((AXTextEditorActivity) this.getActivity()).showMessage(message, 0);
            return false;
        }
        // Only a name with no ".txt" anywhere gets the suffix: "notes" becomes "notes.txt", while
        // "a.txt.bak" stays as it is.
        if (!editMode && fileName.lastIndexOf(".txt") == -1)
            fileName += ".txt";

        // The conditional covers the whole concatenation: edit mode saves back to filePath, and
        // new-file mode joins the current panel path, the separator and the name.
        String panelPath = editMode ? filePath : app.getPanelState().getCurrentPath()
                + FileUtils.separator + fileName;
        File nFile = new File(panelPath);
        // An existing target in new-file mode is swapped for the path from
        // PathUtils.resolveLocalPath, and the user is told the new name.
        if (nFile.exists() && !editMode) {
            panelPath = PathUtils.resolveLocalPath(panelPath);
            nFile = new File(panelPath);
            String message = app.getString(R.string.file_exist_rename_to,
                    panelPath);
            ((AXTextEditorActivity) this.getActivity()).showMessage(message, 0);
        }
        saveToFile(panelPath, true);
        return true;
    }

    /**
     * The editor's TextChangedWatcher is built with this fragment as its Reloadable; the body is
     * empty, so a call changes nothing.
     */
    @Override
    public void reload() {

    }

}
