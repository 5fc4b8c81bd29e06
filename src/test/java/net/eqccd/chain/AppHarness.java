/*
 * Robolectric base class for end-to-end tests. Each test launches MainActivity for real, takes the
 * FileBrowser instance that Cordova registered, and calls its execute as the bridge would. Every
 * activity it starts is followed through its own controller. Helpers find list rows by their name
 * text, tap or long-press them, answer dialogs, and read toasts and results. idle() advances the
 * main looper after each step, so posted work has run before the test asserts.
 */
package net.eqccd.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callavel.cordova.plugin.filebrowser.FileBrowser;
import com.callavel.filebrowser.FolderManagerActivity;
import com.callavel.filebrowser.fragment.FragmentStackManager;
import com.callavel.filebrowser.fragment.SelectFragmentStackManager;
import com.callavel.filebrowser.global.FilePath;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as a phone does (MainActivity, Cordova, config.xml) and calls the FileBrowser
 * plug-in the way the JavaScript bridge does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Granted before launch, so permission checks pass without a request dialog.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};

    protected MainActivity main;
    protected FileBrowser plugin;
    /**
     * Every activity launched in a test, in launch order. The first is always main, which
     * recreateMain relies on.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Records what the plug-in sends, dropping what Cordova drops after a final result. */
    public static class Callback extends CallbackContext {
        /**
         * Every result sent while the callback was still open, in order.
         */
        public final List<PluginResult> results = new ArrayList<>();

        Callback(SystemWebView webView) {
            super("FileBrowser1", webView.getCordovaWebView());
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            // Checked before super, which marks the context finished after a result without
            // keepCallback. Later results are then left out, as Cordova drops them.
            if (!isFinished()) {
                results.add(result);
            }
            super.sendPluginResult(result);
        }

        public String last() {
            // Message of the latest recorded result. It throws when none was sent.
            return results.get(results.size() - 1).getMessage();
        }
    }

    @Before
    public void startApp() throws Exception {
        // Each test has its own external storage, so the roots that FileProvider keeps are dropped.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it. The field name must match the support library
        // in use.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The stack managers are singletons that outlive an activity, so they are emptied between
        // tests.
        FragmentStackManager.getInstance().clear();
        SelectFragmentStackManager.getInstance().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        main = launch(MainActivity.class, null);
        plugin = (FileBrowser) webView().getCordovaWebView().getPluginManager().getPlugin("FileBrowser");
    }

    @After
    public void stopActivities() {
        // Unwinds newest first, as a back stack would. Activities already destroyed, for example
        // ones that finished, are skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        idle();
    }

    /** Recreates the app's activity, as Android does when it needed the memory back. */
    protected void recreateMain() {
        // recreate swaps in a new activity instance, so main must be re-read or tests would hold
        // the destroyed one.
        main = (MainActivity) controllers.get(0).recreate().get();
        idle();
    }

    protected SystemWebView webView() {
        // Looked up through main on each call, so it stays right after recreateMain.
        return main.findViewById(100);
    }

    protected Callback exec(String action, JSONObject args) throws Exception {
        Callback callback = new Callback(webView());
        JSONArray array = new JSONArray();
        // The plug-in gets its options as the first array element. null sends an empty array.
        if (args != null) {
            array.put(args);
        }
        plugin.execute(action, array, callback);
        // Work that the plug-in posts to the main thread runs before the callback is returned.
        idle();
        return callback;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that the last one asked for, as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // Each call takes one intent off the shadow's queue. It fails if a different activity
        // class was asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    protected FolderManagerActivity openFileManager() throws Exception {
        Callback callback = exec("open", null);
        // open first answers NO_RESULT with keepCallback, so the final result can still arrive on
        // the same callback later.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), callback.results.get(0).getStatus());
        assertTrue(callback.results.get(0).getKeepCallback());
        return follow(main, FolderManagerActivity.class);
    }

    /** The folder listing that the activity shows now. */
    protected static View shown(AppCompatActivity activity) {
        // Only the fragment now in that container counts, so after a folder change this returns
        // the new listing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.forldView).getView();
    }

    /** The file URIs of the last result sent to JavaScript. */
    protected static List<String> uris(Callback callback) throws Exception {
        // The last result must be OK, and its message is a JSON array of strings.
        assertEquals(PluginResult.Status.OK.ordinal(), callback.results.get(callback.results.size() - 1).getStatus());
        JSONArray array = new JSONArray(callback.last());
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            uris.add(array.getString(i));
        }
        return uris;
    }

    protected static void idle() {
        // Moves the paused main looper's clock on one second and runs everything due by then,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static File root(String path) {
        // Every test path is resolved under the app's storage root.
        return new File(FilePath.ROOT_DIR, path);
    }

    protected static File write(String path, String text) throws IOException {
        File file = root(path);
        // Parent folders are made first so nested paths can be written directly. An existing file
        // is overwritten.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** The names listed in the rows below a view, in order. */
    protected static List<String> names(View view) {
        List<String> names = new ArrayList<>();
        for (TextView name : views(view, TextView.class)) {
            // Only name views count, so other text in the same row is skipped.
            if (name.getId() == R.id.list_item_tv_name) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The list row below a view that shows this name. */
    protected static View row(View view, String name) {
        for (TextView text : views(view, TextView.class)) {
            if (text.getId() == R.id.list_item_tv_name && text.getText().toString().equals(name)) {
                View row = text;
                // Climbs from the name view to the direct child of the RecyclerView, which is the
                // whole row. The name must sit inside a RecyclerView.
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(view));
    }

    protected static void tap(View view, String name) {
        // Clicks layout_content inside the row rather than the row itself.
        row(view, name).findViewById(R.id.layout_content).performClick();
        idle();
    }

    /** Taps the row twice before the next screen comes, as a quick double tap does. */
    protected static void doubleTap(View view, String name) {
        View content = row(view, name).findViewById(R.id.layout_content);
        // Both clicks land before idle, so anything the first one posts has not run when the
        // second arrives.
        content.performClick();
        content.performClick();
        idle();
    }

    /** Long-presses the row and picks an item of the context menu that Android shows. */
    protected static void menu(View view, String name, String item) {
        // performLongClick returns true only when a handler took the press. The menu is then read
        // from the latest AlertDialog's list.
        assertTrue(row(view, name).findViewById(R.id.layout_content).performLongClick());
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items match only on their exact text.
            if (items.getItemAtPosition(i).toString().equals(item)) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Types the text into the input dialog that is showing and presses its OK button. */
    protected static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Takes the first EditText in the dialog's view tree, which in inputDialog is its only
        // one.
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        // Pressing the positive button runs its listener, and AlertDialog then dismisses itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All views of a type below a view, in layout order. */
    protected static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The view itself counts when it matches. Its children follow depth-first, so a parent
        // comes before its descendants.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
