/*
 * Tests ZHJTCore's download, video and photo-deleting jobs through Example. A loopback HttpServer
 * answers every path with "bytes of <path>" after a 300 ms pause, and answers /missing.txt with
 * status 404. Each downloaded file can therefore be checked against the path it came from.
 * Downloads are expected under ZHJT_Native_APP/download in external storage, with notifications
 * written to app.output. Each finished file is expected to be opened with a content-URI view
 * intent, recorded in app.startedActivities. setUp builds a fresh server and Example for each
 * test, and tearDown stops the server.
 */
package com.raltalix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.pelrizo.android.rn.R;
import com.pelrizo.android.rn.sgzhjt.LocalVideoActivity;
import com.pelrizo.example.Example;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** ZHJTCore's file jobs, called through the example; the started service runs as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class ZHJTCoreTest {
    private HttpServer server;
    private Example app;
    private File downloads;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // E.g. /a.txt gives "bytes of /a.txt", which downloadsTwoFilesAndOpensEach reads back
            // from disk.
            byte[] body = ("bytes of " + exchange.getRequestURI().getPath()).getBytes(UTF_8);
            try {
                Thread.sleep(300); // slow enough for the progress notification to be seen
            } catch (InterruptedException e) {
                // HttpHandler.handle may throw only IOException, so the interrupt is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            // The 404 still carries a body; the test expects no file to be kept for it anyway.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.txt") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        app = new Example();
        // The expected download folder; refusesANameOutsideTheFolder... checks its parent too.
        downloads = new File(Environment.getExternalStorageDirectory(), "ZHJT_Native_APP/download");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sends [url, name] to the odd-named "ZHJTCore.dowload" the way JavaScript would.
     */
    private void download(String path, String name) throws Exception {
        app.call("ZHJTCore.dowload", Example.json(new Object[]{"http://127.0.0.1:" + server.getAddress().getPort() + path, name}));
    }

    /**
     * The first download calls the module object from app.modules directly, the second goes
     * through the example's call, and both are expected to act alike.
     */
    @Test
    public void downloadsTwoFilesAndOpensEach() throws Exception {
        ((ZHJTCore) app.modules.get("ZHJTCore")).dowload("http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt", "a.txt");
        download("/b.apk", "b.apk");
        // Both files are expected complete as soon as the calls return.
        assertEquals("bytes of /a.txt", FileUtils.readFileToString(new File(downloads, "a.txt"), UTF_8));
        assertEquals("bytes of /b.apk", FileUtils.readFileToString(new File(downloads, "b.apk"), UTF_8));
        // Progress lines read "notification <name>: <text>", and the first is at 0%.
        assertTrue(app.output.contains("notification a.txt: a.txt正在下载 0%"));
        // Activities are started in download order, so a.txt comes first.
        Intent text = app.startedActivities.get(0);
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("content://com.pelrizo.android.rn.sgzhjt.provider/download/a.txt", text.getDataString());
        // The type follows the extension: .txt gives text/plain, .apk the package-archive type.
        assertEquals("text/plain", text.getType());
        Intent apk = app.startedActivities.get(1);
        assertEquals("content://com.pelrizo.android.rn.sgzhjt.provider/download/b.apk", apk.getDataString());
        // Without the read grant, the viewing app could not open the content URI.
        assertTrue((apk.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", apk.getType());
    }

    @Test
    public void refusesANameOutsideTheFolderDropsA404AndKeepsAFileNoAppViews() throws Exception {
        // With checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException.
        shadowOf(app.application).checkActivities(true); // no app here views a file
        // "../x.txt" would escape the folder and is expected to be refused, with nothing written
        // to the parent.
        download("/x.txt", "../x.txt");
        // The 404 is expected to leave no file and to post an error notification.
        download("/missing.txt", "missing.txt");
        // A good download after the two failures still works, so a failure doesn't stop later
        // jobs.
        download("/c.txt", "c.txt");
        assertEquals("bytes of /c.txt", FileUtils.readFileToString(new File(downloads, "c.txt"), UTF_8));
        assertFalse(new File(downloads.getParentFile(), "x.txt").exists());
        assertFalse(new File(downloads, "missing.txt").exists());
        assertTrue(app.output.contains("notification missing.txt: 下载出错"));
        // Nothing is recorded as started, yet c.txt is still kept on disk.
        assertTrue(app.startedActivities.isEmpty());
    }

    @Test
    public void playsTheVideoTitled() throws Exception {
        // Nothing listens on port 1; the URI is only passed on and never fetched.
        app.call("ZHJTCore.playVideo", "[\"http://127.0.0.1:1/v.mp4\",\"Intro\"]");
        // Builds the player from the intent that playVideo started; setup runs it through create,
        // start and resume.
        LocalVideoActivity player = Robolectric.buildActivity(LocalVideoActivity.class, app.startedActivities.get(0)).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals("Intro", player.getTitle());
        assertEquals("http://127.0.0.1:1/v.mp4", shadowOf(video).getVideoURIString());
        // Playing right after setup means the activity starts playback by itself.
        assertTrue(video.isPlaying());
    }

    @Test
    public void deletesTheAppPhotosOnly() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", null); // deletes are recorded, not run
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The first two names differ only in case and both are expected to be deleted, so the
        // prefix match ignores case; other.jpg must stay.
        for (String name : new String[]{"mj301-image-1.jpg", "MJ301-IMAGE-2.png", "other.jpg"}) {
            FileUtils.writeStringToFile(new File(pictures, name), name, UTF_8);
        }
        app.call("ZHJTCore.deleteAppPhotos", "[]");
        assertEquals(Arrays.asList("other.jpg"), Arrays.asList(pictures.list()));
        List<String> deleted = new ArrayList<>();
        for (ShadowContentResolver.DeleteStatement delete : shadowOf(app.application.getContentResolver()).getDeleteStatements()) {
            // Each recorded delete reads "uri where [args]".
            deleted.add(delete.getUri() + " " + delete.getWhere() + " " + Arrays.asList(delete.getSelectionArgs()));
        }
        List<String> scanned = new ArrayList<>();
        for (Intent intent : shadowOf(app.application).getBroadcastIntents()) {
            // One media scan broadcast is expected for each deleted file.
            scanned.add(intent.getAction() + " " + intent.getDataString());
        }
        // The order of File.list isn't fixed, so both lists are sorted; uppercase sorts before
        // lowercase, putting MJ301-IMAGE-2.png first.
        Collections.sort(deleted);
        Collections.sort(scanned);
        // Each photo is expected to be removed from the image store by its path, using the
        // selection "_data=?".
        String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data=? ";
        assertEquals(Arrays.asList(uri + Arrays.asList(new File(pictures, "MJ301-IMAGE-2.png").getPath()),
                uri + Arrays.asList(new File(pictures, "mj301-image-1.jpg").getPath())), deleted);
        String scan = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + " file://" + pictures.getPath() + "/";
        assertEquals(Arrays.asList(scan + "MJ301-IMAGE-2.png", scan + "mj301-image-1.jpg"), scanned);
    }
}
