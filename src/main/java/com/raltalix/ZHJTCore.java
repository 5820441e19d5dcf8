/*
 * Exposes file download, video playback and photo cleanup to JavaScript as the React Native module
 * ZHJTCore. Downloads go to FileDownloadService with a new random UUID per call, and playback
 * opens LocalVideoActivity with the url and title as extras. deleteAppPhotos finds files in the
 * public Pictures directory whose names start with mj301-image-, ignoring case. For each one it
 * deletes the file, removes its MediaStore row and asks the media scanner to rescan the path.
 */
package com.raltalix;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pelrizo.android.rn.sgzhjt.LocalVideoActivity;
import com.pelrizo.android.service.FileDownloadService;

import java.io.File;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.PrefixFileFilter;

public class ZHJTCore extends ReactContextBaseJavaModule {

    public ZHJTCore(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ZHJTCore";
    }

    @ReactMethod
    public void dowload(String url, String fileName) {
        // The UUID differs on every call, even for the same url and fileName.
        FileDownloadService.start(getCurrentActivity(), UUID.randomUUID().toString(), url, fileName);
    }

    @ReactMethod
    public void playVideo(String url, String fileName) {
        // The current Activity both starts the Intent and serves as its context; with no
        // foreground Activity it is null and this call throws.
        getCurrentActivity().startActivity(
                new Intent(getCurrentActivity(), LocalVideoActivity.class)
                        .putExtra("url", url)
                        .putExtra("title", fileName)
        );
    }

    @ReactMethod
    public void deleteAppPhotos(){
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A null directory filter limits the search to Pictures itself; subdirectories are not
        // searched.
        Iterator<File> fileIterator = FileUtils.iterateFiles(path, new PrefixFileFilter("mj301-image-", IOCase.INSENSITIVE),null);
        while (fileIterator.hasNext()){
            File file = fileIterator.next();
            // The absolute path passed here is also the value matched against the MediaStore DATA
            // column in deleteImage.
            deleteImage(getCurrentActivity(),file.getAbsolutePath(),Uri.fromFile(file));
        }
    }

    private static void deleteImage(Context context, String fileName, Uri fileUri) {
        File file = new File(fileName);
        // A path that no longer exists is skipped and MediaStore is not touched.
        if (file.exists()) {
            file.delete();
            // The MediaStore row is removed by matching its DATA column to the same absolute path
            // that was just deleted.
            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = context.getContentResolver();
            // 删除图片
            mContentResolver.delete(external, MediaStore.Images.Media.DATA + "=?", new String[]{fileName});
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(fileUri);
            context.sendBroadcast(intent);
        }
    }
    private static Uri getUri(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.pelrizo.android.rn.sgzhjt.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
