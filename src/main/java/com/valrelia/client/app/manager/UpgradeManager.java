/*
 * Checks the server for a newer app version, then downloads the update APK into one fixed file and
 * starts the package installer on it. A single instance keeps the target version, download URL and
 * expected file length in SharedPreferences, so a partial file on disk can be resumed with an HTTP
 * Range request after a restart. reqCheckVersion sets up_status on the server's answer, and
 * checkAndNotify or hasUpperVersion then send EDJService an intent whose action onHandleIntent
 * dispatches on. The download path runs showDownloading, beginDownload and download, which streams
 * into the file, updates one notification and broadcasts progress. A connectivity receiver is
 * registered only for the length of a download.
 */
package com.valrelia.client.app.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valrelia.client.app.AppConstant;
import com.valrelia.client.app.CustomerAppProxy;
import com.valrelia.client.app.EDJApp;
import com.valrelia.client.app.R;
import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.PromoteVersionInfo;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.EDJError;
import com.valrelia.client.app.network.api.RequestFactory;
import com.valrelia.client.app.service.EDJService;
import com.valrelia.client.app.utils.FileUtils;
import com.valrelia.client.app.utils.Logger;
import com.valrelia.client.app.utils.NotificationUtils;
import com.valrelia.client.app.utils.UIThreadUtil;
import com.valrelia.client.app.utils.actions.Action1;
import com.valrelia.client.app.view.SelectDialog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载
 */
public class UpgradeManager {
  /**
   * Created lazily by getInstance; only the Context passed on the first call is kept.
   */
  private static UpgradeManager instance = null;
  /**
   * A string literal used as a lock object; Java interns equal literals, so every lock on this key
   * shares one object.
   */
  private final static String SYNC_GET_INSTANCE_KEY = "SYNC_GET_INSTANCE_KEY";
  /**
   * Lock guarding the check-and-set of downloading, so at most one download loop runs at a time.
   */
  private final static String SYNC_DOWNLOADING_KEY = "SYNC_DOWNLOADING_KEY";

  private NotificationManager notifiManager;
  private Notification updateProcessNotification;
  RemoteViews updateView;
  /**
   * Every notification here is posted under this same id, so each new one replaces the one before
   * it in the shade.
   */
  private final static int UPGRADE_NOTIFICATION_ID = R.string.app_name;

  private Context context;
  /**
   * Set under SYNC_DOWNLOADING_KEY in beginDownload and cleared in the finally block of download.
   */
  private boolean downloading = false;
  private HttpClient httpClient;
  private HttpGet httpGet;
  /**
   * Expected total size of the APK in bytes, taken from the server's content length on a fresh
   * start; 0 means not yet known.
   */
  private long fileLength;
  private String downloadUrl;
  private File file;

  /**
   * Values for PromoteVersionInfo.up_status; reqCheckVersion assigns the force value after the
   * advice value, so force wins when both apply.
   */
  public static final int dontUpgrade = 0;
  public static final int isForceUpgrade = 1;
  public static final int isAdviceUpgrade = 2;
  /**
   * Latest version from the most recent successful check; it stays null until one arrives, and
   * isHaveNewVersion treats null as no update.
   */
  public static String theLatestVersion;

  public static final String ACTION_HEADER = "cn.edaijia.android.UpgradeManager";

  public static final String ACTION_SHOW_NOTIFY = ACTION_HEADER + ".ACTION_SHOW_NOTIFY"; // 显示发现新版本，下载提示
  public static final String ACTION_SHOW_DOWNLOAD = ACTION_HEADER + ".ACTION_SHOW_DOWNLOAD"; // 显示下载进度
  public static final String ACTION_SHOW_INSTALL = ACTION_HEADER + ".ACTION_SHOW_INSTALL"; // 提示安装进度
  public static final String ACTION_CLEAR_CACHE = ACTION_HEADER + ".ACTION_CLEAR_CACHE"; // 清除缓存

  public static final String INTENT_KEY_NEW_VERSION = "newVersion";
  public static final String INTENT_KEY_DOWNLOAD_URL = "downloadUrl";

