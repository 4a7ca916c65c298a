/*
 * Drives the folder picker (SelDirActivity) and the file picker (SelFileActivity) under
 * Robolectric against a small tree of folders and files created in external storage before each
 * test. Each test starts a picker with string extras built by pickerIntent, reads the shown
 * entries back with listed, and navigates with clickEntry and click. It then checks the finished
 * activity's result code and its "path" extra. Every click idles the main looper, so work posted
 * by the picker is done before the next assertion.
 */
package com.fennero.common.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennero.common.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * External storage directory; expected paths are built from it instead of being hard-coded.
     */
    File root;

    @Before
    public void setUp() throws IOException {
        root = Environment.getExternalStorageDirectory();
        // The uppercase "C" lets listings check ordering of mixed-case names: tests expect a, b,
        // C, so sorting ignores case. mkdirs returns false for an existing folder, so a leftover
        // folder fails setUp.
        for (String folder : new String[]{"docs/b", "docs/a/inner", "docs/C", "pics/sub"}) {
            assertTrue(new File(root, folder).mkdirs());
        }
        // createNewFile also returns false if the file exists. Files sit beside folders so
        // listings mix both, and c.txt is a non-image inside pics.
        for (String file : new String[]{"docs/notes.txt", "pics/a.png", "pics/b.jpg", "pics/c.txt"}) {
            assertTrue(new File(root, file).createNewFile());
        }
    }

    /**
     * Extras are taken as alternating key and value, so ("default_name", "out.png") adds one
     * string extra; the array must have an even length or extras[i + 1] runs past its end. The
     * result class extra is always AppActivity.
     */
    static Intent pickerIntent(Class<? extends Activity> picker, String... extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.fennero.common", picker.getName());
        intent.putExtra("result_class_name", AppActivity.class.getName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Adapter items are either plain Strings or Pairs whose first element is the shown name. Names
     * keep adapter order, so comparing with List.of also checks sorting.
     */
    static List<String> listed(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof String ? (String) item : ((Pair<?, ?>) item).first.toString());
        }
        return names;
    }

    /**
     * The position is found by shown name, so the name must be one listed at the time of the
     * click.
     */
    static void clickEntry(ListView list, String name) {
        list.performItemClick(null, listed(list).indexOf(name), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the activity finished with RESULT_OK before reading "path", so a canceled or
     * still-open picker fails here.
     */
    static String resultPath(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("path");
    }

    SelDirActivity startSelDir(String... extras) {
        return Robolectric.buildActivity(SelDirActivity.class, pickerIntent(SelDirActivity.class, extras)).setup().get();
    }

    @Test
    public void selDirReturnsTheFolderMovedTo() {
        SelDirActivity picker = startSelDir("default_folder", new File(root, "docs").getPath());
        ListView list = picker.findViewById(ViewIds.dirList);
        // The folder picker lists only folders, so notes.txt is absent and ".." comes first.
        assertEquals(List.of("..", "a", "b", "C"), listed(list));
        clickEntry(list, "a");
        assertEquals(List.of("..", "inner"), listed(list));
        click(picker, ViewIds.okButton);
        assertEquals(new File(root, "docs/a").getPath(), resultPath(picker));
    }

    @Test
    public void selDirListsSortedFoldersWithParentBelowTheRoot() {
        SelDirActivity picker = startSelDir();
        ListView list = picker.findViewById(ViewIds.dirList);
        // At the storage root no ".." entry is offered.
        assertEquals(List.of("docs", "pics"), listed(list));
        clickEntry(list, "docs");
        assertEquals(List.of("..", "a", "b", "C"), listed(list));
        clickEntry(list, "..");
        assertEquals(List.of("docs", "pics"), listed(list));
        // After going up, the path label shows the storage root again.
        assertEquals(root.getPath(), ((TextView) picker.findViewById(ViewIds.currentPath)).getText().toString());
    }

    @Test
    public void selDirGoesUpOutsideStorageAsFarAsTheFilesystemRoot() throws IOException {
        // Starting in a temp folder outside storage, ".." keeps appearing until "/", where the
        // loop stops.
        SelDirActivity picker = startSelDir("default_folder", Files.createTempDirectory("outside").toString());
        ListView list = picker.findViewById(ViewIds.dirList);
        while (listed(list).contains("..")) {
            clickEntry(list, "..");
        }
        assertEquals("/", picker.directoryAdapter.currentPath);
    }

    @Test
    public void selDirCreatesAMissingDefaultFolderAndReturnsItWithTheName() {
        File missing = new File(root, "new/folder");
        // A missing default folder is created when the picker starts. OK joins it with
        // default_name using "/".
        SelDirActivity picker = startSelDir("default_folder", missing.getPath(), "default_name", "out.png");
        assertTrue(missing.isDirectory());
        assertEquals(List.of(".."), listed(picker.findViewById(ViewIds.dirList)));
        click(picker, ViewIds.okButton);
        assertEquals(missing.getPath() + "/out.png", resultPath(picker));
    }

    @Test
    public void selDirRefusesAnEmptyOrHiddenName() {
        SelDirActivity picker = startSelDir("default_name", ".hidden");
        click(picker, ViewIds.okButton);
        assertEquals("Invalid file name", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Cleared so the second assertion sees a toast from the empty-name click, not the one left
        // over from ".hidden".
        ShadowToast.reset();
        picker.nameEdit.setText("");
        click(picker, ViewIds.okButton);
        assertEquals("Invalid file name", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void selDirCancelReturnsCanceled() {
        SelDirActivity picker = startSelDir();
        click(picker, ViewIds.cancelButton);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    SelFileActivity startSelFile(String... extras) {
        return Robolectric.buildActivity(SelFileActivity.class, pickerIntent(SelFileActivity.class, extras)).setup().get();
    }

    @Test
    public void selFileReturnsTheFileClicked() {
        // The filter lists extensions separated by ":". c.txt is hidden while folder sub stays,
        // and files and folders are sorted together by name.
        SelFileActivity picker = startSelFile("file_ext_filter", "png:jpg", "init_file_folder", new File(root, "pics").getPath());
        ListView list = picker.findViewById(ViewIds.fileList);
        assertEquals(List.of("..", "a.png", "b.jpg", "sub"), listed(list));
        clickEntry(list, "sub");
        assertEquals(List.of(".."), listed(list));
        clickEntry(list, "..");
        clickEntry(list, "b.jpg");
        // Clicking a file finishes the picker with its path at once, without OK.
        assertEquals(new File(root, "pics/b.jpg").getPath(), resultPath(picker));
    }

    @Test
    public void selFileShowsIconsByKindAndGoesUpToTheRoot() {
        SelFileActivity picker = startSelFile("init_file_folder", new File(root, "docs").getPath());
        ListView list = picker.findViewById(ViewIds.fileList);
        assertEquals(List.of("..", "a", "b", "C", "notes.txt"), listed(list));
        // The ".." row uses the folder icon too.
        assertEquals(DrawableIds.folderIcon, icon(list, 0));
        assertEquals(DrawableIds.folderIcon, icon(list, 1));
        assertEquals(DrawableIds.fileIcon, icon(list, 4));
        clickEntry(list, "..");
        assertEquals(List.of("docs", "pics"), listed(list));
        clickEntry(list, "pics");
        assertEquals(List.of("..", "a.png", "b.jpg", "c.txt", "sub"), listed(list));
        // With no filter every file is listed; a.png gets the image icon and c.txt the plain file
        // icon.
        assertEquals(DrawableIds.imageFileIcon, icon(list, 1));
        assertEquals(DrawableIds.fileIcon, icon(list, 3));
    }

    @Test
    public void selFileGoesUpFromTheFilesystemRootToTheStorageList() throws IOException {
        SelFileActivity picker = startSelFile("init_file_folder", Files.createTempDirectory("outside").toString());
        ListView list = picker.findViewById(ViewIds.fileList);
        while (listed(list).contains("..")) {
            clickEntry(list, "..");
        }
        // Above "/" the file picker shows a storage list whose entry opens the external storage
        // root.
        assertEquals(List.of("Internal storage"), listed(list));
        clickEntry(list, "Internal storage");
        assertEquals(List.of("docs", "pics"), listed(list));
    }

    /**
     * Builds a fresh row view for the position and returns the resource id its drawable was
     * created from.
     */
    static int icon(ListView list, int position) {
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(ViewIds.itemIcon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selFileCancelReturnsCanceled() {
        SelFileActivity picker = startSelFile();
        click(picker, ViewIds.cancelButton);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // A result intent is still set on cancel, but it carries no path.
        assertNull(shadowOf(picker).getResultIntent().getStringExtra("path"));
    }
}
