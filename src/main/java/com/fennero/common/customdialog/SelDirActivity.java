/*
 * Lets the user browse subdirectories, starting at external storage, and returns either the chosen
 * folder or a folder plus a typed file name through setResult. The launching Intent supplies
 * "default_name", "default_folder" and "result_class_name"; with no default name the activity runs
 * in folder mode and hides the name field. DirectoryAdapter holds the current path and its sorted
 * entries; list clicks move through directories, and the path label is refreshed after each move.
 */
package com.fennero.common.customdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SelDirActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Names the class the result Intent is aimed at; when it is null, OK and Cancel finish without
     * calling setResult, so the caller receives the platform default RESULT_CANCELED.
     */
    String resultClassName;
    boolean folderMode = false;

    ListView listView;
    TextView pathView;
    EditText nameEdit;

    DirectoryAdapter directoryAdapter;

    /**
     * Returns true when the path already exists or mkdirs manages to create it along with any
     * missing parents.
     */
    public boolean ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to the name resets the label to the current directory; the null check matters
        // because the listener is registered before the adapter exists.
        if (directoryAdapter != null)
            pathView.setText(directoryAdapter.currentPath);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ViewIds.okButton) {
            if (folderMode) {
                if (resultClassName == null) {
                    // do nothing
                } else {
                    try {
                        Class<?> selectedClass = Class.forName(resultClassName);
                        Intent intent = new Intent(this, selectedClass);
                        intent.putExtra("path", directoryAdapter.currentPath);
                        setResult(RESULT_OK, intent);
                    } catch (Exception ex) {
                        // If the class lookup fails, the error is only logged and the activity
                        // still finishes without a result.
                        Log.d("CustomDialog", ex.toString());
                    }
                }
            } else {
                if (nameEdit == null) {
                    // do nothing
                } else if (nameEdit.getText() == null || nameEdit.getText().length() == 0 || nameEdit.getText().toString().startsWith(".")) {
                    Toast.makeText(this, StringIds.invalidFileName, Toast.LENGTH_SHORT).show();
                    return;
                } else if (resultClassName == null) {
                    // do nothing
                } else {
                    try {
                        Class<?> selectedClass = Class.forName(resultClassName);
                        Intent intent = new Intent(this, selectedClass);
                        // Adds the separator before the name, so "/sdcard/Docs" and "a.txt" give
                        // "/sdcard/Docs/a.txt"; note that this also changes currentPath itself.
                        if (!directoryAdapter.currentPath.endsWith("/")) {
                            directoryAdapter.currentPath += "/";
                        }
                        intent.putExtra("path", directoryAdapter.currentPath + nameEdit.getText());
                        setResult(RESULT_OK, intent);
                    } catch (Exception ex) {
                        Log.d("CustomDialog", ex.toString());
                    }
                }
            }
        } else if (v.getId() == ViewIds.cancelButton) {
            try {
                if (resultClassName == null) {
                    // do nothing
                } else {
                    Class<?> selectedClass = Class.forName(resultClassName);
                    Intent intent = new Intent(this, selectedClass);
                    setResult(RESULT_CANCELED, intent);
                }
            } catch (Exception ex) {
                Log.d("CustomDialog", ex.toString());
            }
        } else
            return;


        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        folderMode = false;


        setContentView(LayoutIds.selDirActivity);

        Intent intent = getIntent();
        String default_name = getIntent().getStringExtra("default_name");
        String default_folder = getIntent().getStringExtra("default_folder");

        // An absent or empty default name switches the activity to folder mode.
        if (default_name == null || default_name.length() == 0)
            folderMode = true;

        resultClassName = null;
        resultClassName = intent.getStringExtra("result_class_name");

        listView = findViewById(ViewIds.dirList);

        pathView = findViewById(ViewIds.currentPath);// 路徑
        pathView.requestFocus();

        nameEdit = findViewById(ViewIds.fileNameEdit);

        if (!folderMode) {
            // The listener is attached before setText, so the initial text already fires
            // afterTextChanged while directoryAdapter is still null.
            nameEdit.addTextChangedListener(this);
            nameEdit.setText(default_name);
            nameEdit.clearFocus();
        } else
            nameEdit.setVisibility(View.GONE);

        findViewById(ViewIds.okButton).setOnClickListener(this);// ok
        findViewById(ViewIds.cancelButton).setOnClickListener(this);// cancel
        listView.setOnItemClickListener(this);
        directoryAdapter = new DirectoryAdapter(this);
        listView.setAdapter(directoryAdapter);

        // The default folder is created if it is missing; if it cannot be created, browsing starts
        // at the root instead.
        if (default_folder != null && ensureDirectory(default_folder))
            directoryAdapter.setCurrentPath(default_folder);

        pathView.setText(directoryAdapter.currentPath);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        directoryAdapter.onEntryClicked(position);
        pathView.setText(directoryAdapter.currentPath);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    class DirectoryAdapter extends BaseAdapter {

        LayoutInflater inflater;
        /**
         * Replaced by the external storage path when one is available; "/" is kept only when that
         * path is empty.
         */
        String rootPath = "/";
        String currentPath;
        List<String> entries = new ArrayList<String>();

        DirectoryAdapter(Context context) {

            inflater = LayoutInflater.from(context);
            String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

            if (storagePath != null && !storagePath.equals(""))
                rootPath = storagePath;

            currentPath = rootPath;
            reloadEntries();
        }

        /**
         * For example, "/sdcard" plus "DCIM" becomes "/sdcard/DCIM"; the entries are reloaded and
         * the list is notified.
         */
        void enterDirectory(String subDir) {

            if (!currentPath.endsWith("/")) {
                currentPath += "/";
            }

            currentPath += subDir;
            reloadEntries();
            notifyDataSetChanged();

        }

        void goToParent() {

            // getParentFile is not null-checked here; reloadEntries adds ".." only when a parent
            // exists, and ".." is the only route into this method.
            File dir = new File(currentPath);
            File parentDir = dir.getParentFile();
            currentPath = parentDir.getAbsolutePath();
            reloadEntries();
            notifyDataSetChanged();

        }

        void onEntryClicked(int position) {

            // ".." can only ever appear at index 0, so any other position names a real
            // subdirectory.
            if (position == 0 && entries.get(0).equals("..")) {
                goToParent();
            } else {
                try {
                    enterDirectory(entries.get(position));
                } catch (Throwable e) {
                }
            }

        }

        /**
         * Unlike enterDirectory, this does not notify the list of the change.
         */
        public void setCurrentPath(String newPath) {
            currentPath = newPath;
            reloadEntries();
        }

        void reloadEntries() {

            // listFiles returns null when the path is not a directory or cannot be read, and both
            // cases end up as an empty listing.
            File[] files = new File(currentPath).listFiles();

            if (files == null || files.length <= 0) {
                entries.clear();
                // ".." is offered only below the root and only when a parent exists, which keeps
                // goToParent from running at the top.
                if (!currentPath.equals(rootPath) && new File(currentPath).getParent() != null)
                    entries.add("..");
                return;
            }

            entries.clear();

            // Only directories are listed; files never show up in the entries.
            for (File file : files)
                if (file.isDirectory())
                    entries.add(file.getName());

            Collections.sort(entries, new CollatorComparator());

            // ".." is inserted after the sort so that it always stays first, for example ["..",
            // "A", "b"].
            if (!currentPath.equals(rootPath) && new File(currentPath).getParent() != null)
                entries.add(0, "..");

        }

        @Override
        public int getCount() {

            return entries.size();

        }

        @Override
        public Object getItem(int position) {

            return entries.get(position);

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;

            // The TextView is cached in the row's tag so that recycled rows skip findViewById.
            if (convertView == null) {

                convertView = inflater.inflate(LayoutIds.dirListItem, null);
                textView = convertView.findViewById(ViewIds.dirName);
                convertView.setTag(textView);

            } else {

                textView = (TextView) convertView.getTag();

            }

            // The bounds check guards against a position beyond the current entries.
            if (textView != null && position >= 0 && entries.size() > position)
                textView.setText(entries.get(position));

            return convertView;

        }

        private class CollatorComparator implements Comparator<String> {

            @Override
            public int compare(String object1, String object2) {

                // A null on either side compares as equal instead of throwing.
                if (object1 == null || object2 == null)
                    return 0;

                // Names are sorted by the default locale's collation rules, with plain compareTo
                // used only if no collator is returned.
                Collator collator = Collator.getInstance(Locale.getDefault());

                if (collator != null)
                    return collator.compare(object1, object2);
                else
                    return object1.compareTo(object2);

            }

        }

    }

}