  /**
   * Name of the preferences file, and also the prefix of every key stored in it.
   */
  private final static String PRE_KEY_UPGRADE_MANAGER = "edaijia"
      + ".PRE_KEY_UPGRADE_MANAGER";
  private final static String PRE_HAS_DOWNLOADING = PRE_KEY_UPGRADE_MANAGER
      + ".PRE_HAS_DOWNLOADING";
  private final static String PRE_CURRENT_VERSION = PRE_KEY_UPGRADE_MANAGER
      + ".PRE_CURRENT_VERSION";
  private final static String PRE_DOWNLOAD_URL = PRE_KEY_UPGRADE_MANAGER
      + ".PRE_DOWNLOAD_URL";
  private final static String PRE_FILE_LENGTH = PRE_KEY_UPGRADE_MANAGER
      + ".PRE_FILE_LENGTH";
  private SharedPreferences preferences;
  private String currentVersion;
  private BroadcastReceiver networkStatusReceiver;
  /**
   * Remembered so the connectivity receiver can restart a download with the same install choice.
   */
  private boolean autoInstall = false;
  /**
   * Keeps registerReceiver and unregisterReceiver paired, so the receiver is never registered or
   * unregistered twice.
   */
  private boolean receiverRegistered = false;

  private BufferedInputStream inputStream = null;
  private BufferedOutputStream outputStream = null;

