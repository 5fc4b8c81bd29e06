/*
 * Covers the type filter and the name search that the file manager's toolbar opens. Each test
 * writes files at several depths under the root and opens the manager. It follows the started
 * intent into FilterActivity or SearchActivity, then checks the listed matches. It taps a match to
 * get a VIEW intent and renames and deletes through the long-press menu, checking the disk and the
 * list after each step.
 */
package net.eqccd.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavel.filebrowser.FilterActivity;
import com.callavel.filebrowser.FolderManagerActivity;
import com.callavel.filebrowser.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

public class FilterSearchJobsTest extends AppHarness {

    private static String preset() {
        // Text in the first EditText of the latest dialog, which is the name the rename dialog
        // offers.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return views(dialog.getWindow().getDecorView(), EditText.class).get(0).getText().toString();
    }

    private static void assertViews(android.app.Activity activity, String type) {
        // Checks that the next activity started from the given one is a VIEW intent with this MIME
        // type.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
    }

    @Test
    public void filterListsTheTypeUnderTheRootAndOpensRenamesDeletes() throws Exception {
        write("m/a.MP3", "a");
        write("m/deep/b.mp3", "b");
        write("m/c.txt", "c");
        FolderManagerActivity manager = openFileManager();
        // The second toolbar ImageView opens the type popup; item 4 is the music filter, whose
        // start is followed into FilterActivity.
        views(manager.findViewById(R.id.defaultToolbar), ImageView.class).get(1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(4);
        FilterActivity filter = follow(manager, FilterActivity.class);
        View list = filter.findViewById(R.id.folder_recylerview);
        assertEquals("\"企业文件中\"中的音乐文件", ((TextView) filter.findViewById(R.id.tvHeader)).getText().toString());
        // Matches come from the whole tree under the root, the upper-case extension included, and
        // c.txt is left out. Sets are compared, so the order isn't pinned.
        assertEquals(new HashSet<>(Arrays.asList("a.MP3", "b.mp3")), new HashSet<>(names(list)));

        tap(list, "a.MP3");
        assertViews(filter, "audio/mpeg");
        menu(list, "a.MP3", "重命名");
        // The filter's rename dialog offers the name without its extension. Answering tune gives
        // tune.mp3 with a lower-case extension.
        assertEquals("a", preset());
        answer("tune");
        assertTrue(root("m/tune.mp3").isFile());
        assertFalse(root("m/a.MP3").exists());

        menu(list, "tune.mp3", "删除");
        menu(list, "b.mp3", "删除");
        assertFalse(root("m/tune.mp3").exists());
        assertFalse(root("m/deep/b.mp3").exists());
        // With both matches deleted, the empty layout is shown.
        assertEquals(View.VISIBLE, filter.findViewById(R.id.emptyFolderLayout).getVisibility());
    }

    @Test
    public void searchMatchesNamesIgnoringCaseAndOpensRenamesDeletes() throws Exception {
        write("s/Report.txt", "r");
        write("s/deep/REPORT2.doc", "r");
        write("s/other.txt", "o");
        write("s/Report-old.txt", "o");
        FolderManagerActivity manager = openFileManager();
        views(manager.findViewById(R.id.defaultToolbar), ImageView.class).get(2).performClick();
        SearchActivity search = follow(manager, SearchActivity.class);
        EditText input = search.findViewById(R.id.search_et_input);
        TextView info = search.findViewById(R.id.tvInfo);
        View list = search.findViewById(R.id.folder_recylerview);

        // Changing the text searches after idle, without the keyboard's search key. First there is
        // no match, then an empty query shows the prompt and hides the list.
        input.setText("zzz");
        idle();
        assertEquals("无搜索结果", info.getText().toString());
        input.setText("");
        idle();
        assertEquals("点击键盘上的\"搜索\"开始", info.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        input.setText("report");
        idle();
        // Matches are case-insensitive substrings found at any depth. The order fits names
        // compared ignoring case: after report, '-' precedes '.', which precedes '2'.
        assertEquals(Arrays.asList("Report-old.txt", "Report.txt", "REPORT2.doc"), names(list));
        menu(list, "Report-old.txt", "删除");
        assertFalse(root("s/Report-old.txt").exists());
        assertEquals(Arrays.asList("Report.txt", "REPORT2.doc"), names(list));

        tap(list, "Report.txt");
        assertViews(search, "text/plain");
        menu(list, "Report.txt", "重命名");
        // Unlike the filter, the search's rename dialog offers the full name.
        assertEquals("Report.txt", preset());
        answer("Summary.txt");
        assertTrue(root("s/Summary.txt").isFile());
        // Summary.txt no longer contains report, so it drops out of the results.
        assertEquals(Arrays.asList("REPORT2.doc"), names(list));
        menu(list, "REPORT2.doc", "删除");
        assertFalse(root("s/deep/REPORT2.doc").exists());
        assertEquals(Arrays.asList(), names(list));
    }
}
