/*
 * Runs as a started Android service that downloads files over HTTP into a fixed folder on external
 * storage and shows progress in system notifications. start() packs id, URL and name into an
 * HttpFileModel extra. onStartCommand validates it and appends a DownloadTask to the queue, and
 * startNext moves tasks into the active list while fewer than MAX_CONNECTIONS are running. Each
 * task downloads on an AsyncTask background thread and posts its stages to DownloadHandler,
 * created in onCreate on the main looper. The handler updates the notification, drops finished
 * tasks from active and notifyCache, and starts the next queued task.
 */
package com.pelrizo.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.pelrizo.android.rn.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class FileDownloadService extends Service {

    /**
     * Downloads go into a download folder under the external storage root; onCreate and
     * onStartCommand both create it, and isInDownloadDir resolves saved names against its
     * canonical path.
     */
    private static final String DOWNLOAD_FILE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "ZHJT_Native_APP" + File.separator + "download" + File.separator;
    private static final String HTTP_FILE = "HTTP_FILE";
    /**
     * onStartCommand compares the active list size with this limit; with 10 tasks active a new one
     * waits until a finish or error triggers startNext.
     */
    private static final int MAX_CONNECTIONS = 10; //同时下载任务数

    /**
     * These codes double as Message.what values for DownloadHandler; COMPLETE and ERROR are also
     * doInBackground's return value, which onPostExecute posts unchanged.
     */
    public static final int DOWNLOAD_COMPLETE = 2;
    public static final int DOWNLOAD_START = 1;
    public static final int DOWNLOAD_PERCENT = 0;
    public static final int DOWNLOAD_ERROR = 3;

    /**
     * Tasks started and not yet finished; DownloadHandler removes a task on COMPLETE or ERROR.
     */
    private List<DownloadTask> active = new ArrayList<>();
    /**
     * Waiting tasks in arrival order: startNext always takes index 0.
     */
    private List<DownloadTask> queue = new ArrayList<>();
    /**
     * Builders keyed by file id, stored at START and dropped on COMPLETE or ERROR; onStartCommand
     * treats a present entry as a download already running and rejects the same id.
     */
    private Map<String, NotificationCompat.Builder> notifyCache = new HashMap<>();
    private Handler handler;

    private static class HttpFileModel implements Serializable {

        private static final long serialVersionUID = -6070311627076308395L;
        public String id;
        public String url;
        public String name;

        public HttpFileModel(String id, String url, String name) {
            // A blank id is replaced by a random UUID, so every model has a key for notifyCache,
            // and two requests without an id are never treated as the same download.
            this.id = StringUtils.defaultIfBlank(id, UUID.randomUUID().toString());
            this.url = url;
            this.name = name;
        }

        /**
         * The saved file name is the given name unchanged; isInDownloadDir is what rejects names
         * that resolve outside the download folder.
         */
        public String getSavedName() {
            return name;
        }

    }

    /**
     * The Integer result carries DOWNLOAD_COMPLETE or DOWNLOAD_ERROR; progress is posted through
     * the handler rather than publishProgress.
     */
    private static class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        // 文件的id
        private String id;
        //文件的下载地址
        private String urlString;
        //页面显示文件名
        private String displayName;
        //保存文件名
        private final String savedName;
        //Android file对象
        private File file;
        //当前处理进度
        private int progress;
        //是否在下载中
        private boolean isRunning = false;
        //出现的异常信息
        private Exception error;

        /**
         * Receives this task's stage messages, each carrying the task itself as obj.
         */
        private Handler handler;

        private DownloadTask(String id, String urlString, String displayName, String savedName, Handler handler) {
            this.id = id;
            this.urlString = urlString;
            this.displayName = displayName;
            this.handler = handler;
            this.savedName = savedName;
        }

        public static DownloadTask newInstance(HttpFileModel fileModel, Handler handler) {
            return new DownloadTask(fileModel.id, fileModel.url, fileModel.name, fileModel.getSavedName(), handler);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // START is posted first, so the handler builds and shows the notification before any
            // bytes arrive.
            handler.sendMessage(Message.obtain(handler, DOWNLOAD_START, this));
            file = new File(DOWNLOAD_FILE_DIR, savedName);
            // A placeholder, so the ERROR branch of the handler always has an exception to print
            // even when no specific cause was captured.
            error = new Exception("unkown");
        }

        /**
         * Connect timeout is 3 s and read timeout 10 s; a stalled stream throws after 10 s and the
         * task ends with DOWNLOAD_ERROR.
         */
        private static HttpURLConnection openConnection(URL url) throws IOException {
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            huc.setRequestMethod("GET");
            huc.setReadTimeout(10 * 1000);
            huc.setConnectTimeout(3 * 1000);
            return huc;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // An existing regular file at the target path is reported complete without any network
            // request.
            if (file.exists() && file.isFile()) {
                return DOWNLOAD_COMPLETE;
            }
            // isRunning is also the loop condition in startDownload; it is cleared in finally.
            isRunning = true;
            // Status starts as ERROR and becomes COMPLETE only when progress reaches 100 below.
            int status = DOWNLOAD_ERROR;
            HttpURLConnection conn = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(urlString);
                conn = openConnection(url);
                conn.connect();
                // Any status other than 200 is thrown, and the catch turns it into DOWNLOAD_ERROR
                // with the exception stored for the handler.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("http code not 200");
                }

                input = conn.getInputStream();
                // getContentLength gives -1 when the server sends no length; startDownload then
                // cannot compute percentages and treats any read to end of stream as success.
                int length = conn.getContentLength();

                output = new BufferedOutputStream(new FileOutputStream(file));
                if (!startDownload(output, input, length)) {
                    status = DOWNLOAD_ERROR;
                }

                output.flush();
                output.close();
                input.close();

                // Completion is judged by progress, which startDownload sets to 100 only when the
                // byte count matched the length or the length was unknown.
                if (progress >= 100) {
                    status = DOWNLOAD_COMPLETE;
                }

            } catch (Exception e) {
                // The partly written file is deleted so a later run does not find a truncated file
                // and report it complete at the exists check above.
                FileUtils.deleteQuietly(file);
                status = DOWNLOAD_ERROR;
                error = e;
            } finally {
                // closeQuietly tolerates streams already closed above and also covers exits
                // through the catch.
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(input);
                if (conn != null)
                    conn.disconnect();
                isRunning = false;
            }
            return status;
        }

        /**
         * Copies in 8 KB chunks while tracking the byte count and an integer percentage; returns
         * true only when the stream ended with exactly length bytes or the length was unknown.
         */
        private boolean startDownload(OutputStream output, InputStream input, int length) {
            boolean success = false;
            long count = 0;
            byte data[] = new byte[1024 * 8];
            try {
                int n;
                while (-1 != (n = input.read(data)) && isRunning) {
                    output.write(data, 0, n);
                    count = count + n;
                    if (length > 0)
                        progress = (int) ((float) count / length * 100);

                    // Updates are posted only for reads where the percentage is a non-zero
                    // multiple of ten, such as 10, 20 or 100; reads in between post nothing.
                    if (progress % 10 == 0 && progress > 0) {
                        handler.sendMessage(Message.obtain(handler, DOWNLOAD_PERCENT, this));
                    }
                }
                // With length 0 or -1 any read to end of stream counts as success; a stream that
                // stops early, say at 6000 of 10240 bytes, leaves success false, progress at 58,
                // and the task ends with DOWNLOAD_ERROR.
                success = length <= 0 || count == length;
                if (success)
                    progress = 100;
            } catch (Exception e) {
                // Read or write failures are kept in error and returned as false rather than
                // thrown, so doInBackground still reaches its flush and close steps before
                // choosing the status.
                error = e;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The result code becomes msg.what, which routes the task to the COMPLETE or ERROR
            // branch of the handler.
            handler.sendMessage(Message.obtain(handler, result, this));
        }
    }

    /**
     * Created in onCreate, so it handles messages on the main looper, where the lists, the
     * notification cache and the notifications are updated.
     */
    private static class DownloadHandler extends Handler {
        private FileDownloadService context;

        public DownloadHandler(FileDownloadService context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadTask target = (DownloadTask) msg.obj;
            // The task's identity hash is its notification id, so one task keeps one notification
            // for its whole life.
            int notifyId = target.hashCode();

            // Uses the builder cached at START when there is one; for the START message itself, a
            // new builder made from the display name is used.
            NotificationCompat.Builder builder = ObjectUtils.defaultIfNull(context.notifyCache.get(target.id), context.buildNotification(target, null));

            switch (msg.what) {
                case DOWNLOAD_PERCENT:
                    // Up to Honeycomb the percentage is shown as text; later levels show a
                    // determinate 0 to 100 progress bar.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                        builder.setContentText("正在下载 " + target.progress + "%");
                    } else {
                        builder.setProgress(100, target.progress, false);
                    }
                    context.showNotification(context, notifyId, builder.build());
                    break;
                case DOWNLOAD_START:
                    context.showNotification(context, notifyId, builder.build());
                    // Caching at START lets later PERCENT messages update the same builder and
                    // marks this id as downloading for onStartCommand.
                    context.notifyCache.put(target.id, builder);
                    break;
                case DOWNLOAD_COMPLETE:
                    builder.setDefaults(Notification.DEFAULT_SOUND)
                            .setContentText("下载完成").setProgress(0, 0, false)
                            .setAutoCancel(true);
                    // Rebuilds the path from savedName, the same file the task wrote.
                    File file = new File(DOWNLOAD_FILE_DIR, target.savedName);

                    // tryOpenFile launches a viewer at once and returns the intent, which is also
                    // wrapped in a PendingIntent for the notification.
                    Intent intent = context.tryOpenFile(context, file);
                    if (intent != null) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        builder.setContentIntent(pendingIntent);
                    }
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(notifyId);
                    context.notifyCache.remove(target.id);
                    context.active.remove(target);
                    break;

                case DOWNLOAD_ERROR:
                    target.error.printStackTrace();
                    builder.setDefaults(Notification.DEFAULT_SOUND)
                            .setContentText("下载出错").setProgress(0, 0, false)
                            .setAutoCancel(true);
                    context.showNotification(context, notifyId, builder.build());
                    context.notifyCache.remove(target.id);
                    context.active.remove(target);
                    break;
            }

            // Only a finished or failed task frees a slot, so each of them starts at most one
            // queued task.
            if (msg.what == DOWNLOAD_COMPLETE || msg.what == DOWNLOAD_ERROR)
                context.startNext();
        }
    }

    /**
     * Used only as a started service: binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler exists before any onStartCommand, so every task built there gets a live
        // handler.
        handler = new DownloadHandler(this);
        try {
            // A failure here is only printed; downloads then fail when the output file cannot be
            // opened and end with DOWNLOAD_ERROR.
            FileUtils.forceMkdir(new File(DOWNLOAD_FILE_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // The folder is created again on every command in case it was removed since onCreate.
            FileUtils.forceMkdir(new File(DOWNLOAD_FILE_DIR));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null intent, as after a sticky restart, carries no file, so nothing is queued.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Without mounted external storage the request is dropped after a toast.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "存储设备不可用", Toast.LENGTH_SHORT).show();
            return super.onStartCommand(intent, flags, startId);
        }

        // The extra is the HttpFileModel written by start().
        HttpFileModel fileModel = (HttpFileModel) intent.getSerializableExtra(HTTP_FILE);

        // A blank URL is ignored without any message.
        if (StringUtils.isBlank(fileModel.url)) {
            return super.onStartCommand(intent, flags, startId);
        }
        // An id already in notifyCache has a started download, so the repeat request is rejected
        // with a toast.
        if (notifyCache.get(fileModel.id) != null) {
            Toast.makeText(this, "稍安勿躁，文件正在下载...", Toast.LENGTH_SHORT).show();
            return super.onStartCommand(intent, flags, startId);
        }
        File file = new File(DOWNLOAD_FILE_DIR, fileModel.getSavedName());
        // A saved name such as "../x.pdf" resolves outside the download folder, so the request is
        // dropped.
        if (!isInDownloadDir(file)) {
            return super.onStartCommand(intent, flags, startId);
        }
        // An old file with the same name is deleted first, so doInBackground's exists check does
        // not report it complete without downloading.
        if (file.exists() && file.isFile()) {
            FileUtils.deleteQuietly(file);
        }

        // Every accepted request enters the queue first; startNext then moves it into active.
        queue.add(DownloadTask.newInstance(fileModel, handler));

        // Below ten active tasks the queue head starts at once; otherwise the user is told the
        // task waits.
        if (active.size() < MAX_CONNECTIONS)
            startNext();
        else
            Toast.makeText(this, "当前任务数已满，已加入等待队列。", Toast.LENGTH_SHORT).show();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Adding the separator to the base stops a sibling folder whose name merely begins with the
     * same text from passing; canonical paths resolve ".." segments, and an IOException counts as
     * outside.
     */
    private static boolean isInDownloadDir(File file) {
        try {
            String base = new File(DOWNLOAD_FILE_DIR).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves the queue head into active and executes it; with an empty queue nothing happens.
     */
    private void startNext() {
        if (!queue.isEmpty()) {
            DownloadTask next = queue.get(0);
            queue.remove(0);
            active.add(next);
            next.execute();
        }
    }

    /**
     * Builds an ongoing notification with the display name as title, ticker and text and an empty
     * 0 to 100 bar; below Ice Cream Sandwich an empty-intent PendingIntent is supplied when none
     * is given, because a content intent is needed there.
     */
    private NotificationCompat.Builder buildNotification(DownloadTask target, PendingIntent pendingIntent) {
        if (pendingIntent == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(false)
                .setContentText(target.displayName + "正在下载").setTicker(target.displayName)
                .setContentTitle(target.displayName).setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setProgress(100, 0, false);

        return builder;
    }

    /**
     * Posting with an id already shown replaces that notification, which is how progress updates
     * reuse the START notification.
     */
    private static void showNotification(Context context, int id, Notification notification) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(id, notification);
    }

    /**
     * 尝试打开指定的文件。
     *
     * @param context 上下文。
     * @param file    文件。
     * @return 返回用于打开文件的Intent对象，文件不存在或出错时返回null。
     */
    @Nullable
    private static Intent tryOpenFile(Context context, File file) {
        Intent intent = null;
        if (file.exists() && file.isFile()) {
            // Above Marshmallow a content URI from the app's FileProvider, with authority package
            // name plus ".provider", replaces a file URI; the viewer- or APK-specific intent is
            // tried first.
            intent = makeWpsOrApkFileOpenIntent(context, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file) : Uri.fromFile(file));
            // For any other type a generic ACTION_VIEW intent is built, with the MIME type guessed
            // from the file name.
            if (intent == null) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                try {
                    FileNameMap fileNameMap = URLConnection.getFileNameMap();
                    // getContentTypeFor gives null for unknown extensions, which leaves the intent
                    // without a type.
                    String contentTypeFor = fileNameMap.getContentTypeFor(file.toURI().toURL().getPath());
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        Uri uriForFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                        // Read and write URI grants let the receiving app open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uriForFile, contentTypeFor);
                    } else
                        intent.setDataAndType(Uri.fromFile(file), contentTypeFor);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning null here means the handler attaches no content intent.
                    return null;
                }
            }


            if (intent != null) {
                try {
                    // The activity is launched right here; when no app can handle it the exception
                    // is only printed, and the intent is still returned for the notification.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return intent;
    }


    /**
     * 支持wps打开文件格式： <br/>
     * 文字: doc,docx,pdf,txt,log,dot,dotx <br/>
     * 电子表格: xls,xlt,xlsx,xltx,csv <br/>
     * 幻灯片: ppt,pps,pptx,ppsx,pot,potx <br/>
     * apk文件:.apk <br/>
     *
     * @param context 上下文
     * @param data    包含文件的后缀名*.xx 的Uri（Android 7.0及以上为FileProvider的content Uri）
     * @return 用于WPS或者APK文件打开的Intent对象，不支持时返回null
     */
    @Nullable
    static Intent makeWpsOrApkFileOpenIntent(Context context, Uri data) {
        //获取文档路径
        String fileType = StringUtils.lowerCase(StringUtils.substringAfterLast(data.getPath(), "."));
        // Matched exactly against the lower-cased text after the last dot, so "Report.DOCX"
        // matches, while "a.tar.gz" yields "gz" and does not.
        String[] WPS_SUPPORT_FILE_FORMATS = {"doc", "docx", "pdf", "txt", "log", "dot", "dotx", "ppt", "pptx", "pps", "ppsx", "pot", "potx", "xls", "xlsx", "csv", "xlt", "xltx"};

        if (ArrayUtils.contains(WPS_SUPPORT_FILE_FORMATS, fileType)) {

            String pkgName = "cn.wps.moffice_eng";
            // The explicit viewer intent is returned only when that package is installed;
            // otherwise document types give null and tryOpenFile falls back to a generic view
            // intent.
            if (isPkgExist(context, pkgName)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("OpenMode", "ReadOnly");
                bundle.putBoolean("SendCloseBroad", true);
                bundle.putString("ThirdPackage", context.getPackageName());
                bundle.putBoolean("ClearBuffer", true);
                bundle.putBoolean("ClearTrace", true);

                // NEW_TASK is needed because the intent may be started from the service context;
                // the read grant lets the viewer open a content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName(pkgName, "cn.wps.moffice.documentmanager.PreStartActivity2");
                intent.setData(data);
                intent.putExtras(bundle);
                return intent;
            }
        } else if (StringUtils.equals(fileType, "apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            return intent;
        }
        return null;
    }

    /**
     * 判断指定的包名是否存在。
     *
     * @param context 上下文。
     * @param pkgName 包名。
     * @return (true:包名存在，false:包名不存在)
     */
    static boolean isPkgExist(Context context, String pkgName) {
        try {
            if (null != pkgName && !"".equals(pkgName)) {
                // getApplicationInfo throws for a package that is not installed; the empty catch
                // turns that, like a null or empty name, into false.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
                if (info != null) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Entry point for callers: sends the file description to the service in one intent; a null id
     * becomes a random UUID, so repeated calls without an id are never caught as duplicates.
     */
    public static void start(@NonNull Context context, @Nullable String id, @NonNull String url, @NonNull String name) {
        context.startService(new Intent(context, FileDownloadService.class).putExtra(HTTP_FILE, new HttpFileModel(id, url, name)));
    }
}
