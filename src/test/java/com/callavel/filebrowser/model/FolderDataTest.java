/*
 * Unit tests for FolderData, each run in a fresh temporary folder. file() writes every file with
 * its own relative path as its content, so copies can be checked by their bytes. The tests cover
 * type detection, recursive type filters, search order, changes to search hits, listing details
 * and the clipboard that paste uses. The clipboard lives in static fields, so it is reset after
 * each test.
 */
package com.callavel.filebrowser.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

public class FolderDataTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Static clipboard fields would otherwise carry a copy or cut from one test into the next.
     */
    @After
    public void clearClipboard() {
        FolderData.gOrgPathname = null;
        FolderData.gOperateType = -1;
    }

    /**
     * The file's content is its relative path, so a copied file shows which file it came from.
     */
    private File file(String path) throws IOException {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes());
        return file;
    }

    /**
     * Absolute path inside the temporary folder, without creating anything.
     */
    private String path(String path) {
        return new File(temp.getRoot(), path).getPath();
    }

    private static List<String> names(FolderData folder) {
        List<String> names = new ArrayList<>();
        for (FileInfoData data : folder.getFolderInfos()) {
            names.add(data.name);
        }
        return names;
    }

    @Test
    public void typeComesFromTheLastSuffixIgnoringCase() {
        assertEquals(FileInfoData.FileType_DOC, FolderData.getType("a.TXT"));
        assertEquals(FileInfoData.FileType_DOC, FolderData.getType("b.docx"));
        assertEquals(FileInfoData.FileType_MUSIC, FolderData.getType("c.Flac"));
        assertEquals(FileInfoData.FileType_MOVIE, FolderData.getType("d.3gp"));
        assertEquals(FileInfoData.FileType_ZIP, FolderData.getType("e.tar"));
        assertEquals(FileInfoData.FileType_PICTURE, FolderData.getType("f.JPEG"));
        assertEquals(FileInfoData.FileType_PDF, FolderData.getType("g.pdf"));
        // Only the last suffix counts, so h.tar.gz is judged by gz and comes out OTHER. A name
        // with no dot, or a lone dot, is also OTHER.
        assertEquals(FileInfoData.FileType_OTHER, FolderData.getType("h.tar.gz"));
        assertEquals(FileInfoData.FileType_OTHER, FolderData.getType("README"));
        assertEquals(FileInfoData.FileType_OTHER, FolderData.getType("."));
    }

    @Test
    public void typeFilterWalksTheTreeSkippingHiddenEntries() throws IOException {
        // The hidden folder and the hidden file must not show up, and subfolders themselves are
        // not listed, only the files inside them.
        file("a.jpg");
        file("sub/b.mp4");
        file("sub/c.txt");
        file(".hidden/d.jpg");
        file(".e.jpg");
        FolderData pictures = new FolderData(temp.getRoot().getPath(), FileInfoData.FileType_PICTURE);
        assertEquals(Arrays.asList("a.jpg"), names(pictures));
        // Files come from several folders and their order is not checked, so sets are compared.
        FolderData media = new FolderData(temp.getRoot().getPath(), FileInfoData.FileType_PICTURANDEMOVIE);
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.mp4")), new HashSet<>(names(media)));
        // Type 0 takes every visible file of any type.
        FolderData all = new FolderData(temp.getRoot().getPath(), 0);
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.mp4", "c.txt")), new HashSet<>(names(all)));
    }

    @Test
    public void searchMatchesTheFileNameOnlyAndSortsByPathOrTime() throws IOException {
        // Times in epoch milliseconds give a time order (RED.txt, my-red.doc, x.txt) that differs
        // from the path order.
        file("Red/x.txt").setLastModified(3000000000000L);
        file("b/RED.txt").setLastModified(1000000000000L);
        file("a/my-red.doc").setLastModified(2000000000000L);
        file(".hidden/red.txt");
        FolderData folder = new FolderData(temp.getRoot().getPath(), true);
        folder.searchFolderInfos("red", 0);
        // Order 0 sorts by full path, so a/my-red.doc comes before b/RED.txt. Red/x.txt is left
        // out because only its folder name contains "red", and the match ignores case.
        assertEquals(Arrays.asList("my-red.doc", "RED.txt"), names(folder));
        folder.searchFolderInfos("red", 1);
        // Order 1 sorts by modification time, oldest first: RED.txt at 1e12 ms comes before
        // my-red.doc at 2e12.
        assertEquals(Arrays.asList("RED.txt", "my-red.doc"), names(folder));
        folder.searchFolderInfos("", 0);
        // An empty query matches every visible file. Path order is case-sensitive, so "Red/" (R is
        // 82) sorts before "a/" (a is 97).
        assertEquals(Arrays.asList("x.txt", "my-red.doc", "RED.txt"), names(folder));
    }

    /**
     * tag is the index a hit had when the search recorded it. This finds where that hit sits now,
     * after earlier deletes have moved the others.
     */
    private static int indexOfTag(FolderData folder, int tag) {
        List<FileInfoData> infos = folder.getFolderInfos();
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).tag == tag) {
                return i;
            }
        }
        throw new AssertionError("no entry recorded at " + tag);
    }

    @Test
    public void searchDeletesAndRenamesDropOnlyTheirOwnRecordedPaths() throws IOException {
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
            file(name);
        }
        FolderData folder = new FolderData(temp.getRoot().getPath(), true);
        folder.searchFolderInfos("", 0);
        // Maps each tag to its name, so the survivors can be predicted whatever order the tags
        // were given in.
        String[] recorded = new String[4];
        for (FileInfoData data : folder.getFolderInfos()) {
            recorded[data.tag] = data.name;
        }
        assertTrue(folder.deleteFileByIndex(indexOfTag(folder, 0)));
        assertTrue(folder.deleteFileByIndex(indexOfTag(folder, 1)));
        folder.searchFolderInfos("", 0);
        // Sorted because the next search lists by path.
        List<String> left = new ArrayList<>(Arrays.asList(recorded[2], recorded[3]));
        Collections.sort(left);
        assertEquals(left, names(folder));

        // A new search restarts the tags, so 0 and 1 now mean the two survivors. One is renamed
        // and the other deleted, leaving only e.txt.
        assertTrue(folder.renameFileByIndex(indexOfTag(folder, 0), "e.txt"));
        assertTrue(folder.deleteFileByIndex(indexOfTag(folder, 1)));
        folder.searchFolderInfos("", 0);
        assertEquals(Arrays.asList("e.txt"), names(folder));
    }

    @Test
    public void aListedEntryHasItsOwnPathAndA24HourTime() throws IOException {
        // GregorianCalendar months start at 0, so 4 is May. The expected hour 15 shows the time
        // uses a 24-hour clock.
        file("late.txt").setLastModified(new GregorianCalendar(2020, 4, 6, 15, 4, 5).getTimeInMillis());
        FolderData folder = new FolderData(temp.getRoot().getPath(), false);
        folder.updateFolderInfos(0, true);
        // The only entry, at index 0, carries its own full path.
        assertEquals(path("late.txt"), folder.getPathNameOfIndex(0));
        assertEquals("2020-05-06 15:04:05", folder.getFileInfoOfIndex(0).strModDate);
    }

    @Test
    public void pasteRefusesTheSameFolderAndTheFoldersOwnSubfolder() throws IOException {
        file("A/inner/f.txt");
        file("AB/g.txt");
        FolderData root = new FolderData(temp.getRoot().getPath(), false);
        root.setOrgPathName(path("A"), 1);
        // Pasting A back into the folder that holds it is refused: the status is false and
        // pasteFile returns 0.
        assertFalse(root.getPasteStatus());
        assertEquals(0, root.pasteFile());
        FolderData inner = new FolderData(path("A/inner"), false);
        assertFalse(inner.getPasteStatus());
        // Pasting A into its own subfolder A/inner returns 1 and leaves f.txt where it was.
        assertEquals(1, inner.pasteFile());
        assertTrue(new File(path("A/inner/f.txt")).isFile());

        // AB begins with the text "A" but is not inside A, so the check must compare whole path
        // parts, not string prefixes.
        FolderData sibling = new FolderData(path("AB"), false);
        assertTrue(sibling.getPasteStatus());
        assertEquals(0, sibling.pasteFile());
        assertTrue(new File(path("AB/A/inner/f.txt")).isFile());
        // A successful paste empties the clipboard.
        assertFalse(sibling.getPasteStatus());
    }

    @Test
    public void aFailedMoveKeepsTheClipboardForAnotherTry() throws IOException {
        file("gone.txt");
        // file("dst/x") only serves to create dst, and its parent becomes the paste target.
        FolderData target = new FolderData(file("dst/x").getParent(), false);
        target.setOrgPathName(path("gone.txt"), 1);
        // The source vanishes after it was put on the clipboard. pasteFile then returns -1 and the
        // clipboard stays set for another try.
        new File(path("gone.txt")).delete();
        assertEquals(-1, target.pasteFile());
        assertTrue(target.getPasteStatus());
    }

    @Test
    public void copyTakesQuotesInNamesAndWholeFolders() throws IOException {
        file("it's/a.txt");
        FolderData folder = new FolderData(temp.getRoot().getPath(), false);
        // The name holds a quote and the source is a whole folder, and both must copy.
        assertTrue(folder.copyFile("it's", "copy of it's"));
        // The copy keeps the original bytes, which still name the original relative path.
        assertEquals("it's/a.txt", new String(Files.readAllBytes(new File(path("copy of it's/a.txt")).toPath())));
        // Deleting removes the folder together with its contents.
        assertTrue(folder.deleteFile("it's"));
        assertFalse(new File(path("it's")).exists());
    }

    @Test
    public void aFailedRenameLeavesTheEntryAsItWas() throws IOException {
        file("a.txt");
        FolderData folder = new FolderData(temp.getRoot().getPath(), false);
        folder.updateFolderInfos(0, true);
        // The folder "missing" does not exist, so the rename fails, and both the listed name and
        // the file stay as they were.
        assertFalse(folder.renameFileByIndex(0, "missing/b.txt"));
        assertEquals("a.txt", folder.getFileInfoOfIndex(0).name);
        assertTrue(new File(path("a.txt")).isFile());
        // A directory cannot be made where a file of that name already exists.
        assertFalse(folder.createDirectoryAtPath("a.txt"));
    }
}
