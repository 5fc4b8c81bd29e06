/*
 * Drives the plug-in's select, selectPicture and open actions end to end under Robolectric. Each
 * test calls exec, which returns a Callback that gathers the plug-in's results. The test then
 * plays the part of whatever the app started: it takes the next intent started for a result from
 * main, runs the chooser or picker activity where there is one, and feeds its result code and data
 * back through receiveResult on main. Assertions compare the URIs that uris reads from the
 * callback, or the status and message of the first result. Files are written under the root folder
 * first, so file() can name the URIs expected back.
 */
package net.eqccd.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callavel.filebrowser.FolderManagerActivity;
import com.callavel.filebrowser.SelectActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CoreAndroid;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChooserJobsTest extends AppHarness {

    /** SelectActivity as Android runs it: finish() hands over a copy of the result. */
    public static class CopiedResultSelectActivity extends SelectActivity {
        /**
         * Copy of the result intent taken at finish. The test hands this copy back to main, not
         * the chooser's own object.
         */
        Intent result;

        @Override
        public void finish() {
            // Writing the result to a Parcel and reading it back builds a separate Intent from
            // bytes, so only what survives parcelling reaches the app, as when a result crosses
            // between activities on a device. If no result intent was set, nothing is copied and
            // result stays null.
            Intent data = shadowOf(this).getResultIntent();
            if (data != null) {
                Parcel parcel = Parcel.obtain();
                data.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                result = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            }
            super.finish();
        }
    }

    /**
     * Runs the plug-in's select action with the options as JSON; the lenient org.json parser
     * accepts the unquoted keys and single-quoted strings used in these tests.
     */
    private Callback select(String json) throws Exception {
        return exec("select", new JSONObject(json));
    }

    /**
     * Takes the next intent that main started for a result and removes it from the shadow's queue,
     * so each call sees the next launch. If nothing was started, the shadow gives null and this
     * throws a NullPointerException.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Dimming of main's window: while the chooser popup is showing it is 0.5, and 1 means not
     * dimmed.
     */
    private float alpha() {
        return main.getWindow().getAttributes().alpha;
    }

    /**
     * File URI string of a path under the root folder, the form that uris gives back for chosen
     * and captured files.
     */
    private static String file(String path) {
        return Uri.fromFile(root(path)).toString();
    }

    @Test
    public void chooserShowsTheTypesButtonsAndCancelLightsTheWindow() throws Exception {
        // Three semicolon-separated types open the popup instead of launching anything. For this
        // list the test expects only the photo-camera and picture buttons, with the video, audio
        // and file buttons gone.
        Callback callback = select("{type: 'image/*;doc/-;video/*'}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.btn_camera_photo).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.btn_fbphotos).getVisibility());
        for (int id : new int[] {R.id.btn_camera_video, R.id.btn_record_audio, R.id.btn_file}) {
            assertEquals(View.GONE, content.findViewById(id).getVisibility());
        }
        assertEquals(0.5f, alpha(), 0f);
        // Cancel closes the popup once idle has run the queued work, restores full alpha and sends
        // no result at all.
        content.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals(1f, alpha(), 0f);
        assertTrue(callback.results.isEmpty());
    }

    @Test
    public void chooseFilesUpToTheLimitAndCancel() throws Exception {
        // Three files against a limit of two, so the third tap must be ignored.
        write("pick/a.txt", "a");
        write("pick/b.txt", "b");
        write("pick/c.txt", "c");
        Callback callback = select("{type: '*/*', exitCaption: '提交', maxSelectCount: 2}");
        Intent intent = started();
        assertEquals(SelectActivity.class.getName(), intent.getComponent().getClassName());
        CopiedResultSelectActivity chooser = launch(CopiedResultSelectActivity.class, intent);
        // A double tap enters the folder before its files are tapped one by one.
        doubleTap(shown(chooser), "pick");
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            tap(shown(chooser), name);
        }
        TextView ok = chooser.findViewById(R.id.tvOk);
        assertEquals("提交(2/2)", ok.getText().toString());
        ok.performClick();
        // The parcelled copy is delivered as RESULT_OK; the URIs come back in tap order, a then b,
        // and c is absent.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, chooser.result);
        assertEquals(Arrays.asList(file("pick/a.txt"), file("pick/b.txt")), uris(callback));

        // An empty type string also opens the file chooser, and the last TextView in its toolbar
        // is the cancel caption.
        callback = select("{type: ''}");
        intent = started();
        chooser = launch(CopiedResultSelectActivity.class, intent);
        List<TextView> texts = views(chooser.findViewById(R.id.defaultToolbar), TextView.class);
        assertEquals("取消", texts.get(texts.size() - 1).getText().toString());
        texts.get(texts.size() - 1).performClick();
        ShadowActivity shadow = shadowOf(chooser);
        // The code and data that cancel set are passed on unchanged, and the test expects an empty
        // list of URIs.
        shadowOf(main).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(Collections.emptyList(), uris(callback));
    }

    @Test
    public void aSelectWithoutTypeOffersTheFileChooser() throws Exception {
        // Options with no type at all also go straight to the file chooser.
        select("{}");
        assertEquals(SelectActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void takeAPhotoIntoTheRootFolder() throws Exception {
        // An image type plus doc/- starts the camera directly, so the window is never dimmed.
        Callback callback = select("{type: 'image/*;doc/-'}");
        assertEquals(1f, alpha(), 0f);
        Intent intent = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = output.getLastPathSegment();
        // The photo's target name is IMG_, then eight date digits, an underscore and six time
        // digits, with .jpg; the target itself is a content URI.
        assertTrue(name, name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals("content", output.getScheme());
        // The camera returns no data, and the plug-in answers with the file URI of that name
        // directly in the root folder.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(file(name)), uris(callback));

        callback = select("{type: 'image/*;doc/-'}");
        // A cancelled capture gives an empty list.
        shadowOf(main).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), uris(callback));

        select("{type: 'image/*;doc/-'}");
        intent = started();
        name = ((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // main is recreated before the result arrives, so the test reads the answer from
        // CoreAndroid's pending resume event instead of the old callback.
        recreateMain();
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(file(name), new JSONArray(resumed()).getString(0));
    }

    /** The plug-in's result that the recreated app keeps for JavaScript's resume event. */
    private String resumed() throws Exception {
        // CoreAndroid keeps the event in its private field pendingResume, which is read here by
        // reflection. Part 1 of that multipart message is the plug-in's own result, here a JSON
        // array of URIs.
        CordovaPlugin app = webView().getCordovaWebView().getPluginManager().getPlugin(CoreAndroid.PLUGIN_NAME);
        Field pending = CoreAndroid.class.getDeclaredField("pendingResume");
        pending.setAccessible(true);
        return ((PluginResult) pending.get(app)).getMultipartMessage(1).getMessage();
    }

    @Test
    public void recordAVideoWithItsLimits() throws Exception {
        Callback callback = select("{type: 'video/*;doc/-'}");
        // A video type with doc/- starts the video camera directly. The intent carries the
        // quality, duration and size extras pinned by the test.
        Intent intent = started();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, intent.getAction());
        assertEquals(1, intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));
        assertEquals(30000, intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertEquals(20971520, intent.getIntExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        String name = ((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // Video targets are named VIDEO_ plus date and time digits with .mp4, and the result is
        // again a file URI in the root folder.
        assertTrue(name, name.matches("VIDEO_\\d{8}_\\d{6}\\.mp4"));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(file(name)), uris(callback));

        callback = select("{type: 'video/*;doc/-'}");
        shadowOf(main).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), uris(callback));
    }

    @Test
    public void recordAudioReturnsTheRecordersUri() throws Exception {
        // An audio type starts the sound recorder without a popup. The recorder's own content URI
        // is returned untouched, not turned into a file URI.
        Callback callback = select("{type: 'audio/*'}");
        assertEquals(1f, alpha(), 0f);
        Intent intent = started();
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, intent.getAction());
        Uri recorded = Uri.parse("content://media/external/audio/media/7");
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(recorded));
        assertEquals(Arrays.asList(recorded.toString()), uris(callback));

        callback = select("{type: 'audio/*'}");
        shadowOf(main).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), uris(callback));

        callback = select("{type: 'audio/*'}");
        // RESULT_OK without a data URI counts as nothing recorded and gives an empty list, like a
        // cancel.
        shadowOf(main).receiveResult(started(), Activity.RESULT_OK, new Intent());
        assertEquals(Collections.emptyList(), uris(callback));
    }

    /** Ticks the pictures in the grid, presses done and hands the result to the app. */
    private void pickPictures(String... paths) {
        Intent intent = started();
        // The started intent is run in ImageGridActivity, whose grid items are absolute paths, so
        // each requested path is matched to its position.
        ImageGridActivity picker = launch(ImageGridActivity.class, intent);
        GridView grid = views(picker.getWindow().getDecorView(), GridView.class).get(0);
        for (String path : paths) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (grid.getItemAtPosition(i).equals(root(path).getAbsolutePath())) {
                    // performItemClick needs the child view, and getChildAt counts only the
                    // children on screen, hence the offset by the first visible position; with
                    // every cell visible that offset is 0.
                    grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                }
            }
        }
        // The first Button is the done button. The grid's result code and data are passed to main
        // as if the grid had returned.
        views(picker.getWindow().getDecorView(), Button.class).get(0).performClick();
        ShadowActivity shadow = shadowOf(picker);
        shadowOf(main).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void pickPhotosUpToTheLimit() throws Exception {
        write("p/a.jpg", "a");
        write("p/b.png", "b");
        // Two pictures against a limit of one: the second tick is refused, so only a.jpg comes
        // back.
        Callback callback = select("{type: 'image/*', maxSelectCount: 1}");
        pickPictures("p/a.jpg", "p/b.png");
        assertEquals(Arrays.asList(file("p/a.jpg")), uris(callback));

        // selectPicture with no arguments. The picker limit was left at 1 by the first call, and
        // ImagePicker holds it process-wide. It must now be at least 2, since both pictures come
        // back, in tap order b then a.
        callback = exec("selectPicture", null);
        pickPictures("p/b.png", "p/a.jpg");
        assertEquals(Arrays.asList(file("p/b.png"), file("p/a.jpg")), uris(callback));
    }

    /** Answers the permission request that the app made, as Android's permission screen does. */
    private void answerPermissions(int result) {
        // The permission request appears as a started activity with the platform's request action.
        // Its asked names are echoed in the answer, each with the same result.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void permissionsAreAskedForAndADenialAnswersError20() throws Exception {
        // With CAMERA denied, open asks for the permission and holds its answer until the request
        // is answered.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Callback callback = exec("open", null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // A denial ends the call with an error whose message is 20.
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(0).getStatus());
        assertEquals("20", callback.last());

        callback = exec("open", null);
        // A second open asks again and sends nothing until the grant arrives.
        assertTrue(callback.results.isEmpty());
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // After the grant the file manager starts, and the callback's first result has NO_RESULT
        // status.
        assertEquals(FolderManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), callback.results.get(0).getStatus());
    }
}
