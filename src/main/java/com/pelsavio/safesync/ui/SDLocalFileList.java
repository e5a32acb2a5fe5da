package com.pelsavio.safesync.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * The <code>SDLocalFileList</code> class lets the user browse the contents
 * of the local SD card.
 */
public class SDLocalFileList extends ListActivity
{

    /**
     * Shared by every instance and written whenever the browsed folder changes. An empty value
     * means ensureSdFolder has not resolved it yet.
     */
    static String sdFolderPath = "";
    private static File storageDir = null;

    /**
     * The <code>FileRowItem</code> rows represent the file in the sd card.
     */
    private ArrayList fileItems = new ArrayList();

    /**
     * The <code>FileRowAdapter</code> is responsible for displaying the file
     * names of the listed sd files.
     */
    FileRowAdapter fileAdapter;

    /**
     * The <code>Stack</code> keeps the list scroll positions of the parent
     * folders.
     */
    private Stack scrollPositions = new Stack();

    /**
     * The <code>ListView</code> field defines the list of file names.
     */
    private ListView fileListView;

    /**
     * The <code>File</code> represents the current folder path.
     */
    File currentDir = null;

    /**
     * The <code>TextView</code> displays the current folder path.
     */
    private TextView currentFolderLabel;

    /**
     * The <code>SimpleDateFormat</code> field defines the format for file
     * date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
        "yyyy/MM/dd HH:mm a");

    private Handler handler = new ListMessageHandler(this);

    private View.OnFocusChangeListener focusListener = new FileListFocusListener(
        this);

    /**
     * The <code>boolearn</code> field defines the file or folder in context
     * menu.
     */
    private boolean isRenameFile = false;

    /**
     * The <code>TextView</code> displays on the create folder dialog.
     */
    private TextView createFolderHint;

    /**
     * The <code>EditText</code> takes the input for the folder has to be
     * created by the user.
     */
    EditText createFolderInput;

    private AlertDialog createFolderDialog;

    private View createFolderView;

    /**
     * The <code>TextView</code> displays on the rename dialog.
     */
    private TextView renameHint;

    /**
     * The <code>EditText</code> takes the input for the folder has to be
     * renamed by the user.
     */
    EditText renameInput;

    private AlertDialog renameDialog;

    private View renameView;

    /**
     * The <code>Button</code> field defines the button to create the folder
     * .
     */
    private ImageButton createFolderButton;

    /**
     * The <code>Button</code> field defines the refresh button.
     */
    private ImageButton refreshButton;

    /**
     * The <code>Button</code> view home folder button.
     */
    private ImageButton homeButton;

    /**
     * The <code>Button</code> field defines the back button.
     */
    private ImageButton backButton;

    /** The <code>File</code> represents the file to be rename. */
    File renameTarget;

    /** The <code>File</code> represents the file to be deleted. */
    File deleteTarget;

    /** The <code>FileService</code> field for file transfer service. */
    FileService fileService = null;

    /** The <code>boolean</code> flage for service is bounded. */
    boolean serviceBound = false;

    Handler updateHandler = new FileListHandler(this);

    private ServiceConnection serviceConnection = new FileListServiceConnection(
        this);

