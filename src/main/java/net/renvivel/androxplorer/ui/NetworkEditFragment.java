/*
 * Shows a form dialog for adding or editing an SMB server record. onCreate reads the IP and Title
 * arguments plus any saved field text, and onCreateView inflates the form and binds both
 * checkboxes to onClick. onActivityCreated picks edit mode when the IP argument is longer than
 * three characters. It then fills the fields from the matching SmbServer or from the saved text,
 * and builds the OK buttons. Pressing OK runs save(), which checks the IP, writes a row through
 * the content resolver at ServerColumns.contentUri, mirrors the change into the in-memory server
 * or the server-scheme FileManager, and refreshes the home screen. setListeners has to run before
 * onActivityCreated for the long-click listener to reach the OK icon.
 */
package net.renvivel.androxplorer.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.NetworkLocation;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.NetworkUtils;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class NetworkEditFragment extends android.support.v4.app.DialogFragment
                                 implements android.view.View.OnClickListener {
  /**
   * true hides the password; the mask checkbox toggles it, and saved state restores it.
   */
  private boolean maskPassword;
  private OnClickListener clickListener;
  private OnLongClickListener longClickListener;
  private EditText domainText,pathText,usernameText,passwordText,
                   nameText,ipText;
  private CheckBox passwordMaskCheckBox,anonymousCheckBox;
  private ViewGroup bottomBar;
  /**
   * Set by the anonymous checkbox and restored from saved state, but save() replaces it with a
   * value derived from the user name and password fields.
   */
  private boolean anonymous;
  private View extraView;
  /**
   * Set in onActivityCreated when an IP argument is given; save() uses it to choose between update
   * and insert, and refreshHome uses it to decide whether to navigate.
   */
  private boolean editingExisting;
  /**
   * ip and title come from the arguments; the other strings hold saved text, and any non-empty one
   * overrides the stored server's value when the form is filled.
   */
  protected String ip,title,domain,path,username,password,alias;
  /**
   * The record being edited, found through the current NetworkLocation; stays null for a new entry
   * or when no match is found.
   */
  private SmbServer server;
  protected AndroXplorerApp app;
  /**
   * Every string field starts empty so the length checks in onActivityCreated(...) have a value before any saved
   * state is read.
   */
  public NetworkEditFragment() {
    domainText = null; pathText = null;
    usernameText = null; passwordText = null; 
    nameText = null; ipText = null;
    anonymousCheckBox = null;
    passwordMaskCheckBox = null;
    maskPassword = true; anonymous = false; extraView = null;
    editingExisting = false;
    title = ""; domain = ""; path = ""; username = ""; password = "";
    alias = ""; ip = ""; 
  }
  
  /**
   * Called after every mask change and once while the form is filled, so the field follows
   * maskPassword.
   */
  private void updatePasswordVisibility() {
    if (!maskPassword) {
      passwordText.setTransformationMethod(null);
    } else {
      passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    // The typeface is reset to the default after each switch so both states draw with the same
    // font.
    passwordText.setTypeface(Typeface.DEFAULT);
  }
  
  /**
   * Returns true once the record is written, and false after an invalid IP (with a toast) or, for
   * a new entry, when that IP is already stored.
   */
  private boolean save() {
    String ipAddress,password,username,path,name;
    String domain;
    Context ctx;
    ContentValues values;
    long lastUpdateTime;
    int selectedColorTag;
    FileManager m;
    
    boolean status = false;
    
    ipAddress = ipText.getText().toString();
    if (ipAddress == null) {
      String errorText = getActivity().getString(R.string.network_ip_error);
      Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
    } else if (NetworkUtils.isValidIp(ipAddress)) {
      ctx = app.getCurrentActivity();
      ContentResolver cr = ctx.getContentResolver();
      // Rows are addressed by the IP appended to the content URI, so the IP acts as the record
      // key.
      Uri uri = Uri.withAppendedPath(ServerColumns.contentUri, ipAddress);
      // The server-scheme manager is looked up by the CRC64 of the scheme string; when it is null,
      // a new entry reaches only the database.
      m = DirectoryRegistry.get(Crc64.computeCrc64(Constants.serverScheme));
      Cursor c;
      boolean alreadyInDatabase = true;
      // The duplicate check runs only for new entries: a cursor with a first row means the IP is
      // already stored, and the method stops with a toast.
      if (!editingExisting){
        c = cr.query(uri,
                     new String[] { "server__id" },
                     null, null, null);
        alreadyInDatabase = c.moveToFirst();
        c.close();
        if (alreadyInDatabase) {
          String errorText = getActivity().getString(R.string.network_ip_in_database,ipAddress);
          Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
          return false;
        }
      }

        
      values = new ContentValues();
      values.put("server__id", ipAddress);
      status = true;
      password = passwordText.getText().toString();
      username = usernameText.getText().toString();
      path = pathText.getText().toString();
      domain = domainText.getText().toString();
      name = nameText.getText().toString();
      values.put("server_path", path);
      lastUpdateTime = TimeUtils.now();
      values.put("server_lastupdatetime",lastUpdateTime);
      values.put("server_password", password);
      values.put("server_user_name", username);
      values.put("server_domain", domain);
      values.put("server_name", name);
      // Only a user name together with a password counts as a login.
      if ((username != null) && (username.length() > 0)) {
        // Example: user guest with an empty password falls into the else branch and is stored as
        // anonymous; the checkbox state plays no part here.
        if ((password != null) && (password.length() > 0)) {
          values.put("server_anonymous",false);
          anonymous = false;
        } else {
          values.put("server_anonymous",true);
          anonymous = true;
        }
      } else {
        values.put("server_anonymous",true);
        anonymous = true;
      }
      if (editingExisting) {
        // The update targets the row under the original IP argument, while server__id carries the
        // IP typed in the field.
        cr.update(Uri.withAppendedPath(ServerColumns.contentUri, ip), values, null, null);
        // The server is only looked up in onActivityCreated(...) when the current manager is a NetworkLocation.
        // Without one, the row update alone counts as success.
        if (server == null) {
          return true;
        }
        // The in-memory server receives the same values as the row, so the two match after the
        // update.
        server.setIp(ipAddress);
        server.setTimestamp(lastUpdateTime);
        server.setAnonymous(anonymous);
        server.setUserName(username);
        server.setPassword(password);
        server.setPath(path);
        server.setName(name);
        server.setDomain(domain);
      } else {
        cr.insert(ServerColumns.contentUri, values);
        // The manager later takes whatever current id ServerColumns holds after addItem, and it
        // is reset to -1 here first.
        ServerColumns.setCurrentServerId(-1);
        // The new server's icon color follows the current panel icon color.
        selectedColorTag = ThemedIconResolver.colorByName(FileIconType.AXTI_SERVERS,
              app.getPanelStateProvider().getIconColor());
        SmbServer newServer = new SmbServer(name,ipAddress,lastUpdateTime,anonymous,username,password,path,domain,
            selectedColorTag);
        if (m != null) {
          m.addItem(newServer, false);
          m.setPathId(ServerColumns.getCurrentServerId());
        }
      }
      // Runs after the database write for both update and insert.
      refreshHome();
    } else {
      String errorText = getActivity().getString(R.string.network_ip_error);
      Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
    }
    return status;
  }
  
  /**
   * Asks the current browser fragment to reload the server scheme, and for a new entry also
   * navigates there. The current activity must be the home activity, or the cast throws.
   */
  private void refreshHome() {
    AndroXplorerHomeActivity app = (AndroXplorerHomeActivity)this.app.getCurrentActivity();
    if (app != null) {
      BrowserListener l = app.getCurrentFragment();
      if (l != null) {
        l.refreshFolder(Constants.serverScheme);
      }
      if (!editingExisting) {
        app.navigateTo(Constants.serverScheme, false);
      }
    }
  }
  
  /**
   * The bar is emptied first so repeated calls from onActivityCreated(...) never stack duplicate buttons. The icon
   * button and the text button both reach onClick through the two OK ids.
   */
  private void addActionButtons() {
    LinearLayout.LayoutParams lp;
    Button b;
    String buttonText;
    int resid;

    if (bottomBar.getChildCount() > 0) {
      bottomBar.removeAllViews();
    }
    
    // The OK icon follows the panel theme, using the light variant on a light theme.
    if (app.getPanelStateProvider().isLightTheme()) {
      resid = R.drawable.ic_action_ok_light;
    } else {
      resid = R.drawable.ic_action_ok;
    }
    ActionBarHelper.addButton(resid,
                              R.string.ok, 1,
                              this,longClickListener,getActivity(),
                              bottomBar).setId(R.id.actionbar_compat_ok);
    
    // Zero width with weight 1 lets the text button take the bar's remaining width.
    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    lp.weight = 1; 
    
    b = new Button(getActivity(), null, R.attr.actionbarCompatTextButtonSmallStyle);
    b.setId(R.id.actionbar_compat_ok_text);
    buttonText = getActivity().getString(R.string.ok);
    b.setLayoutParams(lp);
    b.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    b.setText(buttonText);
    b.setOnClickListener(this);
    
    bottomBar.addView(b);
  }
  
  /**
   * Applies only on tablets: the dialog cannot be cancelled unless a title was given, in which
   * case back and outside touches close it; extraView is hidden there.
   */
  private void setupDialog() {
    if (DeviceUtils.isTablet(getActivity())) {
      getDialog().setCancelable(false);
      if (title.length() > 0) {
        getDialog().setTitle(title);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
      }
      extraView.setVisibility(View.GONE);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,
                                                    ViewGroup container,
                                                    Bundle savedInstanceState) {
    ViewGroup vg; 
    // Inflated without a parent; the fields are kept for save() and onSaveInstanceState(...).
    vg = (ViewGroup)inflater.inflate(R.layout.fragment_prop_network,null);
    domainText = (EditText)vg.findViewById(R.id.network_domain_text);
    pathText = (EditText)vg.findViewById(R.id.network_path_text);
    usernameText = (EditText)vg.findViewById(R.id.network_username_text);
    passwordText = (EditText)vg.findViewById(R.id.network_password_text);
    nameText = (EditText)vg.findViewById(R.id.network_name_text);
    ipText = (EditText)vg.findViewById(R.id.network_ip_text);
    extraView = vg.findViewById(R.id.extra_view);
    anonymousCheckBox = 
        (CheckBox)vg.findViewById(R.id.network_anonymous_checkbox);
    // Both checkboxes route to onClick, which flips the matching flag.
    anonymousCheckBox.setOnClickListener(this);
    
    passwordMaskCheckBox = 
        (CheckBox)vg.findViewById(R.id.network_password_mask);
    passwordMaskCheckBox.setOnClickListener(this);
  
    // addActionButtons fills this bar later, from onActivityCreated(...).
    bottomBar = (ViewGroup)vg.findViewById(R.id.actionbar_compat_bottom);
    
    return vg;
  }
  
  /**
   * Reads the IP and title from the bundle returned by getArguments(). When saved state exists, it restores
   * the mask and anonymous flags and the typed text, and onActivityCreated(...) prefers these over the stored
   * server.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle;
    bundle = getArguments();
    // Precondition: the arguments bundle exists and holds IP and Title strings, because both are
    // later used with length().
    ip = bundle.getString("IP");
    title = bundle.getString("Title");
    if (savedInstanceState != null) {
      maskPassword = savedInstanceState.getBoolean("_mask");
      anonymous = savedInstanceState.getBoolean("_anonymous");
      domain = savedInstanceState.getString("_domain");
      path = savedInstanceState.getString("_path");
      username = savedInstanceState.getString("_username");
      password = savedInstanceState.getString("_password");
      alias = savedInstanceState.getString("_alias");
    }
  }
  
  /**
   * The click listener is read on each click; the long-click listener is read only when the
   * buttons are built.
   */
  public void setListeners(OnClickListener buttonPressListener,
               OnLongClickListener buttonLongPressListener) {
    longClickListener = buttonLongPressListener;
    clickListener = buttonPressListener;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState){
    super.onActivityCreated(savedInstanceState);
    String ipTemp = "";
    // app is set only here, so save() and the button setup rely on this having run first.
    app = (AndroXplorerApp)getActivity().getApplicationContext();
    
    // An empty IP argument means a new entry; any dotted IPv4 string has at least seven characters
    // (four digits and three dots) and so selects edit mode.
    if (ip.length() > 3) {
      editingExisting = true;
      FileManager m = app.getPanelState().getFileManager();
      if (m instanceof NetworkLocation) {
        server = (SmbServer)((NetworkLocation)m).findServer(ip);
      }
    }
    
    // New entry, or an edit whose server was not found: the form starts anonymous, with the
    // password masked and only the IP prefilled.
    if (server == null) {
      anonymous = true;
      anonymousCheckBox.setChecked(true);
      try {
        // For a local address a.b.c.d the field keeps the text up to and including the last dot,
        // a.b.c.; with no address, lastIndexOf returns -1, substring(0,0) is empty, and the field
        // stays blank.
        InetAddress inetAdress = NetworkUtils.getLocalAddress(getActivity(), null);
        if (inetAdress != null)
          ipTemp = inetAdress.getHostAddress();
      } catch (IOException e) {
        ipTemp = "";
      }
      // Prefill the IP field with the local network prefix.
      ipTemp = ipTemp.substring(0,ipTemp.lastIndexOf(".") + 1);
      ipText.setText(ipTemp);
      passwordMaskCheckBox.setChecked(true);
      updatePasswordVisibility();
      addActionButtons();
      setupDialog();
    } else {
      String text;
      // Each field takes the saved text when it is non-empty, otherwise the server's stored value;
      // for example, an empty saved path shows the server's path.
      text = (domain.length() == 0) ? server.getDomain() : domain;
      domainText.setText(text);
      text = (path.length() == 0) ? server.getPath() : path;
      pathText.setText(text);
      text = (username.length() == 0) ? server.getUserName() : username;
      usernameText.setText(text);
      text = (password.length() == 0) ? server.getPassword() : password;
      passwordText.setText(text);
      // With no saved alias, a name equal to the server's IP is left out, so the field only shows
      // a distinct name.
      if (alias.length() == 0) {
        if (!server.getName().equals(server.getIp())) {
          nameText.setText(server.getName());
        }
      } else {
        nameText.setText(alias);
      }
      text = (ip.length() == 0) ? server.getIp() : ip;
      ipText.setText(text);
      // A saved anonymous flag of true wins; otherwise the server's stored flag decides.
      if (anonymous) {
        anonymousCheckBox.setChecked(true);
      } else if (server.isAnonymous()) {
        anonymous = true;
        anonymousCheckBox.setChecked(true);
      } else {
        anonymousCheckBox.setChecked(false);
        anonymous = false;
      }
      if (!maskPassword) {
        passwordMaskCheckBox.setChecked(false);
      } else {
        passwordMaskCheckBox.setChecked(true);
      }
      updatePasswordVisibility();
      addActionButtons();
      setupDialog();
    }
  }
  
  /**
   * Saves the current field text rather than the values read in onCreate(...), so unsaved edits survive
   * recreation. IP and title are read from the bundle again.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    savedInstanceState.putBoolean("_mask", maskPassword);
    savedInstanceState.putBoolean("_anonymous", anonymous);
    savedInstanceState.putString("_domain",domainText.getText().toString());
    savedInstanceState.putString("_path", pathText.getText().toString());
    savedInstanceState.putString("_username",
                                            usernameText.getText().toString());
    savedInstanceState.putString("_password",
                                            passwordText.getText().toString());
    savedInstanceState.putString("_alias",
                                        nameText.getText().toString());
  }

  /**
   * A checkbox click flips its flag. Cancel and OK go to the external listener when one is set,
   * otherwise to dismiss(). OK proceeds only when save() returns true, so after a failed save neither
   * the listener nor dismiss() runs.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.network_password_mask:
        maskPassword = (maskPassword) ? false : true;
        updatePasswordVisibility();
        break;
      case R.id.network_anonymous_checkbox:
        anonymous = (anonymous) ? false : true;
        break;
      case R.id.actionbar_compat_cancel:
      case R.id.actionbar_compat_cancel_text:
        if (clickListener != null) {
          clickListener.onClick(v);
        } else {
          dismiss();
        }
        break;
      case R.id.actionbar_compat_ok:
      case R.id.actionbar_compat_ok_text:
        if (save()) {
          if (clickListener != null) {
            clickListener.onClick(v);
          } else {
            dismiss();
          }
        }
        break;
    }
  }
}
