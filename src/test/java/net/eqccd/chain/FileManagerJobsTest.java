/*
 * Drives FolderManagerActivity through its views: opening, moving between folders, new folder,
 * rename, copy, cut and paste, three ways of deleting, select mode, sorting and viewing a file.
 * Each test writes files under the root folder, opens the manager and finds rows by their shown
 * names. It clicks or taps them and runs idle so queued work finishes. Then it checks both the
 * disk and the listed names. Dialogs are answered through answer, and long-press menu entries are
 * chosen through menu by their caption.
 */
package net.eqccd.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavel.filebrowser.FolderManagerActivity;
import com.callavel.filebrowser.global.FilePath;
import com.callavel.filebrowser.view.TitleBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class FileManagerJobsTest extends AppHarness {
    /**
     * Set by open. Every helper below reads it, so a test must call open before using them.
     */
    private FolderManagerActivity activity;

    private void open() throws Exception {
        activity = openFileManager();
    }

    private View shown() {
        return shown(activity);
    }

    private List<String> listed() {
        return names(shown());
    }

    private TextView titleText(int index) {
        // TextViews of the title bar in view-tree order. As the tests use them, 0 is the left back
        // caption, 1 the folder title and 3 the exit caption.
        return views(activity.findViewById(R.id.defaultToolbar), TextView.class).get(index);
    }

    private void click(int id) {
        // Clicks by id, then idles so queued work finishes before the next assertion.
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void openListsTheRootFolderFilledWithTheAssets() throws Exception {
        open();
        // The root folder is named 企业文件, and opening the manager has already filled it from the
        // app's assets, www/index.html among them.
        assertTrue(FilePath.ROOT_DIR.endsWith("/企业文件"));
        assertTrue(root("www/index.html").isFile());
        assertTrue(listed().contains("www"));
    }

    @Test
    public void browseFoldersWithTitleBackHomeAndExit() throws Exception {
        write("docs/sub/x.txt", "x");
        open();
        TitleBar bar = activity.findViewById(R.id.defaultToolbar);
        TextView left = titleText(0);
        assertEquals(View.GONE, left.getVisibility());
        // At the root the left caption is hidden. A double tap enters docs, and the caption then
        // names the parent, 根目录 for the root.
        doubleTap(shown(), "docs");
        assertEquals(Arrays.asList("sub"), listed());
        assertEquals("docs", titleText(1).getText().toString());
        assertEquals("根目录", left.getText().toString());
        // A single tap also enters a folder, and the left caption moves on to the new parent,
        // docs.
        tap(shown(), "sub");
        assertEquals(Arrays.asList("x.txt"), listed());
        assertEquals("sub", titleText(1).getText().toString());
        assertEquals("docs", left.getText().toString());
        // The left caption goes up one level, back to docs.
        left.performClick();
        idle();
        assertEquals(Arrays.asList("sub"), listed());
        tap(shown(), "sub");
        // The first ImageView in the title bar jumps straight to the root from two levels down and
        // hides the left caption again.
        views(bar, ImageView.class).get(0).performClick();
        idle();
        assertTrue(listed().contains("docs"));
        assertEquals(View.GONE, left.getVisibility());
        // Back at the root finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitClosesTheFileManager() throws Exception {
        open();
        TextView exit = views(activity.findViewById(R.id.defaultToolbar), TextView.class).get(3);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newFolderIsMadeAndAnEmptyNameFails() throws Exception {
        open();
        click(R.id.btnNew);
        // answer fills the dialog's input and confirms it; the folder then appears both on disk
        // and in the list.
        answer("made");
        assertTrue(root("made").isDirectory());
        assertTrue(listed().contains("made"));
        click(R.id.btnNew);
        // An empty name creates nothing and shows a failure toast.
        answer("");
        assertEquals("创建文件夹：失败", toast());
    }

    @Test
    public void renameOnDiskAndInTheListAndAFailedRenameToasts() throws Exception {
        write("r/old.txt", "x");
        open();
        tap(shown(), "r");
        menu(shown(), "old.txt", "重命名");
        answer("new.txt");
        assertTrue(root("r/new.txt").isFile());
        assertFalse(root("r/old.txt").exists());
        assertEquals(Arrays.asList("new.txt"), listed());
        menu(shown(), "new.txt", "重命名");
        // A target inside a folder that doesn't exist fails. The toast quotes the name, and the
        // file stays as it was.
        answer("missing/new.txt");
        assertEquals("重命名：missing/new.txt失败", toast());
        assertTrue(root("r/new.txt").isFile());
    }

    @Test
    public void copyIsNamedWithTheTimeBesideTheOriginal() throws Exception {
        write("c/a.txt", "content");
        open();
        tap(shown(), "c");
        // Copy writes a sibling named with the time, a-HH:mm:ss.txt, holding the same bytes.
        // Sorted, the copy comes first because '-' sorts before '.', so for example a-10:00:00.txt
        // precedes a.txt, and the list shows the same order.
        menu(shown(), "a.txt", "复制");
        String[] files = root("c").list();
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertTrue(files[0], files[0].matches("a-\\d\\d:\\d\\d:\\d\\d\\.txt"));
        assertEquals("content", new String(Files.readAllBytes(root("c/" + files[0]).toPath())));
        assertEquals(Arrays.asList(files), listed());
    }

    @Test
    public void cutAndPasteMovesAndRefusesTheOwnSubfolder() throws Exception {
        write("src/f.txt", "x");
        root("dst/inner").mkdirs();
        open();
        // After cutting src, the paste button stays hidden until the listing moves into another
        // folder.
        menu(shown(), "src", "剪切");
        View paste = activity.findViewById(R.id.btnPaster);
        tap(shown(), "dst");
        assertEquals(View.VISIBLE, paste.getVisibility());
        // Paste moves src and its file into dst and hides the button again. The list is in name
        // order, inner then src.
        click(R.id.btnPaster);
        assertTrue(root("dst/src/f.txt").isFile());
        assertFalse(root("src").exists());
        assertEquals(View.GONE, paste.getVisibility());
        assertEquals(Arrays.asList("inner", "src"), listed());

        // Back goes up to the root rather than finishing, because the manager is inside dst.
        activity.onBackPressed();
        idle();
        menu(shown(), "dst", "剪切");
        tap(shown(), "dst");
        tap(shown(), "inner");
        // Inside the cut folder's own subfolder the paste button stays hidden. performClick still
        // fires it, and the manager refuses with a toast, leaving dst/inner in place.
        assertEquals(View.GONE, paste.getVisibility());
        click(R.id.btnPaster);
        assertEquals("不能移动到同路径的子文件夹中！", toast());
        assertTrue(root("dst/inner").isDirectory());
    }

    private void slideOpen(View row) {
        // Synthesises a leftward swipe across the row's middle. It goes down at x=300, moves to
        // 250, 200, 100 and 10 in 10 ms steps, and lifts at 60 ms, so the row scrolls to reveal
        // its delete button.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        int[] xs = {300, 250, 200, 100, 10};
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        idle();
    }

    @Test
    public void deleteByMenuBySlidingAndInSelectMode() throws Exception {
        write("box/a.txt", "a");
        write("box/b.txt", "b");
        write("box/c.txt", "c");
        open();
        tap(shown(), "box");
        menu(shown(), "a.txt", "删除");
        assertFalse(root("box/a.txt").exists());
        assertEquals(Arrays.asList("b.txt", "c.txt"), listed());

        View row = row(shown(), "b.txt");
        slideOpen(row);
        // After the swipe the row is scrolled left, scrollX above 0, and its delete button can be
        // clicked.
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.tv_delete).performClick();
        idle();
        assertFalse(root("box/b.txt").exists());
        assertEquals(Arrays.asList("c.txt"), listed());

        // In select mode a tap ticks c.txt and the delete button removes every ticked file. The
        // emptied folder then shows its empty layout in place of the list.
        click(R.id.btnSelected);
        tap(shown(), "c.txt");
        click(R.id.tvDelete);
        assertFalse(root("box/c.txt").exists());
        assertEquals(View.VISIBLE, shown().findViewById(R.id.emptyFolderLayout).getVisibility());
        assertEquals(View.GONE, shown().findViewById(R.id.folder_recylerview).getVisibility());
    }

    private int checked() {
        // Counts tick marks: the visible chevron ImageViews in the shown list, one for each ticked
        // row.
        int count = 0;
        for (ImageView check : views(shown(), ImageView.class)) {
            if (check.getId() == R.id.chevron && check.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void selectModeChecksAllNoneOneAndLeavingClears() throws Exception {
        write("s/a.txt", "a");
        write("s/b.txt", "b");
        open();
        tap(shown(), "s");
        click(R.id.btnSelected);
        // Select mode swaps the headers, and the normal header becomes INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectheader).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.header).getVisibility());
        // Select-all ticks both rows and changes its caption to 全不选; pressing it again unticks
        // them all.
        click(R.id.btnSelectAll);
        assertEquals("全不选", ((TextView) activity.findViewById(R.id.btnSelectAll)).getText().toString());
        assertEquals(2, checked());
        click(R.id.btnSelectAll);
        assertEquals(0, checked());
        tap(shown(), "b.txt");
        assertEquals(1, checked());
        // The select mode's return button restores the normal header and clears the ticks.
        click(R.id.btnSelectRet);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(0, checked());

        click(R.id.btnSelected);
        click(R.id.btnSelectAll);
        // In select mode, back leaves select mode instead of finishing, hides the delete button
        // and clears the ticks.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.tvDelete).getVisibility());
        assertEquals(0, checked());
    }

    @Test
    public void sortByNameOrTimeFilesFirst() throws Exception {
        // b.txt is older (1e12 ms) than a.txt (2e12 ms), so name order and time order differ. By
        // name 0dir would sort first, yet it is listed last because files come before folders.
        write("t/b.txt", "b").setLastModified(1000000000000L);
        write("t/a.txt", "a").setLastModified(2000000000000L);
        root("t/0dir").mkdirs();
        open();
        tap(shown(), "t");
        assertEquals(Arrays.asList("a.txt", "b.txt", "0dir"), listed());
        click(R.id.layoutSort);
        // Item 1 of the sort popup is time order, oldest first: b then a, with the folder still
        // last. Both the normal and the select header labels change.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        idle();
        assertEquals(Arrays.asList("b.txt", "a.txt", "0dir"), listed());
        assertEquals("时间排序", ((TextView) activity.findViewById(R.id.tvSort)).getText().toString());
        assertEquals("时间排序", ((TextView) activity.findViewById(R.id.tvSelectSort)).getText().toString());
        click(R.id.selectLayoutSort);
        // Item 0 from the select header's sort popup restores name order, and the normal label
        // follows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        idle();
        assertEquals(Arrays.asList("a.txt", "b.txt", "0dir"), listed());
        assertEquals("名称排序", ((TextView) activity.findViewById(R.id.tvSort)).getText().toString());
    }

    @Test
    public void tappingAFileViewsItThroughTheFileProvider() throws Exception {
        write("v/a.txt", "a");
        open();
        tap(shown(), "v");
        tap(shown(), "a.txt");
        // Tapping a file starts a VIEW intent. Its FileProvider content URI holds the authority,
        // the external root, the root folder's name and the relative path. The URI is decoded
        // before comparing because the non-ASCII folder name is percent-encoded in it. The MIME
        // type comes from .txt, and the read grant is set.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://net.eqccd.chain.fileprovider/external/"
                + new File(FilePath.ROOT_DIR).getName() + "/v/a.txt", Uri.decode(view.getData().toString()));
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