  /**
   * preferences must be assigned before initParams reads from it, and initFile must run before any
   * length check on file.
   */
  private UpgradeManager(Context context) {
    this.context = context;
    preferences = context.getSharedPreferences(PRE_KEY_UPGRADE_MANAGER,
        Context.MODE_PRIVATE);
    initParams();
    initFile();
    notifiManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Loads the state that setParams saved; on first run this gives empty strings and a length of 0,
   * which onHandleIntent treats as a changed version.
   */
  private void initParams() {
    currentVersion = preferences.getString(PRE_CURRENT_VERSION, "");
    fileLength = preferences.getLong(PRE_FILE_LENGTH, 0);
    downloadUrl = preferences.getString(PRE_DOWNLOAD_URL, "");
  }

  /**
   * Makes sure the target file exists, even if it is empty, so getDownloadedLength and the append
   * stream in download work on a real file; a failure to create it is only logged.
   */
  private void initFile() {

    if (file == null) {
      File dir = new File(FileUtils.getBaseDataDir(context), "pinche");
      if (!dir.exists()) {
        dir.mkdirs();
      }
      file = new File(dir, "upgrade.apk");
      try {
        if (!file.exists()) {
          file.createNewFile();
        }

      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static UpgradeManager getInstance(Context context) {
    synchronized (SYNC_GET_INSTANCE_KEY) {
      if (instance == null) {
        instance = new UpgradeManager(context);
      }
      return instance;
    }
  }

  /**
   * Each action other than clear-cache first compares the intent's version and URL with the saved
   * ones. For example, if 5.1.0 is saved and the intent carries 5.2.0, clearData empties the
   * partial file and setParams stores 5.2.0 with length 0, so the download starts again from byte
   * 0.
   */
  public void onHandleIntent(Intent intent) {
    String action = intent.getAction();

    // Returns before the extras are read, since a clear-cache intent carries none.
    if (ACTION_CLEAR_CACHE.equals(action)) {
      clearData();
      return;
    }
    String newVersion = intent.getStringExtra(INTENT_KEY_NEW_VERSION);
    String url = intent.getStringExtra(INTENT_KEY_DOWNLOAD_URL);

    if (!currentVersion.equals(newVersion) || !url.equals(downloadUrl)) {
      clearData();
      setParams(newVersion, 0, url);
    }

    if (ACTION_SHOW_DOWNLOAD.equals(action)) {
      showDownloading(true);
    } else if (ACTION_SHOW_NOTIFY.equals(action)) {
      // The persisted flag means a download was begun earlier, so it is resumed without
      // auto-install; otherwise the user only gets the new-version notification.
      if (getHasDownloadingFlag()) {
        showDownloading(false);
      } else {
        showHasNew();

      }

    } else if (ACTION_SHOW_INSTALL.equals(action)) {

      install();
    }
  }

  private void showHasNew() {
    Notification notification = new Notification();
    notification.icon = R.drawable.small_icon;
    notification.tickerText = context.getString(R.string.notifation_new_app_found);
    notification.when = System.currentTimeMillis();
    notification.defaults = Notification.DEFAULT_SOUND
        | Notification.DEFAULT_LIGHTS;
    // Tapping this notification sends ACTION_SHOW_DOWNLOAD back to the service with the saved
    // version and URL; the request code comes from the current time, so each PendingIntent is
    // distinct.
    Intent intent = new Intent(context, EDJService.class);
    intent.setAction(ACTION_SHOW_DOWNLOAD);
    intent.putExtra(INTENT_KEY_NEW_VERSION, currentVersion);
    intent.putExtra(INTENT_KEY_DOWNLOAD_URL, downloadUrl);
    PendingIntent pendingIntent = PendingIntent.getService(context,
        (int) System.currentTimeMillis(), intent, 0);
    notification.contentIntent = pendingIntent;
    notification.contentView = NotificationUtils.createMsgNotificationView(
        context, context.getString(R.string.notifation_new_app_found));
    notifiManager.notify(R.string.app_name, notification);
  }

  private void showDownloading(boolean autoInstall) {

    this.autoInstall = autoInstall;
    // The file counts as complete only when its length equals the stored total and that total is
    // nonzero. After a reset both are 0, so the else branch runs and the download begins.
    if (getDownloadedLength() == fileLength&&fileLength!=0) {
      if (autoInstall) {
        install();
      }
      showCompleted();

      // Broadcasts finish even though no bytes were fetched, so listeners learn that a ready file
      // exists.
      Intent intentDownLoadFinish = new Intent();
      intentDownLoadFinish.setAction("com.valrelia.client.app.BROADCAST_ACTION_DOWNLOADFINISH");
      EDJApp.getInstance().sendBroadcast(intentDownLoadFinish, AppConstant.BROADCAST_PERMISSION);
    } else {
      // The progress notification and updateView are built once and reused; updateProgress writes
      // into updateView, so they must exist before download reports any progress.
      if (updateProcessNotification == null) {
        updateProcessNotification = new Notification(); // 更新UI
        updateProcessNotification.icon = R.drawable.small_icon;
        updateProcessNotification.tickerText 
                                = context.getString(R.string.update_title);
        updateProcessNotification.defaults = Notification.DEFAULT_LIGHTS;
        updateView = new RemoteViews(context.getPackageName(),
            R.layout.notification_download);
        updateView.setTextViewText(R.id.update_id_tvProcess, String.format(
            context.getString(R.string.download_process), 0));
        updateView.setProgressBar(R.id.update_id_pbDownload, 100, 0, false);
        updateProcessNotification.contentView = updateView;
        PendingIntent pi = PendingIntent.getService(
            context,
            (int) System.currentTimeMillis(),
            new Intent(context, EDJService.class),
            PendingIntent.FLAG_UPDATE_CURRENT);
        updateProcessNotification.contentIntent = pi;
      }
      notifiManager.notify(R.string.app_name, updateProcessNotification);

      // The download runs on the calling thread; its notification updates are posted through
      // UIThreadUtil.
      beginDownload(autoInstall);
    }
  }

  private void showCompleted() {

    Notification completeNotification = new Notification();
    completeNotification.icon = R.drawable.small_icon;
    completeNotification.tickerText = context.getString(R.string.update_title);
    completeNotification.defaults = Notification.DEFAULT_SOUND
        | Notification.DEFAULT_LIGHTS;

    RemoteViews completeView = new RemoteViews(context.getPackageName(),
        R.layout.notification_download);
    // The second setTextViewText on update_id_tvProcess replaces this one, so the view ends up
    // showing the progress text at 100.
    completeView.setTextViewText(R.id.update_id_tvProcess, String.format(
        context.getString(R.string.download_completed), 0));
    completeView.setTextViewText(R.id.update_id_tvProcess, String.format(
        context.getString(R.string.download_process), 100));
    completeView.setTextViewText(R.id.update_id_tvDescription,
        context.getString(R.string.download_completed));
    completeView.setProgressBar(R.id.update_id_pbDownload, 100, 100, false);
    completeNotification.contentView = completeView;
    Intent intent = new Intent(context, EDJService.class);

    // A tap sends ACTION_SHOW_INSTALL, and onHandleIntent answers it by calling install.
    intent.setAction(ACTION_SHOW_INSTALL);
    intent.putExtra(INTENT_KEY_NEW_VERSION, currentVersion);
    intent.putExtra(INTENT_KEY_DOWNLOAD_URL, downloadUrl);
    PendingIntent pi = PendingIntent.getService(context,
        (int) System.currentTimeMillis(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    completeNotification.contentIntent = pi;
    notifiManager.notify(R.string.app_name, completeNotification);

  }

  private void showFailed() {
    Notification notification = new Notification();
    notification.icon = R.drawable.small_icon;
    notification.tickerText = context.getString(R.string.notifation_new_app_failed);
    notification.when = System.currentTimeMillis();
    notification.defaults = Notification.DEFAULT_SOUND
        | Notification.DEFAULT_LIGHTS;
    notification.contentView = NotificationUtils.createMsgNotificationView(
        context, context.getString(R.string.notifation_new_app_failed));

    Intent intent = new Intent(context, EDJService.class);
    // A tap retries through ACTION_SHOW_DOWNLOAD, and the next download resumes from whatever
    // bytes are already on disk.
    intent.setAction(ACTION_SHOW_DOWNLOAD);
    intent.putExtra(INTENT_KEY_NEW_VERSION, currentVersion);
    intent.putExtra(INTENT_KEY_DOWNLOAD_URL, downloadUrl);
    PendingIntent pendingIntent = PendingIntent.getService(context,
        (int) System.currentTimeMillis(), intent, 0);
    notification.contentIntent = pendingIntent;
    notifiManager.notify(R.string.app_name, notification);

  }

  /**
   * downloadPercent runs from 0 to 100, matching the progress bar's max; the call relies on
   * showDownloading having built updateView.
   */
  private void updateProgress(int downloadPercent) {

    updateView.setTextViewText(R.id.update_id_tvProcess, String.format(
        context.getString(R.string.download_process), downloadPercent));
    updateView.setProgressBar(R.id.update_id_pbDownload, 100, downloadPercent,
        false);
    updateProcessNotification.contentView = updateView;
    updateProcessNotification.defaults = Notification.DEFAULT_LIGHTS;
    notifiManager.notify(R.string.app_name, updateProcessNotification);
  }

  private void beginDownload(boolean autoInstall) {
    // The check and the set happen under one lock, so a second call made while a download runs
    // returns without doing anything.
    synchronized (SYNC_DOWNLOADING_KEY) {
      if (downloading) {
        return;
      }
      downloading = true;
    }
    // The receiver is registered and the flag persisted before any network work, so a connection
    // drop or an app restart during the transfer can be handled.
    registerReceiver();
    setHasDownloadingFlag(true);
    download(downloadUrl, autoInstall);
  }

  private void download(String url, boolean autoInstall) {
    try {
      if (!file.exists()) {
        file.createNewFile();
      }
      
      
      String trimmedUrl = url.trim();
      // The size of the partial file becomes the Range start; for example, 300000 bytes on disk
      // gives "bytes=300000-", and a server that honours it replies 206 with only the rest.
      long downloadedLength = getDownloadedLength();
      
      
      // Connect and read each time out after 10 seconds, and the exception this raises goes to the
      // outer catch.
      BasicHttpParams httpParameters = new BasicHttpParams();  
      int timeoutConnection = 10000;  
      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
      int timeoutSocket = 10000;  
      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);  
      httpClient = new DefaultHttpClient(httpParameters);

      // resume from the bytes already on disk
      httpGet = new HttpGet(trimmedUrl);
      httpGet.addHeader("Range", "bytes=" + downloadedLength + "-");
      
      
      Logger.d("UPGRADE", "url:"+trimmedUrl);
      
      
      HttpResponse httpResponse;
      try {
//        连接
        httpResponse = NBSInstrumentation.execute(httpClient, httpGet);
     
      } catch (Exception e) {
        Logger.d("UPGRADE", "e:"+e.toString());
        // Rethrown so the outer catch sends the error broadcast and shows the failed notification.
        throw e;
      }
      
      
      HttpEntity httpEntity = httpResponse.getEntity();
      int statusCode = httpResponse.getStatusLine().getStatusCode();

      // 200 means a full body and 206 a partial one; any other code falls to the failure branch
      // below.
      if (statusCode == 200 || statusCode == 206) {
        long serverFileLength = httpEntity.getContentLength();
        // On a fresh start the server's length is the whole file, so it becomes the stored total.
        if (downloadedLength == 0) {
          setParams(currentVersion, serverFileLength, downloadUrl);
        }
        // partial file does not match the server file: start over
        if (fileLength != downloadedLength + serverFileLength) {
          // For example, with a total of 1000000 and 400000 on disk, a 206 reply of 600000
          // matches. A 200 reply of 1000000 gives 1400000 and fails the check, so the file is
          // deleted and the recursive call starts from 0 and stores the new length.
          release();
          if (file.exists()) {
            file.delete();
          } 
          download(trimmedUrl, autoInstall);
          return;
        }
        InputStream input = httpEntity.getContent();
        if (input != null) {
          inputStream = new BufferedInputStream(input); 
          // Opened in append mode, so the new bytes go after the partial content already on disk.
          outputStream = new BufferedOutputStream(new FileOutputStream(file,
              true));
          long wroteLength = 0;
          byte[] buffer = new byte[1024]; 
          int len;
          // Starting percent; for example, 400000 of 1000000 bytes gives 40.
          int prePercent = (int) (((double) downloadedLength / (double) fileLength) * 100);
          while ((len = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, len);
            wroteLength += len; 
            final int percent = (int) (((double) (downloadedLength + wroteLength) / (double) fileLength) * 100);
            // Progress is pushed only when the percent rises by at least one whole point, so there
            // are at most 100 notification updates and progress broadcasts per download.
            if (percent - prePercent >= 1) {
              prePercent = percent;
              UIThreadUtil.run(new Runnable() {
                @Override
                public void run() {
                  updateProgress(percent);
                }
              });
              Intent intentProgress = new Intent();
              intentProgress.setAction("com.valrelia.client.app.BROADCAST_ACTION_PROGRESS");
              intentProgress.putExtra("com.valrelia.client.app.EXTRA_progress", percent);
              EDJApp.getInstance().sendBroadcast(intentProgress, AppConstant.BROADCAST_PERMISSION);
            }
          }
          // Flushed before the finish broadcast so the file on disk is whole; the streams are
          // closed later by release in the finally block.
          outputStream.flush();
          Intent intentDownLoadFinish = new Intent();
          intentDownLoadFinish
              .setAction("com.valrelia.client.app.BROADCAST_ACTION_DOWNLOADFINISH");
          EDJApp.getInstance().sendBroadcast(intentDownLoadFinish, AppConstant.BROADCAST_PERMISSION);
          // Unregistering, installing and the completed notification run on the UI thread; install
          // runs before showCompleted, so auto-install opens the installer first.
          UIThreadUtil.run(new Runnable() {
            @Override
            public void run() {
              unregisterReceiver();
              if (autoInstall) {
                install();

              }
              showCompleted();

            }
          });
        }

      } else {
        // Any other status code shows the failed notification, but unlike the catch below it sends
        // no error broadcast.
        unregisterReceiver();
        showFailed();
      }
    } catch (Exception e) {
      e.printStackTrace();
      unregisterReceiver();
      Intent intentDownLoadErro = new Intent();
      intentDownLoadErro.setAction("com.valrelia.client.app.BROADCAST_ACTION_DOWNLOADERRO");
      EDJApp.getInstance().sendBroadcast(intentDownLoadErro, AppConstant.BROADCAST_PERMISSION);
      showFailed();
      return;
    } finally {
      // Runs on every path, including the early return after the recursive restart and the return
      // in the catch, so downloading is cleared and the connection and streams are released.
      synchronized (SYNC_DOWNLOADING_KEY) {
        downloading = false;
      }
      release();
    }
  }

  /**
   * The receiver object is created once and then reused for later registrations.
   */
  private void registerReceiver() {
    if (!receiverRegistered) {
      receiverRegistered = true;
      if (networkStatusReceiver == null) {
        networkStatusReceiver = new BroadcastReceiver() {
          public void onReceive(Context arg0, Intent intent) {
            boolean isBreak = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // Acts only while a download is marked running. A lost connection releases the streams
            // and request that download is using and shows the failed notification. Otherwise it
            // calls beginDownload, which returns at once while downloading is still true.
            if (downloading) {
              if (isBreak) {
                release();
                showFailed();
              } else {
                beginDownload(autoInstall);

              }
            }
          }
        };
      }
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      // The high priority affects only the order among receivers of the same broadcast.
      filter.setPriority(1000);
      context.registerReceiver(networkStatusReceiver, filter);
    }

  }

  private void unregisterReceiver() {
    // Android throws IllegalArgumentException when a receiver that is not registered is
    // unregistered, so this guard keeps the call to one per registration.
    if (receiverRegistered && networkStatusReceiver != null) {
      context.unregisterReceiver(networkStatusReceiver);
      receiverRegistered = false;
    }
  }

  /**
   * Each resource is null-checked and then nulled, so the connectivity receiver, the mismatch
   * branch and the finally block can all call this more than once; close errors are only logged.
   */
  private void release() {
    try {
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (httpGet != null) {
      httpGet.abort();
      httpGet = null;
    }
    if (httpClient != null) {
      httpClient.getConnectionManager().shutdown();
      httpClient = null;
    }
  }

  /**
   * Null strings are saved as empty strings so the equals checks in onHandleIntent have a value to
   * compare; commit writes to the preferences synchronously.
   */
  private void setParams(String currentVersion, long fileLength,
      String url) {
    this.currentVersion = currentVersion == null ? "" : currentVersion;

    this.fileLength = fileLength;
    downloadUrl = url == null ? "" : url;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(PRE_CURRENT_VERSION, this.currentVersion);
    editor.putString(PRE_DOWNLOAD_URL, downloadUrl);
    editor.putLong(PRE_FILE_LENGTH, fileLength);
    editor.commit();
  }

  /**
   * Persisted, so it outlives the process; only clearData sets it back to false.
   */
  private boolean getHasDownloadingFlag() {
    return preferences.getBoolean(PRE_HAS_DOWNLOADING, false);
  }

  private void setHasDownloadingFlag(boolean hasDownloading) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(PRE_HAS_DOWNLOADING, hasDownloading);
    editor.commit();
  }

  /**
   * Deletes and then recreates the file so its length is 0, and resets every saved value, which
   * makes the next download start from scratch.
   */
  private void clearData() {
    if (file.exists()) {
      file.delete();
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    setParams("", 0, "");
    setHasDownloadingFlag(false);
  }

  /**
   * Current size of the partial file in bytes; it sets the Range start and is the value compared
   * with fileLength.
   */
  private long getDownloadedLength() {
    return file.exists() ? file.length() : 0;
  }

  /**
   * Opens the package installer on the file's URI; NEW_TASK is required because the context may
   * not be an Activity.
   */
  private void install() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(Uri.fromFile(file),
        "application/vnd.android.package-archive");
    context.startActivity(intent);
  }

  /**
   * The request runs asynchronously, and on error it only logs, so callback is never invoked. For
   * example, with 5.1.0 installed, 5.2.0 latest and 5.0.0 forbidden, the result is advice, because
   * 5.1.0 is above 5.0.0; if the forbidden version equals the installed one, the result is force,
   * since equal versions return the mandatory flag.
   */
  public static void reqCheckVersion(LatLng currentLatLng, final Action1<PromoteVersionInfo> callback) {

   
    ApiObjectRequest<PromoteVersionInfo> request = RequestFactory.system
        .creatGetVersionInfoRequest(currentLatLng);
    request.setListener(new ApiRequest.ApiRequestListener<PromoteVersionInfo>() {
      @Override
      public void onRequestSuccess(PromoteVersionInfo response) {

        theLatestVersion = response.latestVersion;
        
        String currtent_version = getAppVersion();
        
        if (isNewVersion(currtent_version, response.latestVersion, false)) {
          response.up_status = isAdviceUpgrade;
        }

        if (isNewVersion(currtent_version, response.forbiddenVersion, true)) {
          response.up_status = isForceUpgrade;
        }

        callback.run(response);
      }

      @Override
      public void onRequestError(EDJError error) {
        Logger.d(""+error);
      }
    });
    CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

  }

  public static void checkAndNotify(final Context context,
	      LatLng currentLatLng, final Action1<PromoteVersionInfo> action1) {
 
	 // action1 receives the result before any action is taken; when no upgrade is needed, the
	 // service is told to clear the cached file.
	 reqCheckVersion(currentLatLng, new Action1<PromoteVersionInfo>() {
		
		@Override
		public void run(PromoteVersionInfo item) {
			if (action1!=null) {
		        action1.run(item); 
		      }

		      if (item.up_status == dontUpgrade) {
		        notifyNoUpdate(context);
		      }
		}
	});
    
  }

  /**
   * Both cases start the service with ACTION_SHOW_DOWNLOAD; the forced case also broadcasts a
   * start-download action.
   */
  public static void hasUpperVersion(Context context,  PromoteVersionInfo item) {
	  if (item.up_status == isForceUpgrade) {
        notifyForcedUpdate(context, item);
      } else {
        notifyHasNew(context, item);
      }
  }
  
  
  private static void notifyNoUpdate(Context context) {
    Intent intent = new Intent(UpgradeManager.ACTION_CLEAR_CACHE);
    intent.setClass(context, EDJService.class);
    context.startService(intent); 
  }

  private static void notifyHasNew(Context context,
      PromoteVersionInfo upgradeInfo) {


    Intent intent = new Intent(UpgradeManager.ACTION_SHOW_DOWNLOAD);
    intent.setClass(context, EDJService.class);
    intent.putExtra(INTENT_KEY_NEW_VERSION, upgradeInfo.latestVersion);
    intent.putExtra(INTENT_KEY_DOWNLOAD_URL, upgradeInfo.packageUrl);
    context.startService(intent); 

  }

  private static void notifyForcedUpdate(Context context,
      PromoteVersionInfo upgradeInfo) {

    Intent intent = new Intent(UpgradeManager.ACTION_SHOW_DOWNLOAD);
    intent.setClass(context, EDJService.class);
    intent.putExtra(INTENT_KEY_NEW_VERSION, upgradeInfo.latestVersion);
    intent.putExtra(INTENT_KEY_DOWNLOAD_URL, upgradeInfo.packageUrl);
    context.startService(intent);

    Intent intentStartDownload = new Intent();
    intentStartDownload.setAction("com.valrelia.client.app.BROADCAST_ACTION_STARTDOWNLOAD");
    context.sendBroadcast(intentStartDownload, AppConstant.BROADCAST_PERMISSION);
  }

  /**
   * Falls back to a fixed version string when the package lookup fails.
   */
  public static String getAppVersion() {
	    String versionName;

	    try {
            PackageManager packageManager = EDJApp.getInstance().getPackageManager(); 
            PackageInfo packInfo = packageManager.getPackageInfo(EDJApp.getInstance().getPackageName(), 0);
            versionName = packInfo.versionName;
            
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	      versionName = "0.8.0";
	    }
	    return versionName;
  } 
  
  /**
   * Uses only the version cached by the last reqCheckVersion, and sends no request of its own.
   */
  public static Boolean isHaveNewVersion(){
	   
	    if (theLatestVersion != null) {
	        
	        if (isNewVersion(getAppVersion(), theLatestVersion, false)) {
	             return true;
	         }else{ 
	              return false;
	          }
	         
	        } else{ 
	             return false;
	        }
  }

  /**
   * Compares dot-separated numeric parts, padding three-part versions to four. For example, 5.1.0
   * against 5.1.2 becomes 5,1,0,0 against 5,1,2,0, and at the third part 0 < 2 gives true. When
   * all parts are equal, isMandatoryUpgrade is returned, and a parse or index exception gives
   * false.
   */
  private static boolean isNewVersion(String client, String server, boolean isMandatoryUpgrade) {
	
//	  当前版本，最近版本
	  
	  Log.e("client,server", client+"  "+server);
	  
	    try {
		      boolean result = isMandatoryUpgrade;  
		      String[] ori = client.split("\\.");
		      for (String temp : ori) {
				  Log.e("temp", temp);
			  }
		      
		      String[] tar = server.split("\\.");
		      
		      // pad three-part versions to four parts
		      if (ori.length == 3) {
		        ori = (client + ".0").split("\\.");
		      }
		      if (tar.length == 3) {
		        tar = (server + ".0").split("\\.");
		      }

		      // The loop runs over the server's parts and indexes the client's array with the same
		      // position, and the first part that differs decides the result.
		      for (int i = 0, len = tar.length; i < len; i++) {
		        if (Integer.valueOf(ori[i]) > Integer.valueOf(tar[i])) {
		          result = false;
		          break;
		        } else if (Integer.valueOf(ori[i]) < Integer.valueOf(tar[i])) {
		          result = true;
		          break; 
		        }
		      
		    
		      }
		      return result;
		    } catch (Exception e) {
		      e.printStackTrace();
		      return false;
		    }
	  
  }

  /**
   * The dialog is added to the application's dialogs list. Its message joins the desc lines with
   * newlines, or shows a fixed text chosen by up_status, and only the advice status lets the user
   * cancel it.
   */
  public static void showNewVersionDialog(final PromoteVersionInfo item, final Context context) {

    final SelectDialog dialog = new SelectDialog(context,item.desc==null?0:item.desc.size());
    EDJApp.getInstance().dialogs.add(dialog);
    String msg = "";
    if (item.desc != null && item.desc.size() > 0) {
      int i = 0;
      for (String tempStr : item.desc) {
        if (i == 0) {
          msg = msg + tempStr;
          i++;
        }else{
          msg = msg + "\n" + tempStr; 
        }
      }
    } else {
      if (item.up_status == isForceUpgrade) {
        msg = "您的版本过低无法使用";
      } else {
        msg = "暂无更新内容";
      }
    }
    dialog.showTitleWithMessage("发现新版本V" + item.latestVersion, msg);
    dialog.setCancelable(item.up_status == UpgradeManager.isAdviceUpgrade ? true
        : false);
    String titleStr = "稍后再说";
    if (item.up_status == UpgradeManager.isForceUpgrade) {
      titleStr = "退出应用";
    } 
    dialog.setNegativeButton(titleStr, new View.OnClickListener() { 
      @Override
      public void onClick(View v) {
        // When the upgrade is forced, declining exits the app, so an old version cannot keep
        // running.
        if (item.up_status == UpgradeManager.isForceUpgrade) { 
          EDJApp.getInstance().exit();
        }
        dialog.dismiss();
      }
    });

    dialog.setPositiveButton("立即更新", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Starts the download through the service before exiting in the forced case.
        UpgradeManager.hasUpperVersion(context,item); 
        if (item.up_status == UpgradeManager.isForceUpgrade) {
          EDJApp.getInstance().exit();
        }
        dialog.dismiss();
      }
    }); 

  }
}