    /**
     * Resolves the folder only on the first call. Later calls return the cached path even if
     * folderName differs. mkdir creates a single level, so folderName must name a child of the
     * storage root whose parent already exists.
     */
    public static String ensureCachedFolder(String folderName)
    {
        String cachedFolderPath = SDLocalFileList.cachedFolderPath;
        // An empty string marks "not resolved yet". A successful call always stores a non-empty
        // absolute path.
        if (cachedFolderPath.length() == 0)
        {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root.getPath() + "/" + folderName);
            if (!file.exists())
            {
                file.mkdir();
            }

            cachedFolderPath = file.getAbsolutePath();
            SDLocalFileList.cachedFolderPath = cachedFolderPath;
        }
        return cachedFolderPath;
    }

    private static String cachedFolderPath = "";

    /**
     * Returns sdFolderPath as soon as it is non-empty. This activity also sets it while the user
     * browses, so the result can be the folder currently open rather than folderName.
     */
    public static String ensureSdFolder(String folderName)
    {
        String localSdFolderPath = SDLocalFileList.sdFolderPath;
        if (localSdFolderPath.length() == 0)
        {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root.getPath() + "/" + folderName);
            if (!file.exists())
            {
                file.mkdir();
            }

            localSdFolderPath = file.getAbsolutePath();
            // Keeps cachedFolderPath in step, so a later ensureCachedFolder call returns this same
            // folder.
            SDLocalFileList.cachedFolderPath = localSdFolderPath;
            SDLocalFileList.sdFolderPath = localSdFolderPath;
        }

        return localSdFolderPath;
    }

    /**
     * Recursively delete everything in {@code dir}.
     */
    private void deleteRecursive(File dir)
    {
        // Children are removed before the directory itself, because File.delete fails on a
        // directory that still has entries. A folder that cannot be listed gives null.
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for (File file : files != null ? files : new File[0])
            {
                deleteRecursive(file);
            }
        }
        // Failures are not reported. Anything that cannot be deleted stays on disk, and the later
        // listing shows it again.
        dir.delete();
    }

    /**
     * Read sdcard's file and populate to fileItems
     * @param files the files of the folder to list
     */
    void populateList(File[] files)
    {
        // A null array is what File.listFiles gives for an unreadable path or a non-directory. In
        // that case the current items and the adapter stay untouched.
        if (files != null)
        {
            boolean advanceDownload = AppPrefs.isAdvanceDirDownload();
            fileItems.clear();
            // Sorting happens before filtering, so the skipped entries never affect the order of
            // the ones kept.
            Arrays.sort(files, new SDFileNameComparator(this));

            for (File file : files)
            {
                boolean isDirectory = file.isDirectory();
                // Without the advanced folder setting, folders are left out entirely and only the
                // files of the current folder are listed.
                if (isDirectory && !advanceDownload)
                {
                    continue;
                }

                FileRowItem item = new FileRowItem();
                // These names are hidden whatever their case. The check is on the bare name only,
                // so a match in any folder is hidden.
                if (file.getName().equalsIgnoreCase("lost.dir")
                    || file.getName().equalsIgnoreCase(".humyo")
                    || file.getName().equalsIgnoreCase(".safesync")
                    || file.getName().equalsIgnoreCase(".safesync4tmp")
                    || file.getName().equalsIgnoreCase("humyo")
                    || file.getName().equalsIgnoreCase("safesync"))
                {
                    continue;
                }

                item.setName(file.getName());
                if (isDirectory)
                {
                    item.setType("folder");
                }
                else
                {
                    String type = "default";
                    // The extension is the text after the last dot. "a.tar.gz" gives "gz" and falls
                    // through to "default". A name with no dot, such as "README", gives the whole
                    // name as the extension. split() drops trailing empty parts, so "..." gives an
                    // empty array and the length check below guards the index.
                    String[] sp = file.getName().split("\\.");
                    if (sp.length > 0)
                    {
                        String extension = sp[sp.length - 1];
                        if (extension.equalsIgnoreCase("txt"))
                        {
                            type = "text";
                        }
                        else if (extension.equalsIgnoreCase("doc")
                            || extension.equalsIgnoreCase("docx"))
                        {
                            type = "microsoftworddocument";
                        }
                        else if (extension.equalsIgnoreCase("ppt")
                            || extension.equalsIgnoreCase("pptx"))
                        {
                            type = "microsoftpowerpointpresentation";
                        }
                        else if (extension.equalsIgnoreCase("xls")
                            || extension.equalsIgnoreCase("xlsx"))
                        {
                            type = "microsoftexcelworkbook";
                        }
                        else if (extension.equalsIgnoreCase("gif")
                            || extension.equalsIgnoreCase("jpg")
                            || extension.equalsIgnoreCase("png")
                            || extension.equalsIgnoreCase("jpeg")
                            || extension.equalsIgnoreCase("bmp"))
                        {
                            type = "image";
                        }
                        else if (extension.equalsIgnoreCase("mp3")
                            || extension.equalsIgnoreCase("WMA")
                            || extension.equalsIgnoreCase("ogg")
                            || extension.equalsIgnoreCase("WAV")
                            || extension.equalsIgnoreCase("aac"))
                        {
                            type = "audio";
                        }
                        else if (extension.equalsIgnoreCase("mp4")
                            || extension.equalsIgnoreCase("avi")
                            || extension.equalsIgnoreCase("MPEG")
                            || extension.equalsIgnoreCase("MPG")
                            || extension.equalsIgnoreCase("RMVB")
                            || extension.equalsIgnoreCase("RA")
                            || extension.equalsIgnoreCase("RM")
                            || extension.equalsIgnoreCase("MOV")
                            || extension.equalsIgnoreCase("QT")
                            || extension.equalsIgnoreCase("ASF")
                            || extension.equalsIgnoreCase("WMV")
                            || extension.equalsIgnoreCase("3gp"))
                        {
                            type = "video";
                        }
                        else if (extension.equalsIgnoreCase("pdf"))
                        {
                            type = "pdfdocument";
                        }
                        else if (extension.equalsIgnoreCase("html")
                            || extension.equalsIgnoreCase("htm")
                            || extension.equalsIgnoreCase("asp")
                            || extension.equalsIgnoreCase("php")
                            || extension.equalsIgnoreCase("jsp")
                            || extension.equalsIgnoreCase("xml"))
                        {
                            type = "webpage";
                        }
                    }
                    item.setType(type);
                }
                // The full path stored here is what onListItemClick and onContextItemSelected turn
                // back into a File.
                item.setPath(file.getPath());
                item.setSize(Formatter.formatFileSize(
                    getApplicationContext(), file.length()));
                item.setTime(dateFormat.format(file.lastModified()));
                item.setShared(false);
                fileItems.add(item);
            }

            // The adapter is null until onCreate creates it, so a call before that only fills
            // fileItems.
            if (fileAdapter != null)
            {
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A read-only mount also counts as mounted. Listing still works then, but creating, renaming
     * and deleting can fail.
     */
    public static boolean isSdCardMounted()
    {
        boolean mediaAvailable = false;
        String state = Environment.getExternalStorageState();
        if ((state.equals(Environment.MEDIA_MOUNTED))
            || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)))
        {
            mediaAvailable = true;
        }
        return mediaAvailable;
    }

    /**
     * Load the default folder to download the media.
     */
    final void loadCurrentFolder()
    {
        // Always resets to the configured download folder, creating it as a single level if
        // needed. It also overwrites sdFolderPath.
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getPath() + "/"
            + AppConfig.downloadFolder);
        if (!file.exists())
        {
            file.mkdir();
        }
        currentDir = file;
        sdFolderPath = currentDir.getAbsolutePath();
        // currentFolderLabel must already be looked up, so this runs only after setContentView in
        // onCreate.
        currentFolderLabel.setText(file.getAbsolutePath());
        populateList(currentDir.listFiles());
    }

    /**
     * The notification, session, product config and alive flag are all reset before Welcome
     * starts. NEW_TASK with CLEAR_TOP starts Welcome and removes the activities above it in the
     * stack, and finish() closes this one too.
     */
    final void logoutAndRestart()
    {
        // Clear the notification when log out
        NotificationHelper.cancelNotification(this);
        Main.clearSession();
        AppConfig.loadProductConfig(this);
        Main.sAlive = false;

        Intent initIntent = new Intent(getApplication(), Welcome.class);
        initIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        initIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(initIntent);
        finish();
    }

    /**
     * This only ever turns buttons on when a card is mounted and off when advanced browsing is
     * disabled. If the card is missing, the buttons keep their previous state. The second check
     * runs last, so it wins. Refresh is the only button it leaves alone.
     */
    private void updateButtonVisibility()
    {
        if (isSdCardMounted())
        {
            createFolderButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
        }

        if (!AppPrefs.isAdvanceDirDownload())
        {
            createFolderButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the file or folder chosen in the context menu and reloads the
     * current folder.
     */
    void deleteSelectedFile()
    {
        // deleteTarget must already be set by onContextItemSelected from the pressed row.
        if (deleteTarget.isDirectory())
        {
            deleteRecursive(deleteTarget);
            Log.d("SDLocalFileList", "DeleteRecursive=" + deleteTarget.getName());
        }
        else
        {
            deleteTarget.delete();
        }
        fileAdapter.notifyDataSetChanged();
        // The list is re-read from disk so it reflects what was actually removed, including any
        // partial delete.
        populateList(currentDir.listFiles());
    }

    public final void showToastMessage(int resourceId)
    {
        int duration = Toast.LENGTH_SHORT;
        String text = AppConfig.replaceUrlPlaceholders(AppConfig
            .replaceProductName(getString(resourceId)));
        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 263 is the request code used when PreferenceSetting is started from the options menu. A
        // logout extra of 1 in an OK result ends the session.
        if (requestCode == 263)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null && data.getIntExtra("logout", 0) == 1)
                {
                    logoutAndRestart();
                }
            }
        }
    }

    /**
     * Handles the menu item selected.
     * ID.
     * @param item the menu
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Item ids 1 and 2 match the entries added in onCreateContextMenu. info.position indexes
        // fileItems, which must be in the same order as the adapter rows.
        switch (item.getItemId())
        {
        case 1:
            renameTarget = new File(((FileRowItem) fileItems.get(info.position))
                .getPath());
            isRenameFile = renameTarget.isFile();
            // renameTarget is set before the dialog is shown, because onCreateDialog and
            // onPrepareDialog read its name.
            showDialog(2);
            break;
        case 2:
            deleteTarget = new File(((FileRowItem) fileItems.get(info.position))
                .getPath());
            // Files get dialog 4 and folders get dialog 3, each with its own wording.
            if (deleteTarget.isFile())
            {
                showDialog(4);
            }
            else
            {
                showDialog(3);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Called when this activity is first created. Setup the widget on this
     * screen, lists the download folder and binds the file service.
     * @param savedInstanceState The bundle with previous data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no card the layout is never set and the views and adapter stay null. onResume
        // relies on the same mount check to avoid touching them.
        if (!isSdCardMounted())
            return;
        Intent intent = getIntent();
        if (intent == null)
        {
            finish();
            return;
        }

        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getPath() + "/"
            + AppConfig.downloadFolder);
        if (!file.exists())
        {
            file.mkdir();
        }
        // Every creation points cachedFolderPath at the download folder, replacing what
        // ensureCachedFolder stored.
        cachedFolderPath = file.getAbsolutePath();

        setContentView(R.layout.file_list);

        fileListView = getListView();
        fileListView.setEmptyView(findViewById(R.id.empty));
        fileListView.setFastScrollEnabled(true);

        currentFolderLabel = (TextView) findViewById(R.id.cur_folder);

        fileAdapter = new FileRowAdapter(this, fileItems);
        fileAdapter.setMessageTarget(handler, 1);

        setListAdapter(fileAdapter);
        homeButton = (ImageButton) findViewById(R.id.sd_home_btn);
        homeButton.setOnClickListener(new HomeClickListener(this));

        refreshButton = (ImageButton) findViewById(R.id.sd_refresh_btn);
        refreshButton.setOnClickListener(new RefreshClickListener(this));

        createFolderButton = (ImageButton) findViewById(R.id.sd_create_folder_btn);
        createFolderButton
            .setOnClickListener(new ShowCreateFolderDialogListener(this));

        backButton = (ImageButton) findViewById(R.id.sd_back_btn);
        backButton.setOnClickListener(new BackKeyListener(this));
        // Runs after all four buttons are looked up, since it dereferences each of them.
        updateButtonVisibility();

        // Needs currentFolderLabel and the adapter, so it comes after both are set up.
        loadCurrentFolder();

        registerForContextMenu(fileListView);
        if (!serviceBound)
        {
            Intent serviceIntent = new Intent(this, FileService.class);
            // The service is bound through the application context, and onDestroy unbinds through
            // that same context. Both calls have to use the same one.
            getApplicationContext().bindService(serviceIntent,
                serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Creates the context menu for each file
     * @param menu the context menu to build
     * @param v the view for the context menu
     * @param menuInfo misc info based on file type
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        // Without a mounted card the menu has no entries, so no rename or delete can start.
        if (isSdCardMounted())
        {
            menu.setHeaderTitle(R.string.options);

            menu.add(0, 1, 0, getString(R.string.rename));
            menu.add(0, 2, 0, getString(R.string.delete));
        }
    }

    /**
     * Managed dialogs are built once per id and then reused. Per-show state goes in
     * onPrepareDialog, which also sets the rename title from isRenameFile for each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        LayoutInflater factory = LayoutInflater.from(getApplicationContext());
        AlertDialog dialog = null;
        switch (id)
        {
        case 1:
            createFolderView = factory.inflate(R.layout.download_tap_folder,
                null);
            createFolderHint = (TextView) createFolderView
                .findViewById(R.id.download_name_hint);
            createFolderInput = (EditText) createFolderView
                .findViewById(R.id.download_name);
            createFolderInput.setOnFocusChangeListener(focusListener);

            createFolderDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.create_folder)
                .setPositiveButton(R.string.ok,
                    new CreateFolderClickListener(this))
                .setNegativeButton(R.string.cancel,
                    new HideSoftInputClickListener(this)).create();
            createFolderDialog.setView(createFolderView);
            dialog = createFolderDialog;
            break;
        case 2:
            renameView = factory.inflate(R.layout.download_tap_folder, null);
            renameHint = (TextView) renameView
                .findViewById(R.id.download_name_hint);
            renameInput = (EditText) renameView
                .findViewById(R.id.download_name);
            // This sets the initial text only. onPrepareDialog resets it for every later showing.
            renameInput.setText(renameTarget.getName());

            renameInput.setOnFocusChangeListener(focusListener);
            Log.d("SDLocalFileList", "getName=" + renameTarget.getName()
                + " toLowerCase " + renameTarget.getName().toLowerCase());

            int title = isRenameFile ? R.string.rename_file
                : R.string.rename_folder;
            renameDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton(R.string.ok, new RenameListener(this))
                .setNegativeButton(R.string.cancel,
                    new SDCancelListener(this)).create();
            renameDialog.setView(renameView);
            dialog = renameDialog;
            break;
        case 3:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_folder)
                .setMessage(R.string.delete_folder_msg)
                .setPositiveButton(R.string.ok,
                    new SDDeleteFolderConfirmListener(this))
                .setNegativeButton(R.string.cancel, null).create();
            break;
        case 4:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_file)
                .setMessage(R.string.delete_file_msg)
                .setPositiveButton(R.string.ok,
                    new SDDeleteFileConfirmListener(this))
                .setNegativeButton(R.string.cancel, null).create();
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * Creates the options menu for this activity.
     * @param menu The menu instance to be populated.
     * @return true to display the menu, false to not display the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.device_tab_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        if (serviceBound)
        {
            getApplicationContext().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * Handles the back key by navigating to the parent folder.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back moves up one folder until the current folder's name equals the storage root's name,
        // compared case-insensitively. Only names are compared, not full paths.
        boolean result = false;
        // When the back button is pressed and it's not the root folder,
        // navigate back to the parent folder. Otherwise quit the current
        // activity normally.
        String rootName = Environment.getExternalStorageDirectory().getName();

        if (keyCode == KeyEvent.KEYCODE_BACK && AppPrefs.isAdvanceDirDownload()
            && currentDir != null
            && !currentDir.getName().equalsIgnoreCase(rootName))
        {
            currentDir = currentDir.getParentFile();
            sdFolderPath = currentDir.getAbsolutePath();
            populateList(currentDir.listFiles());
            currentFolderLabel.setText(sdFolderPath);
            // The stack holds the first visible row saved when each folder was entered. Popping it
            // restores the parent's scroll position, and it stays empty for folders reached any
            // other way.
            if (!scrollPositions.isEmpty())
            {
                int position = ((Integer) scrollPositions.pop()).intValue();
                fileListView.setSelection(position);
            }
            else
            {
                fileListView.setSelectionAfterHeaderView();
            }
            result = true;
        }
        else if (event == null)
        {
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Opens the clicked folder, or views the clicked file with a matching
     * application.
     * @param l the list view
     * @param v the view
     * @param position The position of the item in the list
     * @param id The id of the item
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Stops before reading the stored path, since the card may have been removed since the
        // list was built.
        if (!isSdCardMounted())
        {
            Toast.makeText(getApplicationContext(), R.string.no_sdcard,
                Toast.LENGTH_SHORT).show();
            updateButtonVisibility();
            return;
        }
        try
        {
            FileRowItem item = (FileRowItem) fileItems.get(position);
            File file = new File(item.getPath());
            boolean isDirectory = file.isDirectory();

            if (isDirectory)
            {
                if (AppPrefs.isAdvanceDirDownload())
                {
                    // The parent's scroll position is saved before the folder changes, so back can
                    // return to it.
                    scrollPositions
                        .push(Integer.valueOf(fileListView.getFirstVisiblePosition()));
                    currentDir = file;

                    sdFolderPath = currentDir.getAbsolutePath();

                    currentFolderLabel.setText(file.getAbsolutePath());
                    populateList(file.listFiles());
                    fileListView.setSelectionAfterHeaderView();
                }
            }
            else
            {
                Log.d("SDLocalFileList", "name=" + file.getName().toLowerCase()
                    + "  path=" + file.getAbsolutePath());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                String lowerFileName = file.getName().toLowerCase();
                // The name is lowercased first and the extension is parsed as in populateList.
                // Unmatched types keep "default" as the MIME type.
                String[] sp = lowerFileName.split("\\.");
                String mimeType = "default";
                if (sp.length > 0)
                {
                    String extension = sp[sp.length - 1];
                    Log.d("LOG_TAG", "vlowerFileName=" + lowerFileName
                        + " type" + extension);
                    if (extension.equalsIgnoreCase("txt"))
                    {
                        mimeType = "text/*";
                    }
                    else if (extension.equalsIgnoreCase("doc")
                        || extension.equalsIgnoreCase("docx"))
                    {
                        mimeType = "application/msword";
                    }
                    else if (extension.equalsIgnoreCase("ppt")
                        || extension.equalsIgnoreCase("pptx"))
                    {
                        mimeType = "application/vnd.ms-powerpoint";
                    }
                    else if (extension.equalsIgnoreCase("xls")
                        || extension.equalsIgnoreCase("xlsx"))
                    {
                        mimeType = "application/vnd.ms-excel";
                    }
                    else if (extension.equalsIgnoreCase("gif")
                        || extension.equalsIgnoreCase("jpg")
                        || extension.equalsIgnoreCase("png")
                        || extension.equalsIgnoreCase("jpeg")
                        || extension.equalsIgnoreCase("bmp"))
                    {
                        mimeType = "image/*";
                    }
                    else if (extension.equalsIgnoreCase("mp3")
                        || extension.equalsIgnoreCase("WMA")
                        || extension.equalsIgnoreCase("ogg")
                        || extension.equalsIgnoreCase("WAV")
                        || extension.equalsIgnoreCase("aac"))
                    {
                        mimeType = "audio/*";
                    }
                    else if (extension.equalsIgnoreCase("mp4")
                        || extension.equalsIgnoreCase("avi")
                        || extension.equalsIgnoreCase("MPEG")
                        || extension.equalsIgnoreCase("MPG")
                        || extension.equalsIgnoreCase("RMVB")
                        || extension.equalsIgnoreCase("RA")
                        || extension.equalsIgnoreCase("RM")
                        || extension.equalsIgnoreCase("MOV")
                        || extension.equalsIgnoreCase("QT")
                        || extension.equalsIgnoreCase("ASF")
                        || extension.equalsIgnoreCase("WMV")
                        || extension.equalsIgnoreCase("3gp"))
                    {
                        mimeType = "video/*";
                    }
                    else if (extension.equalsIgnoreCase("pdf"))
                    {
                        mimeType = "application/pdf";
                    }
                    else if (extension.equalsIgnoreCase("html")
                        || extension.equalsIgnoreCase("htm")
                        || extension.equalsIgnoreCase("asp")
                        || extension.equalsIgnoreCase("php")
                        || extension.equalsIgnoreCase("jsp")
                        || extension.equalsIgnoreCase("xml"))
                    {
                        mimeType = "text/html";
                    }
                }

                intent.setDataAndType(Uri.fromFile(file), mimeType);

                // If no application can open the file, the exception is
                // caught below and a toast is shown instead.
                startActivity(intent);
            }
        }
        catch (Exception e)
        {
            this.showToastMessage(R.string.download_openfile_error);
        }
    }

    /**
     * Handles the option item selected.
     * @param item the selected menu
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Always returns true, so unknown ids are treated as handled too.
        switch (item.getItemId())
        {
        case R.id.menu_about:
            startActivity(new Intent(getApplicationContext(), About.class));
            break;

        case R.id.menu_help:
            startActivity(new Intent(getApplicationContext(), Help.class));
            break;
        case R.id.menu_settings:
            // 263 is checked again in onActivityResult.
            startActivityForResult(new Intent(getApplication(),
                PreferenceSetting.class), 263);

            break;
        case R.id.menu_log_out:
        {

            new AlertDialog.Builder(this)
                .setTitle(R.string.logout)
                .setMessage(R.string.setting_account_signout_message)
                .setPositiveButton(R.string.ok,
                    new SDLogoutConfirmListener(this))
                .setNegativeButton(R.string.cancel, new SDLogoutCancelListener(this))
                .show();
        }
            break;
        }

        return true;
    }

    /**
     * Runs before every showing of a managed dialog, so the inputs are reset each time. The hint
     * for id 1 exists because onCreateDialog(1) always runs before this.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
        case 1:
            createFolderHint.setText(R.string.folder_name);
            if (createFolderInput != null)
            {
                createFolderInput.clearFocus();
                createFolderInput.setText("");
                createFolderInput.requestFocus();
            }
            break;
        case 2:
            if (renameInput != null)
            {
                renameInput.clearFocus();
                renameInput.clearFocus();
                // Uses the renameTarget chosen most recently, not the one the dialog was built
                // with.
                renameInput.setText(renameTarget.getName());
                renameInput.requestFocus();
            }
            dialog.setTitle(isRenameFile ? R.string.rename_file : R.string.rename_folder);
            break;
        }
    }

    /**
     * Called when the activity is brought to the front (as a result of the
     * user clicking on the activity. Responsible for updating the folder
     * contents.
     */
    @Override
    protected void onResume()
    {
        // With no card, or a screen built while there was none, the method returns early, and the
        // views and adapter are never dereferenced.
        super.onResume();
        if (!isSdCardMounted() || fileAdapter == null)
        {
            Toast.makeText(getApplicationContext(), R.string.no_sdcard,
                Toast.LENGTH_SHORT).show();
            return;
        }
        updateButtonVisibility();
        fileAdapter.notifyDataSetChanged();
        // Advanced browsing keeps the open folder and only re-reads it. Otherwise every resume
        // jumps back to the download folder.
        if (AppPrefs.isAdvanceDirDownload())
        {
            populateList(currentDir.listFiles());
        }
        else
        {
            loadCurrentFolder();
        }

    }
}
