/*
 * Shows one cloud folder at a time as a list and drives every job on it: listing and paging,
 * opening, downloading, uploading, sharing, renaming, deleting and the recycle bin. Each action
 * sets currentAction and currentJobId, starts a DataManager job and shows a progress dialog; the
 * result comes back as a Message on handler, and processMessage dismisses the dialog, updates
 * state and usually lists the folder again. folderStack holds the opened folders with the shown
 * one at index 0, while nodes and fileItems mirror its children for the adapter. Static fields
 * carry state shared with the other screens of the app.
 */
package com.pelsavio.safesync.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.FileInfo2;
import com.pelsavio.safesync.api.FileProcessUtil;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.task.LocalFileInfo;
import com.pelsavio.safesync.task.Status;
import com.pelsavio.safesync.task.UploadTaskInfo;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;
import com.pelsavio.safesync.util.NetworkStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * The <code>Main</code> class lets the user browse the cloud folders: the first tab of MainTab.
 * Every job reports to {@link #handler}; uploads queued in FileService report to
 * {@link #serviceHandler}.
 */
public class Main extends ListActivity implements HandlerRegistry
{
    /**
     * Managed dialog ids for showDialog; each dialog is built once by onCreateDialog and has its
     * inputs reset by onPrepareDialog. The ids that are not private are visible to the rest of the
     * package.
     */
    private static final int DIALOG_LOADING = 1;
    private static final int DIALOG_DOWNLOAD = 2;
    private static final int DIALOG_CREATE_FOLDER = 3;
    static final int DIALOG_MENU = 4;
    private static final int DIALOG_RENAME = 5;
    private static final int DIALOG_DELETE_FILE = 6;
    private static final int DIALOG_DELETE_FOLDER = 7;
    private static final int DIALOG_SEARCH = 8;
    static final int DIALOG_UPLOAD = 9;
    private static final int DIALOG_SHARE = 10;
    private static final int DIALOG_ADD_TO_TASK = 11;
    static final int DIALOG_RESUME_UPLOAD = 12;
    private static final int DIALOG_RELOAD = 13;
    private static final int DIALOG_DELETE_FOREVER = 15;
    static final int DIALOG_SORT = 16;
    private static final int DIALOG_EMPTY_BIN = 17;
    static final int DIALOG_LOGOUT = 18;

    /** Row action button (FileRowAdapter) and shared-file path (FilePathMessageTask) codes. */
    private static final int ROW_WHAT = 138;
    /**
     * For this code processMessage reads filePath and dest from the message Bundle, not from
     * msg.obj.
     */
    private static final int FILE_PATH_WHAT = 139;

    /**
     * Request codes told apart in onActivityResult: the LocalFileList pick and the
     * PreferenceSetting screen.
     */
    private static final int REQUEST_UPLOAD = 1;
    private static final int REQUEST_SETTINGS = 263;

    /** True while a Main runs in this process (SafeSync.isSessionReady). */
    static boolean sAlive = false;
    static boolean sSkipInit = false;
    static boolean sWasOnline = false;
    static boolean needRefresh = false;
    static boolean fromWelcome = false;
    static boolean fromLogin = false;
    static boolean relogin = false;
    /** Set by SafeSync when it was started by a share: Main shows the Popup splash once. */
    static boolean sLaunchedFromPopup = false;
    /**
     * Set just before OfflineAsk is started, both in onCreate and in refreshNetworkState.
     */
    static boolean sPendingOfflineAsk = false;
    /**
     * True from starting ImageList until this activity resumes again.
     */
    static boolean navigating = false;
    /** ConnectivityManager type of the network last seen, -1 for none. */
    static int networkType = -1;

    /**
     * The DataManager singleton; listDir, downloadImage and the resume-upload calls go through it,
     * the other jobs through DataManager's static methods.
     */
    static DataManager sCloudApi = DataManager.getInstance();

    /** Pages of 100 loaded for the folder shown (FileRowAdapter asks for the next one). */
    private static int loadedPages = 0;
    /** The handler OfflineAsk registered; it gets 257 when the network is back. */
    private static Handler offlineAskHandler = null;
    /** The image nodes of the folder shown, for ImageList. */
    private static ArrayList imageNodes = new ArrayList();

    /**
     * Registered as DataManager's handler in onCreate and onResume, and with Popup, OfflineAsk and
     * SafeSyncService; the row button of FileRowAdapter posts ROW_WHAT to it as well.
     */
    Handler handler = new MainHandler(this);
    Handler serviceHandler = new MainMessageHandler(this);
    Handler folderHandler = handler;
    ListView listView;
    /**
     * The kind of job in flight; set when a job starts and put back to NULL on its success,
     * failure or cancel.
     */
    ActionType currentAction = ActionType.NULL;
    String currentFolderPath = null;
    /** The folders opened, index 0 = the one shown. */
    ArrayList folderStack = new ArrayList();

    /**
     * The node the context menu acts on, set from ROW_WHAT; selectedName and selectedIsFile are
     * copied from it at the same time.
     */
    FileInfo2 selectedFile;
    String selectedHref;
    String selectedName;
    String selectedSize;
    String selectedModifiedTime;
    boolean selectedIsFile;
    String targetFolderPath;
    /**
     * href of the folder whose cached pages removeCachedPathPrefix drops; while it is null nothing
     * is dropped.
     */
    String pathToRemove;
    /**
     * Prefill for the rename input; for files the extension has been cut off.
     */
    String renameOriginal;
    FileInfo2 pendingItem;
    boolean editMode = false;
    boolean itemClickEnabled = true;

    EditText folderNameInput;
    EditText renameInput;
    EditText searchInput;
    EditText fileNameInput;
    EditText passwordInput;
    CheckBox expiryCheckBox;
    CheckBox passwordCheckBox;
    DatePicker expiryDatePicker;
    Calendar expiryCalendar;
    long shareExpires = 0;
    /**
     * The entry the sort dialog opens checked; onDialogChoice copies it into appliedSort only when
     * OK is pressed.
     */
    int sortChoice = 0;
    String searchTask;
    String searchFolderPath;
    UploadTaskInfo pendingUpload;
    String uploadTask;
    String uploadPath;
    ArrayList uploadedPaths = new ArrayList();

    FileService syncService = null;
    /**
     * Decides whether onDestroy unbinds the service.
     */
    boolean serviceBound = false;
    NetworkStatus networkMonitor;
    boolean networkCheckPaused = false;
    /**
     * Set by cancelCurrentTask and read by the dismiss listeners, whose cancelled handlers clear
     * them again.
     */
    boolean firstDialogCanceled = false;
    boolean secondDialogCanceled = false;
    /**
     * Set by saveBitmap after a write and cleared before a shared image is processed.
     */
    boolean replaceOriginal = false;
    String tempFilePath;
    String selectedFileName;

    /**
     * nodes holds the FileInfo2 children of the shown folder in display order; fileItems holds one
     * FileRowItem per node at the same index, which lets getNodeAt map a row position back to its
     * node.
     */
    private ArrayList nodes = new ArrayList();
    private ArrayList fileItems = new ArrayList();
    private FileRowAdapter fileAdapter;
    private TextView folderLabel;
    private ProgressDialog downloadDialog;
    private ProgressDialog uploadDialog;
    /**
     * Record which progress dialogs are up, so a dialog is dismissed only when it was shown and
     * cancelCurrentTask knows which cancel flag to set.
     */
    private boolean loadingShown = false;
    private boolean downloadShown = false;
    private boolean uploadShown = false;
    /** The job a progress dialog waits for, cancelled by its cancel button. */
    private String currentJobId = null;
    /**
     * The page already asked for by a 114 message, 0 when none; it keeps a repeated 114 from
     * asking for the same page twice.
     */
    private int requestedPage = 0;
    /**
     * True while the recycle bin is listed; reload then lists the bin instead of a folder.
     */
    private boolean recycleMode = false;
    /**
     * -1 keeps the order the listing came in; 0 to 2 pick NodeComparator's order.
     */
    private int appliedSort = -1;
    /**
     * Stored by message 6 before the download dialog is dismissed and read by onSecondDialogDone;
     * null means nothing to open.
     */
    private LocalFileInfo downloadedFile = null;
    private boolean sharePasswordProtected = false;
    /**
     * Seconds since the epoch, as onPrepareDialog multiplies it by 1000; -1 or 0 leaves the expiry
     * box unchecked.
     */
    private long shareExpiresAt = -1;
    /**
     * A shared image from the starting intent; showFolder uploads it into the first folder it
     * lists and then clears it.
     */
    private Uri shareUri = null;
    /**
     * Folder from the intent's dir extra, listed by reload while folderStack is empty; it stays
     * null without that extra.
     */
    private FileInfo2 startNode = null;

    private ServiceConnection serviceConnection = new SyncServiceConnection(this);
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver(this);
    private PhoneStateListener dataListener;

    /**
     * Clears the stored session: logged-in flag, cookies, password and the user's home. The
     * account name and remember-me stay, so Login can prefill them.
     */
    static void clearSession()
    {
        AppPrefs.setLoggedIn(false);
        AppPrefs.clearCookies();
        AppPrefs.clearPassword();
        // The account name and remember-me are left alone here, unlike the rest of the stored
        // session.
        AppPrefs.clearObfid();
        AppPrefs.clearUserHome();
        HttpManager.clearCookies();
        // imageNodes is static and outlives this activity, so the old account's images are dropped
        // with the session.
        imageNodes.clear();
    }

    /** Cache size chosen in PreferenceSetting, in MiB. */
    static void applyCacheSize(int mb)
    {
        DataManager.getInstance().setCacheSize(mb);
    }

    static int getLoadedPageCount()
    {
        return loadedPages;
    }

    /**
     * Called by NetworkChangeReceiver when the network type changed. Offline: the cached listing
     * of the open folder is shown and OfflineAsk asks. Online again: OfflineAsk closes and the
     * folder is listed from the server.
     */
    static void refreshNetworkState(Main main)
    {
        // DataManager learns the new state before either branch reloads, because reload passes
        // DataManager.isOnline() to listDir and so picks the cache or the server.
        networkType = main.networkMonitor.getNetworkType();
        boolean online = main.networkMonitor.isNetworkAvailable();
        DataManager.setOnline(online);
        if (!online)
        {
            main.reload();
            // isShowing keeps repeated offline changes from stacking several OfflineAsk screens.
            if (!OfflineAsk.isShowing)
            {
                OfflineAsk.setOfflineAskHandler(main.handler);
                sPendingOfflineAsk = true;
                main.startActivity(new Intent(main, OfflineAsk.class));
            }
        }
        else
        {
            // 257 tells OfflineAsk the network is back; the handler is then dropped so it is told
            // only once.
            if (offlineAskHandler != null)
            {
                offlineAskHandler.sendEmptyMessage(257);
                offlineAskHandler = null;
            }
            main.reload();
        }
    }

    /** Decodes the image, scaled down for the picture quality chosen in the settings. */
    static Bitmap loadBitmap(Main main, String path)
    {
        // Quality 2 gives inSampleSize 1 << 2 = 4, so a 2000 x 1600 image decodes as 500 x 400;
        // quality 0 gives 1, the full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Quality 1 halves the image and 2 quarters it; 0 keeps it whole.
        options.inSampleSize = 1 << AppPrefs.getPictureQuality();
        return BitmapFactory.decodeFile(path, options);
    }

    static void finishCompressing(Main main)
    {
        // No dialog is open while an image is processed, so only the action needs clearing.
        main.currentAction = ActionType.NULL;
    }

    static void showCompressError(Main main)
    {
        main.currentAction = ActionType.NULL;
        main.showToast(R.string.image_load_failed);
    }

    /** Uploads the processed copy under the original name; the copy is deleted afterwards. */
    static void replaceFile(Main main, String tmpPath)
    {
        // true is passed as deleteLocal so the processed copy goes once uploaded; uploadPath was
        // stored by uploadSharedFile before processing began.
        main.startUpload(tmpPath, main.uploadPath, main.selectedFileName, true);
    }

    public Main()
    {
    }

    public void attachHandler(Handler h)
    {
        DataManager.setHandler(h);
    }

    public ArrayList getItems()
    {
        return imageNodes;
    }

    public void detachHandler(Handler h)
    {
        // Clears the handler only if it is still h, so a screen that leaves late cannot unhook a
        // newer screen's handler.
        if (DataManager.handler == h)
        {
            DataManager.setHandler(null);
        }
    }

    /** OfflineAsk registers its handler here; it is told (257) when the network is back. */
    public void registerOfflineAskHandler(Handler h)
    {
        offlineAskHandler = h;
    }

    boolean checkNetwork()
    {
        // On false the user gets a toast and rows take clicks again, because no job result will
        // come to re-enable them.
        if (networkMonitor.isNetworkAvailable())
        {
            return true;
        }
        showToast(R.string.net_error);
        itemClickEnabled = true;
        return false;
    }

    void showProgress()
    {
        // The flag is set before showDialog so dismissProgress and cancelCurrentTask see the
        // loading dialog as up.
        loadingShown = true;
        showDialog(DIALOG_LOADING);
    }

    void showLoadingDialog()
    {
        showProgress();
    }

    void dismissProgress()
    {
        // dismissDialog throws for a managed dialog that was never shown, so the flag guards the
        // call.
        if (loadingShown)
        {
            loadingShown = false;
            dismissDialog(DIALOG_LOADING);
        }
    }

    /** Lists the folder shown again (the recycle bin when it is shown). */
    void reload()
    {
        // Lists the bin, the start folder when nothing is open yet, or the folder at index 0,
        // always from page 1; the result reaches processMessage, whose listing cases rebuild the
        // rows.
        currentAction = ActionType.Action_List_Dir;
        if (recycleMode)
        {
            currentJobId = DataManager.listRecycleBin();
        }
        else if (folderStack.isEmpty())
        {
            currentJobId = sCloudApi.listDir(startNode, 1,
                Boolean.valueOf(DataManager.isOnline()));
        }
        else
        {
            // listDir takes a FileInfo2, so a bare node holding only the stored href is built for
            // it.
            currentJobId = sCloudApi.listDir(
                nodeFor(((CloudFile) folderStack.get(0)).getUri()), 1,
                Boolean.valueOf(DataManager.isOnline()));
        }
        showProgress();
    }

    void openFolder(String href, Handler h)
    {
        // Results go to h, which may differ from handler; onResume points DataManager back to
        // handler.
        DataManager.setHandler(h);
        currentAction = ActionType.Action_List_Dir;
        currentJobId = sCloudApi.listDir(nodeFor(href), 1,
            Boolean.valueOf(DataManager.isOnline()));
        showProgress();
    }

    /** Resets the paging of the folder shown before another one opens. */
    void prepareFolderChange()
    {
        loadedPages = 0;
        requestedPage = 0;
    }

    FileInfo2 getNodeAt(int position)
    {
        // Out-of-range positions give null, which ROW_WHAT and the context menu treat as no
        // selection.
        if (position >= 0 && position < nodes.size())
        {
            return (FileInfo2) nodes.get(position);
        }
        return null;
    }

    /**
     * Images go to ImageList, audio and video are streamed, other files are downloaded (progress
     * dialog 2) and then viewed.
     */
    void openFile(FileInfo2 node)
    {
        String type = node.getFileType();
        if (node.isImage())
        {
            ArrayList uris = new ArrayList();
            ArrayList formats = new ArrayList();
            ArrayList sharing = new ArrayList();
            // ImageList gets every image of the shown folder as three parallel lists; index i of
            // each describes the same image.
            for (int i = 0; i < imageNodes.size(); i++)
            {
                FileInfo2 image = (FileInfo2) imageNodes.get(i);
                uris.add(image.getUri());
                formats.add(image.getFormatsUri());
                sharing.add(image.getSharingUri());
            }
            Intent intent = new Intent(this, ImageList.class);
            intent.putStringArrayListExtra("uris", uris);
            intent.putStringArrayListExtra("formats", formats);
            intent.putStringArrayListExtra("sharing", sharing);
            // Clicks are re-enabled here because this path starts no job whose result would do it.
            itemClickEnabled = true;
            navigating = true;
            startActivity(intent);
        }
        else if ("audio".equalsIgnoreCase(type) || "video".equalsIgnoreCase(type))
        {
            currentAction = ActionType.Action_Open_Stream;
            // Message 41 brings back the stream URL, which starts the player; 10033, 10406 and
            // 10415 report failure.
            currentJobId = DataManager.requestPreview(node);
            showProgress();
        }
        else
        {
            currentAction = ActionType.Action_Download_File;
            downloadedFile = null;
            // Progress arrives as 5, the file as 6 and failures as 7 and others; the download
            // dialog's dismissal then leads to onSecondDialogDone, which opens the file.
            currentJobId = sCloudApi.downloadImage(node, true, false);
            downloadShown = true;
            showDialog(DIALOG_DOWNLOAD);
        }
    }

    /** Queues the node in FileService's download queue; it lands in the download folder. */
    void addToTaskList(FileInfo2 node)
    {
        FileInfo info = new FileInfo();
        // The download folder is created on the SD card when needed, and its path is where the
        // file lands.
        info.path = SDLocalFileList.ensureSdFolder(AppConfig.downloadFolder);
        info.name = node.getName();
        // The full URL is the server base plus the node's href.
        info.url = ServerConfig.baseUrl + node.getUri();
        info.type = node.getFileType();
        Intent intent = new Intent(this, FileService.class);
        // The action and the SelectItems extra tell FileService which queue gets the item;
        // onActivityResult uses the same form with Upload.
        intent.setAction("Download");
        intent.setFlags(1);
        intent.putExtra("SelectItems", info);
        startService(intent);
    }

    /** Deletes a recycle-bin item for good. */
    void deleteItems(FileInfo2 item)
    {
        // Bin job successes (133, 134, the empty-bin code) set recycleMode and list the bin again
        // in processMessage.
        currentAction = ActionType.Action_List_Recycle;
        DataManager.deleteRecycleBinNode(item);
        showProgress();
    }

    /** Drops the cached pages of the folder a rename or delete changes. */
    void removeCachedPathPrefix()
    {
        if (pathToRemove != null)
        {
            // Pages are cached per folder and page number from 1, and every loaded page is
            // dropped; loadedPages 3 removes pages 1, 2 and 3.
            for (int i = 1; i <= loadedPages; i++)
            {
                DataManager.removeCache(pathToRemove, i);
            }
        }
    }

    void showToast(int resId)
    {
        // The product name is put into the resource text before it is shown.
        String text = AppConfig.replaceProductName(getString(resId));
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** Local path of a shared Uri: a file Uri's path, or the media store's data column. */
    String getFilePath(Uri uri)
    {
        // file Uris carry the path themselves; content Uris are asked for the media _data column,
        // and the result stays null when the query gives no cursor or no row.
        if ("file".equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[] { "_data" },
            null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    void saveBitmap(Bitmap bitmap, String path) throws IOException
    {
        // Written as JPEG at quality 85; the stream is closed even when compress throws, and
        // replaceOriginal is set only after the close succeeds.
        FileOutputStream out = new FileOutputStream(path);
        try
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        finally
        {
            out.close();
        }
        replaceOriginal = true;
    }

    /** Cancels the job the open progress dialog waits for. */
    void cancelCurrentTask()
    {
        // With the download dialog up only secondDialogCanceled is set, even if the loading dialog
        // is up too. The job is cancelled in every case, and the dismiss listeners read the flags
        // to take the cancelled path.
        if (downloadShown)
        {
            secondDialogCanceled = true;
        }
        else if (loadingShown)
        {
            firstDialogCanceled = true;
        }
        DataManager.cancelTask(currentJobId);
    }

    void onFirstDialogDone()
    {
        itemClickEnabled = true;
    }

    void onFirstDialogCancelled()
    {
        // Clearing the flag makes the next dismissal of the loading dialog count as done.
        loadingShown = false;
        firstDialogCanceled = false;
        itemClickEnabled = true;
    }

    /** The download finished: the file is viewed with an app that takes its type. */
    void onSecondDialogDone()
    {
        downloadShown = false;
        itemClickEnabled = true;
        currentAction = ActionType.NULL;
        // downloadedFile is null after a failed download (message 7 and others), so nothing is
        // opened then.
        if (downloadedFile != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(downloadedFile.getPath())),
                downloadedFile.getMimeType());
            // Cleared before the viewer starts, so a later dismissal cannot open the same file
            // again.
            downloadedFile = null;
            try
            {
                startActivity(intent);
            }
            catch (Exception e)
            {
                // No app for the MIME type makes startActivity throw, which ends in this toast
                // instead of a crash.
                showToast(R.string.download_openfile_error);
            }
        }
    }

    void onSecondDialogCancelled()
    {
        downloadShown = false;
        secondDialogCanceled = false;
        downloadedFile = null;
        itemClickEnabled = true;
    }

    /** Upload menu, sort dialog, resume question and logout confirm buttons. */
    void onDialogChoice(int dialogId, int which)
    {
        switch (dialogId)
        {
        case DIALOG_MENU:
            onMenuChoice(which);
            break;
        case DIALOG_SORT:
            // The choice takes effect only on OK, and the rows are reordered locally without
            // asking the server.
            appliedSort = sortChoice;
            sortNodes();
            break;
        case DIALOG_RESUME_UPLOAD:
            // Declining the resume question also removes the stored upload task, so it is not
            // offered again.
            pendingUpload = null;
            sCloudApi.removeResumeUploadTask();
            break;
        case DIALOG_LOGOUT:
            logoutAndRestart();
            break;
        default:
            break;
        }
    }

    /** The upload source chosen in dialog 4: 1 images, 2 audio, 3 video, 4 the SD card. */
    private void onMenuChoice(int which)
    {
        Intent intent = new Intent(this, LocalFileList.class);
        // which is the 0-based list position, so the first entry sends Type 1.
        intent.putExtra("Type", which + 1);
        // Dst is the full URL of the shown folder, always ending in a slash.
        intent.putExtra("Dst", ServerConfig.baseUrl + folderPathWithSlash());
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    private void listRecycleBin()
    {
        if (checkNetwork())
        {
            currentAction = ActionType.Action_List_Recycle;
            currentJobId = DataManager.listRecycleBin();
            showProgress();
        }
    }

    private String folderPathWithSlash()
    {
        // null gives "/"; "/a/b" becomes "/a/b/", while "/a/b/" is kept as it is.
        String path = currentFolderPath == null ? "" : currentFolderPath;
        return path.endsWith("/") ? path : path + "/";
    }

    private static FileInfo2 nodeFor(String href)
    {
        FileInfo2 node = new FileInfo2();
        node.setUri(href);
        return node;
    }

    /** Uploads a local file into a folder with UploadTask; progress in dialog 9. */
    void startUpload(String path, String folder, String name, boolean deleteLocal)
    {
        // Upload progress arrives as 10 or 11, success as 12 and failure as 13, 14, 50 and others.
        currentAction = ActionType.Action_Upload;
        uploadPath = folder;
        uploadTask = DataManager.uploadFile(path, folder, name, deleteLocal);
        // Kept as currentJobId so cancelling the upload dialog stops this upload.
        currentJobId = uploadTask;
        uploadShown = true;
        showDialog(DIALOG_UPLOAD);
    }

    /** An image shared from another app: processed first when a smaller picture is asked for. */
    private void uploadSharedFile(String path, String folder)
    {
        File file = new File(path);
        // Quality 0 or a file that is not an image is uploaded unchanged; otherwise
        // ImageCompressTask makes the processed copy that replaceFile uploads.
        if (AppPrefs.getPictureQuality() != 0
            && "image".equals(LocalFileList.getFileType(file)))
        {
            currentAction = ActionType.Action_Compressing;
            uploadPath = folder;
            // Reset so that saveBitmap's flag tells whether this run wrote a copy.
            replaceOriginal = false;
            new ImageCompressTask(this).execute(new String[] { path });
        }
        else
        {
            startUpload(path, folder, null, false);
        }
    }

    private void dismissUploadDialog()
    {
        // The flag keeps dismissDialog from being called for an upload dialog that is not up.
        if (uploadShown)
        {
            uploadShown = false;
            dismissDialog(DIALOG_UPLOAD);
        }
    }

    /** Shows a listing: page 1 replaces the list (and opens the folder), later pages add to it. */
    private void showFolder(CloudFile dir)
    {
        // A page below 1 counts as 1. Page 1, or any page while nothing is open, starts the folder
        // anew; later pages only append rows. For pages 1 then 2 of one folder, the first replaces
        // the stack top when its href matches, else pushes, and the second just adds its children.
        int page = dir.getPage() < 1 ? 1 : dir.getPage();
        if (page == 1 || folderStack.isEmpty())
        {
            nodes.clear();
            imageNodes.clear();
            // Listing the top folder again replaces its entry instead of pushing a duplicate, so
            // back still goes to the parent.
            if (!folderStack.isEmpty()
                && ((CloudFile) folderStack.get(0)).getUri() != null
                && ((CloudFile) folderStack.get(0)).getUri().equals(dir.getUri()))
            {
                folderStack.set(0, dir);
            }
            else
            {
                folderStack.add(0, dir);
            }
            // The folder's href becomes the target of the upload menu and shared-image uploads.
            currentFolderPath = dir.getUri();
            // Stored as MainMessageHandler stores upload paths: only the root loses its "/".
            if (currentFolderPath != null && currentFolderPath.endsWith("/api/v1/:home:rootfolder/"))
            {
                currentFolderPath = "/api/v1/:home:rootfolder";
            }
            folderLabel.setText(dir.getName());
        }
        // Recording the page and clearing requestedPage lets the next 114 ask for page + 1.
        loadedPages = page;
        requestedPage = 0;
        ArrayList children = dir.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            FileInfo2 child = (FileInfo2) children.get(i);
            nodes.add(child);
            if (child.isImage())
            {
                imageNodes.add(child);
            }
        }
        sortNodes();
        if (page > 1)
        {
            // Posted rather than run now, so it runs after the adapter has taken the new rows.
            handler.post(new SetSelectionTask(this, page));
        }
        if (shareUri != null)
        {
            // A shared image is uploaded into the first folder listed.
            new Thread(new FilePathMessageTask(this, FILE_PATH_WHAT, shareUri,
                folderPathWithSlash())).start();
            // Cleared so only the first listing uploads the shared image.
            shareUri = null;
        }
    }

    /** Orders the nodes by the sort applied (folders first) and refills the rows. */
    private void sortNodes()
    {
        // With appliedSort -1 the listing order is kept; the rows are rebuilt either way so
        // fileItems stays index-aligned with nodes.
        if (appliedSort >= 0)
        {
            Collections.sort(nodes, new NodeComparator(appliedSort));
        }
        fileItems.clear();
        for (int i = 0; i < nodes.size(); i++)
        {
            FileInfo2 node = (FileInfo2) nodes.get(i);
            FileRowItem item = new FileRowItem();
            // The same FileRowItem fields as SDLocalFileList: name, type, href, size, date, shared.
            item.setName(node.getName());
            // A node without a type shows as "default".
            item.setType(node.getFileType() == null ? "default" : node.getFileType());
            item.setPath(node.getUri());
            item.setSize(node.getDisplaySize());
            item.setTime(node.getDisplayModified());
            item.setShared(node.isShared());
            fileItems.add(item);
        }
        // The adapter holds fileItems itself, so it only needs telling that the list changed.
        fileAdapter.notifyDataSetChanged();
    }

    private void showError(int resId)
    {
        // Dismisses only the loading dialog; callers close a download or upload dialog themselves
        // before calling this.
        dismissProgress();
        currentAction = ActionType.NULL;
        itemClickEnabled = true;
        showToast(resId);
    }

    /** The main handler switch: every job result of DataManager.handler. */
    void processMessage(Message msg)
    {
        // payload is null when msg.obj holds something else, as for ROW_WHAT, whose obj is the row
        // view.
        JobPayload payload = (msg.obj instanceof JobPayload) ? (JobPayload) msg.obj : null;
        switch (msg.what)
        {
        // Listing successes: 3, 137 and the online recycle-bin code. recycleMode follows which one
        // came, so a later reload lists the same place.
        case 3:
        case 137:
        case Status.RECYCLEBIN_ONLINE_SUCCESS:
            dismissProgress();
            currentAction = ActionType.NULL;
            itemClickEnabled = true;
            recycleMode = (msg.what == Status.RECYCLEBIN_ONLINE_SUCCESS);
            showFolder((CloudFile) payload.getData());
            break;
        case 4:
        case 18:
        case 40:
        case 401:
        case 132:
        case 10031:
        case 10001:
        case 10002:
        case 10003:
        case 10019:
        case 10021:
            // Listing failed: the error dialog offers to list again.
            dismissProgress();
            dismissUploadDialog();
            currentAction = ActionType.NULL;
            itemClickEnabled = true;
            // The error dialog's refresh button offers to list the folder again.
            showDialog(DIALOG_RELOAD);
            break;
        // 114 asks for the next page. With loadedPages 2 of 5, page 3 is requested once; a repeat
        // 114 before it arrives finds requestedPage 3 and does nothing. No progress dialog is
        // shown and no job id is kept for it.
        case 114:
            CloudFile current = folderStack.isEmpty() ? null : (CloudFile) folderStack.get(0);
            if (current != null && loadedPages < current.getPages()
                && requestedPage != loadedPages + 1)
            {
                requestedPage = loadedPages + 1;
                sCloudApi.listDir(nodeFor(current.getUri()), requestedPage,
                    Boolean.valueOf(DataManager.isOnline()));
            }
            break;
        // msg.arg1 is the row position and msg.obj the row's view, which anchors the context menu.
        case ROW_WHAT:
            selectedFile = getNodeAt(msg.arg1);
            if (selectedFile != null)
            {
                selectedName = selectedFile.getName();
                selectedIsFile = !selectedFile.isFolder();
                openContextMenu((View) msg.obj);
            }
            break;
        // Download progress in percent, against the dialog's maximum of 100.
        case 5:
            if (downloadDialog != null)
            {
                downloadDialog.setProgress(((Integer) payload.getData()).intValue());
            }
            break;
        case 6:
            // Stored before the dismissal so the file is there when the dismissal is handled.
            downloadedFile = (LocalFileInfo) payload.getData();
            if (downloadShown)
            {
                dismissDialog(DIALOG_DOWNLOAD);
            }
            break;
        case 7:
        case 19:
        case 10007:
        case 10009:
        case 10020:
            // Cleared so the dismissal opens nothing.
            downloadedFile = null;
            if (downloadShown)
            {
                dismissDialog(DIALOG_DOWNLOAD);
            }
            showError(R.string.download_fail);
            break;
        // 41 brings the stream URL; the MIME family comes from selectedFile, and anything but
        // audio is played as video.
        case 41:
            dismissProgress();
            currentAction = ActionType.NULL;
            itemClickEnabled = true;
            String type = selectedFile != null && "audio".equalsIgnoreCase(selectedFile.getFileType())
                ? "audio/*" : "video/*";
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(Uri.parse((String) payload.getData()), type);
            try
            {
                startActivity(view);
            }
            catch (Exception e)
            {
                showToast(R.string.download_openfile_error);
            }
            break;
        case 10033:
        case 10406:
        case 10415:
            showError(R.string.main_stream_error);
            break;
        // Upload progress; the type check skips payloads that are not a percentage.
        case 10:
        case 11:
            if (uploadDialog != null && payload != null && payload.getData() instanceof Integer)
            {
                uploadDialog.setProgress(((Integer) payload.getData()).intValue());
            }
            break;
        // The upload finished; the folder is listed again so the new file shows.
        case 12:
            dismissUploadDialog();
            currentAction = ActionType.NULL;
            showToast(R.string.upload_finish);
            reload();
            break;
        case 13:
        case 14:
        case 50:
        case 10015:
        case 10016:
        case 10023:
            dismissUploadDialog();
            showError(R.string.upload_fail);
            break;
        // Problems with resuming an upload only produce a toast.
        case 10028:
            showToast(R.string.main_resume_file_gone);
            break;
        case 10029:
            showToast(R.string.main_resume_file_changed);
            break;
        // Changes to the folder list it again; the loading dialog is dismissed first and reload
        // shows it again.
        case Status.MKDIR_SUCCESS:
        case Status.MOVE_SUCCESS:
        case Status.DELETE_FILE_SUCCESS:
        case Status.UNSHARE_FILE_SUCCESS:
            dismissProgress();
            reload();
            break;
        case Status.NAME_ALREADY_EXISTS_ERROR:
            showError(R.string.main_name_exists);
            break;
        case Status.MKDIR_SERVER_ERROR:
        case Status.MOVE_FAIL:
        case Status.DELETE_FILE_FAIL:
        case Status.UNSHARE_FILE_FAIL:
        case Status.UNSHARE_FILE_MAYBE_NOT_SHARED_ERROR:
        case Status.UNSHARE_FILE_PATH_NOT_FOUND_ERROR:
        case Status.FILE_NOT_EXISTS_ERROR:
        case Status.LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR:
        case Status.PERMISSION_DENY:
        case Status.REBINEMPTY_TASK_FAILED:
        case 10010:
        case 10011:
        case 10012:
            showError(R.string.main_operation_failed);
            break;
        // 131 brings the existing link's settings, which onPrepareDialog puts into the share
        // dialog.
        case 131:
            dismissProgress();
            CloudFile link = (CloudFile) payload.getData();
            sharePasswordProtected = link.isPasswordProtected();
            shareExpiresAt = link.getExpires();
            currentAction = ActionType.NULL;
            showDialog(DIALOG_SHARE);
            break;
        // 32 brings the link text, shown in a dialog; the folder is listed again so the row shows
        // as shared.
        case 32:
            dismissProgress();
            currentAction = ActionType.NULL;
            new AlertDialog.Builder(this)
                .setTitle(R.string.share_link_title)
                .setMessage((String) payload.getData())
                .setPositiveButton(R.string.ok, null).show();
            reload();
            break;
        case 33:
        case 37:
        case 10024:
        case 10025:
            showError(R.string.main_share_failed);
            break;
        // Bin job successes keep the bin shown: recycleMode is forced on before listing.
        case 133:
        case 134:
        case Status.REBINEMPTY_TASK_SUCCESSED:
            dismissProgress();
            recycleMode = true;
            reload();
            break;
        case 115:
            // 115 ends the activity.
            finish();
            break;
        // Sent by FilePathMessageTask from showFolder with the local path and the target folder; a
        // null path means nothing could be read, so nothing is uploaded.
        case FILE_PATH_WHAT:
            Bundle data = msg.getData();
            String path = data.getString("filePath");
            if (path != null)
            {
                uploadSharedFile(path, data.getString("dest"));
            }
            break;
        default:
            break;
        }
    }

    final void logoutAndRestart()
    {
        // The notification and session go first; sAlive false then tells SafeSync no session is
        // ready.
        NotificationHelper.cancelNotification(this);
        clearSession();
        AppConfig.loadProductConfig(this);
        sAlive = false;

        // Welcome starts in a new task over a cleared stack, and this activity finishes behind it.
        Intent initIntent = new Intent(getApplication(), Welcome.class);
        initIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        initIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(initIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // sAlive is set first, and DataManager is set up and takes this handler before any job
        // starts.
        sAlive = true;
        DataManager.getInstance().init(getApplicationContext());
        DataManager.setHandler(handler);
        networkMonitor = new NetworkStatus(getApplicationContext());

        setContentView(R.layout.main);
        listView = getListView();
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setFastScrollEnabled(true);
        folderLabel = (TextView) findViewById(R.id.cur_folder);
        fileAdapter = new FileRowAdapter(this, fileItems);
        // Row buttons post ROW_WHAT with their position to handler.
        fileAdapter.setMessageTarget(handler, ROW_WHAT);
        setListAdapter(fileAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        registerForContextMenu(listView);

        ((ImageButton) findViewById(R.id.back_btn))
            .setOnClickListener(new BackClickListener(this));
        ((ImageButton) findViewById(R.id.refresh_btn))
            .setOnClickListener(new ReloadClickListener(this));
        ((ImageButton) findViewById(R.id.menu_btn))
            .setOnClickListener(new ShowMenuListener(this));
        ((ImageButton) findViewById(R.id.sort_btn))
            .setOnClickListener(new ShowSortDialogListener(this));

        // The service is bound and the receiver registered through the application context, as in
        // SDLocalFileList; onDestroy undoes both through the same context.
        getApplicationContext().bindService(new Intent(this, FileService.class),
            serviceConnection, Context.BIND_AUTO_CREATE);
        getApplicationContext().registerReceiver(networkReceiver,
            new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        dataListener = new DataConnectionListener(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
            dataListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        // Popup, OfflineAsk and SafeSyncService report to the same handler.
        Popup.setPopupHandler(handler);
        OfflineAsk.setOfflineAskHandler(handler);
        SafeSyncService.setResultHandler(handler);
        // Read once here; NetworkChangeReceiver and DataConnectionListener, registered above, keep
        // it current.
        networkType = networkMonitor.getNetworkType();
        DataManager.setOnline(networkMonitor.isNetworkAvailable());
        // Cleared first so the splash shows only once per launch.
        if (sLaunchedFromPopup)
        {
            sLaunchedFromPopup = false;
            startActivity(new Intent(this, Popup.class));
        }

        Intent intent = getIntent();
        // ImageUri is a shared image to upload; dir picks the folder to start in.
        shareUri = intent.getParcelableExtra("ImageUri");
        String dir = intent.getStringExtra("dir");
        if (dir != null)
        {
            startNode = nodeFor(dir);
        }

        // A stored unfinished upload is offered first; cancelling drops it in onDialogChoice.
        pendingUpload = sCloudApi.checkResumeUploadTask(AppPrefs.getCookies());
        if (pendingUpload != null)
        {
            showDialog(DIALOG_RESUME_UPLOAD);
        }
        // The first listing always starts, and OfflineAsk follows when offline.
        reload();
        if (!DataManager.isOnline())
        {
            sPendingOfflineAsk = true;
            startActivity(new Intent(this, OfflineAsk.class));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // ImageList and ImageBrowser take the job results while they are shown.
        DataManager.setHandler(handler);
        // Back on screen, so the next image opening is a new navigation.
        navigating = false;
    }

    @Override
    public void onDestroy()
    {
        // Unbinds only when the connection reported a bind; the receiver and phone listener from
        // onCreate are always removed.
        if (serviceBound)
        {
            getApplicationContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        getApplicationContext().unregisterReceiver(networkReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
            dataListener, PhoneStateListener.LISTEN_NONE);
        // Unhooks DataManager only if it still points here, as in detachHandler.
        if (DataManager.handler == handler)
        {
            DataManager.setHandler(null);
        }
        super.onDestroy();
    }

    /**
     * Back opens the parent folder (listed again) until the first folder is shown. BackClickListener
     * passes a null event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // With stack [c, b, a], back drops c and lists b from page 1, leaving the bin if it was
        // shown. With one folder left a real back key gets the default handling, while the
        // button's null event is swallowed.
        if (keyCode == KeyEvent.KEYCODE_BACK && folderStack.size() > 1)
        {
            folderStack.remove(0);
            recycleMode = false;
            prepareFolderChange();
            reload();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is acted on; a cancelled pick does nothing.
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK && data != null)
        {
            // The chosen files go to FileService's upload queue; MainMessageHandler refreshes the
            // folder when they land.
            Intent intent = new Intent(this, FileService.class);
            // The chosen items go to FileService's upload queue together with the picture quality
            // setting.
            intent.setAction("Upload");
            intent.setFlags(1);
            intent.putParcelableArrayListExtra("SelectItems",
                data.getParcelableArrayListExtra("SelectItems"));
            intent.putExtra("imageQuality", AppPrefs.getPictureQuality());
            startService(intent);
        }
        else if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK
            && data != null && data.getIntExtra("logout", 0) == 1)
        {
            // PreferenceSetting returns logout 1 when the user signed out there; the same logout
            // as the menu's confirm follows.
            logoutAndRestart();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_create_folder:
            showDialog(DIALOG_CREATE_FOLDER);
            break;
        case R.id.menu_search:
            showDialog(DIALOG_SEARCH);
            break;
        case R.id.menu_recycle_bin:
            listRecycleBin();
            break;
        case R.id.menu_about:
            startActivity(new Intent(getApplicationContext(), About.class));
            break;
        case R.id.menu_help:
            startActivity(new Intent(getApplicationContext(), Help.class));
            break;
        case R.id.menu_settings:
            startActivityForResult(new Intent(getApplication(), PreferenceSetting.class),
                REQUEST_SETTINGS);
            break;
        case R.id.menu_log_out:
            showDialog(DIALOG_LOGOUT);
            break;
        default:
            break;
        }
        // Every item counts as handled, unknown ids included.
        return true;
    }

    /** Entries for the node chosen by a long press or the row button (selectedFile). */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        if (selectedFile == null)
        {
            return;
        }
        menu.setHeaderTitle(selectedFile.getName());
        // Recycled nodes get only bin actions; other entries depend on what the node allows.
        if (selectedFile.isRecycled())
        {
            if (selectedFile.canRestore())
            {
                menu.add(0, R.id.main_ctx_restore, 0, R.string.restore);
            }
            menu.add(0, R.id.main_ctx_delete_forever, 0, R.string.delete_forever);
            menu.add(0, R.id.main_ctx_empty_bin, 0, R.string.empty_recycle_bin);
            return;
        }
        if (!selectedFile.isFolder() && selectedFile.canDownload())
        {
            menu.add(0, R.id.main_ctx_download, 0, R.string.download);
        }
        if (selectedFile.canRename())
        {
            menu.add(0, R.id.main_ctx_rename, 0, R.string.rename);
        }
        if (selectedFile.canErase())
        {
            menu.add(0, R.id.main_ctx_delete, 0, R.string.delete);
        }
        // Unshare is offered only for nodes that can be linked and are already shared.
        if (selectedFile.canLink())
        {
            menu.add(0, R.id.main_ctx_share, 0, R.string.share);
            if (selectedFile.isShared())
            {
                menu.add(0, R.id.main_ctx_unshare, 0, R.string.unshare);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        if (selectedFile == null)
        {
            return true;
        }
        switch (item.getItemId())
        {
        case R.id.main_ctx_download:
            showDialog(DIALOG_ADD_TO_TASK);
            break;
        case R.id.main_ctx_rename:
            renameOriginal = selectedFile.getName();
            if (selectedIsFile)
            {
                // renameNode adds the file's extension back to the typed name.
                renameOriginal = renameOriginal.substring(0, renameOriginal.length()
                    - FileProcessUtil.getSuffix(renameOriginal).length());
            }
            // onPrepareDialog puts renameOriginal into the input each time the dialog shows.
            showDialog(DIALOG_RENAME);
            break;
        case R.id.main_ctx_delete:
            showDialog(selectedIsFile ? DIALOG_DELETE_FILE : DIALOG_DELETE_FOLDER);
            break;
        case R.id.main_ctx_share:
            if (selectedFile.getPublicId() != null)
            {
                // The link exists: its password and expiry prefill the dialog.
                currentAction = ActionType.Action_Get_Node;
                currentJobId = DataManager.requestNodeInfo(selectedFile.getPublicId());
                showProgress();
            }
            else
            {
                // A new link starts without password, and -1 leaves the expiry off with today's
                // date in the picker.
                sharePasswordProtected = false;
                shareExpiresAt = -1;
                showDialog(DIALOG_SHARE);
            }
            break;
        case R.id.main_ctx_unshare:
            currentAction = ActionType.Action_Get_Node;
            // Success comes back as UNSHARE_FILE_SUCCESS, which lists the folder again.
            currentJobId = DataManager.unshareNode(selectedFile);
            showProgress();
            break;
        case R.id.main_ctx_restore:
            currentAction = ActionType.Action_List_Recycle;
            currentJobId = DataManager.restoreRecycleBinNode(selectedFile);
            showProgress();
            break;
        case R.id.main_ctx_delete_forever:
            // Kept in pendingItem since selectedFile can change before the confirm button is
            // pressed.
            pendingItem = selectedFile;
            showDialog(DIALOG_DELETE_FOREVER);
            break;
        case R.id.main_ctx_empty_bin:
            showDialog(DIALOG_EMPTY_BIN);
            break;
        default:
            break;
        }
        return true;
    }

    private View inflateNameDialog(EditText[] input)
    {
        // The folder, rename and search dialogs share this layout; the EditText goes back through
        // the one-element array because the method already returns the view.
        View view = LayoutInflater.from(this).inflate(R.layout.download_tap_folder, null);
        input[0] = (EditText) view.findViewById(R.id.download_name);
        input[0].addTextChangedListener(new NameInputWatcher(this));
        input[0].setOnFocusChangeListener(new FocusShowKeyboardListener(this));
        return view;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Runs once per id; the views kept in fields here are the ones onPrepareDialog resets
        // before each showing.
        Dialog dialog = null;
        EditText[] input = new EditText[1];
        switch (id)
        {
        case DIALOG_LOADING:
            ProgressDialog loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.loading));
            // Back cancels the loading dialog through MainCancelListener, and
            // LoadingDismissListener then picks the done or cancelled path.
            loading.setCancelable(true);
            loading.setOnCancelListener(new MainCancelListener(this));
            loading.setOnDismissListener(new LoadingDismissListener(this));
            dialog = loading;
            break;
        case DIALOG_DOWNLOAD:
            downloadDialog = new ProgressDialog(this);
            downloadDialog.setTitle(R.string.download);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setMax(100);
            // Not cancelable by back; only its cancel button ends the download.
            downloadDialog.setCancelable(false);
            downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new ConfirmCancelListener(this));
            downloadDialog.setOnDismissListener(new DownloadDismissListener(this));
            dialog = downloadDialog;
            break;
        case DIALOG_CREATE_FOLDER:
            View folderView = inflateNameDialog(input);
            folderNameInput = input[0];
            ((TextView) folderView.findViewById(R.id.download_name_hint))
                .setText(R.string.folder_name);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.create_folder)
                .setView(folderView)
                .setPositiveButton(R.string.ok, new CreateFolderListener(this))
                .setNegativeButton(R.string.cancel, new HideInputListener(this)).create();
            break;
        case DIALOG_MENU:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.select_upload_type)
                .setItems(R.array.upload_select, new MainChoiceListener(this, DIALOG_MENU))
                .create();
            break;
        case DIALOG_RENAME:
            View renameView = inflateNameDialog(input);
            renameInput = input[0];
            ((TextView) renameView.findViewById(R.id.download_name_hint))
                .setText(R.string.rename);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.rename)
                .setView(renameView)
                .setPositiveButton(R.string.ok, new MainRenameDialogListener(this))
                .setNegativeButton(R.string.cancel, new MainHideSoftInputListener(this))
                .create();
            break;
        case DIALOG_DELETE_FILE:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.delete_file)
                .setMessage(R.string.delete_file_msg)
                .setPositiveButton(R.string.ok, new MainDeleteDialogListener(this))
                .setNegativeButton(R.string.cancel, new MainNoopClickListener(this)).create();
            break;
        case DIALOG_DELETE_FOLDER:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.delete_folder)
                .setMessage(R.string.delete_folder_msg)
                .setPositiveButton(R.string.ok, new MainDeleteDialogListener(this))
                .setNegativeButton(R.string.cancel, new NoOpClickListener(this)).create();
            break;
        case DIALOG_SEARCH:
            View searchView = inflateNameDialog(input);
            searchInput = input[0];
            ((TextView) searchView.findViewById(R.id.download_name_hint))
                .setText(R.string.search);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.search)
                .setView(searchView)
                .setPositiveButton(R.string.ok, new SearchConfirmListener(this))
                .setNegativeButton(R.string.cancel, new HideKeyboardListener(this)).create();
            break;
        case DIALOG_UPLOAD:
            uploadDialog = new ProgressDialog(this);
            uploadDialog.setTitle(R.string.upload);
            uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadDialog.setMax(100);
            // Back cancels the upload through the same cancel listener as the loading dialog.
            uploadDialog.setCancelable(true);
            uploadDialog.setOnCancelListener(new MainCancelListener(this));
            dialog = uploadDialog;
            break;
        case DIALOG_SHARE:
            View shareView = LayoutInflater.from(this).inflate(R.layout.share_link, null);
            expiryCheckBox = (CheckBox) shareView.findViewById(R.id.share_expiry_check);
            expiryDatePicker = (DatePicker) shareView.findViewById(R.id.share_expiry_date);
            passwordCheckBox = (CheckBox) shareView.findViewById(R.id.share_password_check);
            passwordInput = (EditText) shareView.findViewById(R.id.share_password);
            expiryCheckBox.setOnCheckedChangeListener(new ShareExpiryToggleListener(this));
            passwordCheckBox.setOnCheckedChangeListener(new SharePasswordToggleListener(this));
            dialog = new AlertDialog.Builder(this).setTitle(R.string.share)
                .setView(shareView)
                .setPositiveButton(R.string.ok, new ShareExpiryListener(this))
                .setNegativeButton(R.string.cancel, new ShareCancelListener(this)).create();
            break;
        case DIALOG_ADD_TO_TASK:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.download)
                .setMessage(R.string.add_to_task_msg)
                .setPositiveButton(R.string.ok, new MainAddToTaskListener(this))
                .setNegativeButton(R.string.cancel, new MainNoopClickListener(this)).create();
            break;
        case DIALOG_RESUME_UPLOAD:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.upload)
                .setMessage(R.string.resume_upload_msg)
                .setPositiveButton(R.string.ok, new ResumeUploadListener(this))
                .setNegativeButton(R.string.cancel,
                    new MainChoiceListener(this, DIALOG_RESUME_UPLOAD)).create();
            break;
        case DIALOG_RELOAD:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.network_error)
                .setMessage(R.string.main_list_error)
                .setPositiveButton(R.string.refresh, new ReloadListener(this))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this)).create();
            // Dismissing the error dialog with back has its own listener, apart from the cancel
            // button.
            dialog.setOnCancelListener(new CancelReloadListener(this));
            break;
        case DIALOG_DELETE_FOREVER:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.delete_forever)
                .setMessage(R.string.delete_file_msg)
                .setPositiveButton(R.string.ok, new DeleteForeverListener(this))
                .setNegativeButton(R.string.cancel, new NoOpClickListener(this)).create();
            break;
        case DIALOG_SORT:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.sort_by)
                .setSingleChoiceItems(R.array.sort_select, sortChoice,
                    new SortChoiceListener(this))
                .setPositiveButton(R.string.ok, new MainChoiceListener(this, DIALOG_SORT))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this)).create();
            break;
        case DIALOG_EMPTY_BIN:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.empty_recycle_bin)
                .setMessage(R.string.empty_recycle_bin_msg)
                .setPositiveButton(R.string.ok, new EmptyRecycleBinListener(this))
                .setNegativeButton(R.string.cancel, new NoOpClickListener(this)).create();
            break;
        case DIALOG_LOGOUT:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.logout)
                .setMessage(R.string.setting_account_signout_message)
                .setPositiveButton(R.string.ok, new MainChoiceListener(this, DIALOG_LOGOUT))
                .setNegativeButton(R.string.cancel, new NoOpClickListener(this)).create();
            break;
        default:
            break;
        }
        // Unknown ids give null.
        return dialog;
    }

    /** Managed dialogs are reused; their inputs are reset for every showing. */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
        case DIALOG_CREATE_FOLDER:
            folderNameInput.setText("");
            break;
        case DIALOG_RENAME:
            renameInput.setText(renameOriginal);
            break;
        case DIALOG_SEARCH:
            searchInput.setText("");
            break;
        case DIALOG_DOWNLOAD:
            downloadDialog.setProgress(0);
            break;
        case DIALOG_UPLOAD:
            uploadDialog.setProgress(0);
            break;
        case DIALOG_SHARE:
            // Starts from today; an existing expiry in seconds is multiplied by 1000 for
            // milliseconds, so 1700000000 becomes 1700000000000.
            expiryCalendar = Calendar.getInstance();
            boolean expires = shareExpiresAt > 0;
            if (expires)
            {
                expiryCalendar.setTimeInMillis(shareExpiresAt * 1000);
            }
            expiryCheckBox.setChecked(expires);
            expiryDatePicker.init(expiryCalendar.get(Calendar.YEAR),
                expiryCalendar.get(Calendar.MONTH), expiryCalendar.get(Calendar.DAY_OF_MONTH),
                new NoOpDateChangedListener(this));
            // The picker is enabled only with the expiry box checked, matching the toggle
            // listener.
            expiryDatePicker.setEnabled(expires);
            passwordCheckBox.setChecked(sharePasswordProtected);
            passwordInput.setEnabled(sharePasswordProtected);
            if (sharePasswordProtected)
            {
                // The stored password is not known: the field keeps it (null is sent) until the
                // user touches it.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // The mask text stands in the field for a stored password that is not known.
                passwordInput.setText("********");
                passwordInput.setOnTouchListener(new PasswordTouchListener(this));
            }
            else
            {
                // A new password is typed hidden.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setText("");
            }
            break;
        default:
            break;
        }
    }

    /** Folders first, then by name (0), newest date first (1) or biggest size first (2). */
    private static final class NodeComparator implements Comparator
    {
        private final int order;
        private final Collator collator = Collator.getInstance();

        NodeComparator(int order)
        {
            this.order = order;
        }

        public int compare(Object o1, Object o2)
        {
            FileInfo2 n1 = (FileInfo2) o1;
            FileInfo2 n2 = (FileInfo2) o2;
            // Folders sort before files in every order.
            if (n1.isFolder() != n2.isFolder())
            {
                return n1.isFolder() ? -1 : 1;
            }
            int c = 0;
            // Order 0 compares no field here and falls straight to the name.
            if (order == 1)
            {
                // displayModified text, e.g. "2024-01-02 10:00", orders as written.
                c = text(n2.getDisplayModified()).compareTo(text(n1.getDisplayModified()));
            }
            else if (order == 2)
            {
                // Arguments are swapped so bigger sizes come first.
                c = Double.compare(bytes(n2.getDisplaySize()), bytes(n1.getDisplaySize()));
            }
            // Ties fall back to the locale's collation of names, so "apple" sorts before "Banana".
            return c != 0 ? c : collator.compare(text(n1.getName()),
                text(n2.getName()));
        }

        private static String text(String s)
        {
            return s == null ? "" : s;
        }

        /** displaySize text such as "1.2 MB" in bytes; 0 when it cannot be read. */
        private static double bytes(String size)
        {
            // "1.5 KB" splits into 1.5 and K, index 1 in "BKMGTP", giving 1.5 * 1024 = 1536. A
            // unit letter not in the list gives -1 and counts as bytes, no unit counts as bytes,
            // and an empty size fails to parse and gives 0.
            String[] parts = text(size).trim().split(" ");
            try
            {
                double value = Double.parseDouble(parts[0]);
                String units = "BKMGTP";
                int unit = parts.length > 1 ? units.indexOf(parts[1].toUpperCase().charAt(0)) : 0;
                return value * Math.pow(1024, Math.max(unit, 0));
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }
    }
}
