/*
 * Lets the user browse device storage and pick one file, then returns that file's full path to the
 * caller. The activity reads three values from its intent: a target class name, a colon-separated
 * extension filter and a start folder. It then hands all navigation to the inner adapter, which
 * holds the current path and rebuilds its row list after every move. When currentPath is null the
 * adapter shows a storage picker made of the default root and any extra volumes; otherwise it
 * lists one folder. A click on a file row ends the activity, and the chosen path goes back under
 * the "path" extra.
 */
package com.fennero.common.customdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SelFileActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    ListView listView;
    TextView pathView;
    FileAdapter adapter;
    /**
     * Class named by the "result_class_name" extra. When it is null, neither cancel nor a pick
     * sets a result intent, and the activity just finishes.
     */
    String resultClassName = null;

    @Override
    public void afterTextChanged(Editable s) {
        if (adapter != null) {
            pathView.setText(adapter.currentPath);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        // Cancel sets RESULT_CANCELED with an intent aimed at the named class. If that class
        // cannot be loaded, the error is only logged and the activity still closes.
        if (v.getId() == ViewIds.cancelButton) {
            try {
                if (resultClassName != null) {
                    Class cls = Class.forName(resultClassName);
                    Intent intent = new Intent(this, cls);
                    setResult(RESULT_CANCELED, intent);
                }
            } catch (Exception e) {
                Log.d("CustomDialog", e.toString());
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.selFileActivity);
        Intent intent = getIntent();
        resultClassName = null;
        resultClassName = intent.getStringExtra("result_class_name");
        // The filter is a colon-separated list of extensions without dots, and empty pieces are
        // dropped. For example "png::jpg" gives [png, jpg], while ":" splits to nothing and leaves
        // the adapter unfiltered.
        String filterStr = intent.getStringExtra("file_ext_filter");
        List<String> extArray = null;
        if (filterStr != null) {
            String[] extStr = filterStr.split(":");
            if (extStr.length > 0) {
                extArray = new ArrayList<String>();
                for (int i = 0; i < extStr.length; ++i) {
                    if (extStr[i] != null && extStr[i].length() > 0) {
                        extArray.add(extStr[i]);
                    }
                }
            }
        }
        listView = findViewById(ViewIds.fileList);
        pathView = findViewById(ViewIds.pathText);
        pathView.requestFocus();
        findViewById(ViewIds.cancelButton).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The adapter constructor already scans volumes and fills the list. Setting the filter
        // next triggers a second reload that applies it.
        adapter = new FileAdapter(this);
        if (extArray != null && extArray.size() > 0) {
            adapter.setExtensionFilter(extArray);
        }
        listView.setAdapter(adapter);
        // currentPath can still be null here when extra volumes were found, which means the
        // storage picker is shown first.
        pathView.setText(adapter.currentPath);
        // The start folder is used only if it exists and is a directory. Otherwise the adapter
        // keeps its own starting point and the label keeps the text set above.
        String path = intent.getStringExtra("init_file_folder");
        if (path != null && adapter.navigateTo(path)) {
            pathView.setText(path);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label is refreshed before checking the outcome, so it shows the new folder after a
        // move or the file's full path after a pick.
        boolean finished = adapter.onEntryClicked(position);
        pathView.setText(adapter.currentPath);
        // Only a file row returns true. By then the adapter has appended the file name to
        // currentPath, and that value is sent back as the "path" extra.
        if (finished) {
            try {
                if (resultClassName != null) {
                    Class cls = Class.forName(resultClassName);
                    Intent intent = new Intent(this, cls);
                    intent.putExtra("path", adapter.currentPath);
                    setResult(RESULT_OK, intent);
                }
            } catch (Exception e) {
                Log.d("CustomDialog", e.toString());
            }
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Entry types: 0 default root, 1 extra volume, 2 folder, 3 file, 4 parent folder ("..")
    class FileAdapter extends BaseAdapter {
        /**
         * Extra volumes as (path, display name) pairs. Their order must match the type-1 rows
         * built in reloadEntries, because a click on picker row p selects volume p - 1.
         */
        List<Pair<String, String>> volumes = new ArrayList<Pair<String, String>>();
        /**
         * Visible rows as (name, entry type) pairs, rebuilt by every reloadEntries call and read
         * directly by getView.
         */
        List<Pair<String, Integer>> entries = new ArrayList<Pair<String, Integer>>();
        /**
         * Folder being listed, or null while the storage picker is shown. After a file click it
         * holds that file's full path.
         */
        String currentPath;
        /**
         * Main storage root. When the list is at this root and there are no extra volumes, no ".."
         * row is offered.
         */
        String defaultRoot;
        LayoutInflater inflater;
        Context context;
        List<String> extensionFilter;

        /**
         * Finds storage volumes through reflective StorageManager calls. The first non-removable
         * volume with blocks becomes defaultRoot, and usable others are collected into volumes.
         */
        FileAdapter(Context context) {
            super();
            int sdk = Build.VERSION.SDK_INT;
            this.context = context;
            inflater = LayoutInflater.from(context);
            try {
                this.context = context;
                inflater = LayoutInflater.from(context);
                StorageManager sm = (StorageManager) context.getSystemService(STORAGE_SERVICE);
                // From API 24 each volume's path comes from a reflected getPath call. Any volume
                // whose StatFs reports zero blocks is skipped.
                if (sdk >= Build.VERSION_CODES.N) {
                    Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
                    StorageVolume[] arr = (StorageVolume[]) getVolumeList.invoke(sm);
                    Method getPath = StorageVolume.class.getMethod("getPath");
                    for (int i = 0; i < arr.length; i++) {
                        StorageVolume sv = arr[i];
                        String path = (String)getPath.invoke(sv);
                        if (new StatFs(path).getBlockCount() > 0) {
                            // A removable volume is kept only if its folder exists and is
                            // readable. It is labelled with the system's description of that
                            // volume.
                            if (sdk >= Build.VERSION_CODES.N && sv.isRemovable()) {
                                File file = new File(path);
                                if (file.exists() && file.canRead()) {
                                    String name = sv.getDescription(context);
                                    volumes.add(new Pair<>(path, name));
                                }
                            } else {
                                // The first non-removable volume becomes the default root, and
                                // later readable ones are listed under the label "Other".
                                if (defaultRoot == null) {
                                    defaultRoot = path;
                                } else {
                                    try {
                                        File file = new File(path);
                                        if (file.exists() && file.canRead()) {
                                            String name = "Other";
                                            volumes.add(new Pair<>(path, name));
                                        }
                                    } catch (Throwable t) {
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Below API 24 only paths are available. The first path with blocks becomes
                    // the default root, and every later one is labelled "Other" without a
                    // readability check.
                    Method getVolumePaths =
                            StorageManager.class.getMethod("getVolumePaths");
                    String[] paths = (String[])getVolumePaths.invoke(sm);
                    for (String path : paths) {
                        if (new StatFs(path).getBlockCount() > 0) {
                            if (defaultRoot == null) {
                                defaultRoot = path;
                            } else {
                                String name = "Other";
                                volumes.add(new Pair<>(path, name));
                            }
                        }
                    }
                }
                // Falls back to the primary external storage directory when no volume qualified.
                if (defaultRoot == null) {
                    defaultRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                // With no extra volumes the picker would offer only the default root, so the
                // adapter opens that folder directly. Otherwise currentPath stays null and the
                // picker appears first.
                if (volumes.size() == 0) {
                    currentPath = defaultRoot;
                }
            } catch (Exception e) {
                // Any reflection or StatFs exception lands here. The default root is reset to
                // primary external storage, and one extra volume is looked up from environment
                // variables.
                defaultRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                String path = System.getenv("SECONDARY_STORAGE");
                if (path == null || path.length() == 0) {
                    path = System.getenv("EXTERNAL_SDCARD_STORAGE");
                }
                if (path != null) {
                    // The variable may hold several paths joined by colons, and only the first is
                    // kept. For example "/mnt/a:/mnt/b" becomes "/mnt/a".
                    if (path.contains(":")) {
                        path = path.substring(0, path.indexOf(":"));
                    }
                    File file = new File(path);
                    if (file.exists() && file.canRead()) {
                        currentPath = null;
                        // A null name makes reloadEntries show the generic external storage label
                        // for this volume.
                        String name = null;
                        volumes.add(new Pair<>(path, name));
                    }
                }
                if (volumes.size() == 0) {
                    currentPath = defaultRoot;
                }
            }
            reloadEntries();
        }

        /**
         * Appends one folder name to currentPath. The name comes from a type-2 row of the listed
         * folder, so the new path is a direct child of it.
         */
        void enterFolder(String name) {
            currentPath += "/";
            currentPath += name;
            reloadEntries();
        }

        /**
         * Moves one level up, except at the default root, any volume root or a path with no
         * parent. From those it returns to the storage picker by setting currentPath to null, so
         * this method never climbs above a storage root.
         */
        void goUp() {
            // Already in the picker, there is nothing above it.
            if (currentPath == null) {
                return;
            }
            boolean bFolderPicker = false;
            if (currentPath.equals(defaultRoot)) {
                bFolderPicker = true;
            }
            for (Pair<String, String> volume : volumes) {
                if (currentPath.equals(volume.first)) {
                    bFolderPicker = true;
                }
            }
            if (new File(currentPath).getParent() == null) {
                bFolderPicker = true;
            }
            if (bFolderPicker) {
                currentPath = null;
                reloadEntries();
                return;
            }
            // getParentFile cannot be null here, because the no-parent case already returned
            // above.
            File file = new File(currentPath);
            File parent = file.getParentFile();
            currentPath = parent.getAbsolutePath();
            reloadEntries();
        }

        /**
         * Applies a click on a row. Returns true only when a file was chosen, and false for any
         * navigation or an out-of-range position.
         */
        boolean onEntryClicked(int position) {
            if (position >= 0 && position < entries.size()) {
                if (entries.get(position).second == 0) {
                    currentPath = defaultRoot;
                    reloadEntries();
                } else if (entries.get(position).second == 1) {
                    // Picker rows are the root at 0 followed by the volumes in order, so position
                    // p selects volume p - 1. With two volumes, positions 1 and 2 map to indices 0
                    // and 1.
                    if (volumes.size() == 0 || position > volumes.size()) {
                        Toast.makeText(context, StringIds.volumeUnavailable, Toast.LENGTH_SHORT).show();
                    } else {
                        currentPath = volumes.get(position - 1).first;
                        reloadEntries();
                    }
                } else if (entries.get(position).second == 4) {
                    goUp();
                } else if (entries.get(position).second == 2) {
                    enterFolder(entries.get(position).first);
                } else {
                    // On a file row, currentPath becomes the file's full path without a reload, so
                    // the list still shows the folder while the activity finishes.
                    currentPath += "/";
                    currentPath += entries.get(position).first;
                    return true;
                }
            }
            return false;
        }

        /**
         * Jumps straight to an existing directory. A missing path or a plain file leaves the state
         * unchanged and returns false.
         */
        public boolean navigateTo(String path) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                currentPath = path;
                reloadEntries();
                return true;
            }
            return false;
        }

        public void setExtensionFilter(List<String> extensionFilter) {
            this.extensionFilter = extensionFilter;
            reloadEntries();
        }

        /**
         * Rebuilds the rows for the current mode and notifies the list. It must run after every
         * change to currentPath or the filter, since getView reads only entries.
         */
        void reloadEntries() {
            entries.clear();
            // Picker mode lists the root at position 0 and then each volume in list order. These
            // rows are not sorted, so positions keep matching volume indices.
            if (currentPath == null) {
                entries.add(new Pair<String, Integer>(context.getResources().getString(StringIds.rootStorage), 0));
                for (Pair<String, String> volume : volumes) {
                    String str = volume.second;
                    if (str == null || str.length() == 0) {
                        str = context.getResources().getString(StringIds.externalStorage);
                    }
                    entries.add(new Pair<String, Integer>(str, 1));
                }
            } else {
                File[] files = new File(currentPath).listFiles();
                // A missing or unreadable folder gives null here, which leaves the list empty with
                // no ".." row.
                if (files != null) {
                    // ".." is left out only at the default root when there are no extra volumes,
                    // because the picker would hold nothing else to go back to.
                    if (!currentPath.equals(defaultRoot) || volumes.size() > 0) {
                        entries.add(new Pair<String, Integer>("..", 4));
                    }
                    outer:
                    for (File file : files) {
                        // Folders are always listed, whatever the filter, so the user can still
                        // walk into them.
                        if (file.isDirectory()) {
                            entries.add(new Pair<String, Integer>(file.getName(), 2));
                        } else {
                            // A file passes if its name ends with a dot plus any filter entry,
                            // compared case-sensitively. With filter [png], "a.png" is kept but
                            // "a.PNG" and "apng" are not. The labelled continue stops at the first
                            // match, so each file is added once.
                            if (extensionFilter != null) {
                                String fileName = file.getName();
                                StringBuffer extNameBuf = new StringBuffer();
                                for (String extName : extensionFilter) {
                                    extNameBuf.setLength(0);
                                    extNameBuf.append('.');
                                    extNameBuf.append(extName);
                                    if (fileName.endsWith(extNameBuf.toString())) {
                                        entries.add(new Pair<String, Integer>(file.getName(), 3));
                                        continue outer;
                                    }
                                }
                            } else {
                                entries.add(new Pair<String, Integer>(file.getName(), 3));
                            }
                        }
                    }
                }
                // Sorting puts ".." first and orders all other names with the default-locale
                // collator, with folders and files mixed together.
                Collections.sort(entries, new FileComparator());
            }
            notifyDataSetChanged();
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

        /**
         * Orders rows for display: ".." comes before everything, then names follow locale-aware
         * order. A null name compares equal to anything.
         */
        private class FileComparator implements Comparator<Pair<String, Integer>> {
            public int compare(Pair<String, Integer> arg0, Pair<String, Integer> arg1) {
                if (arg0.first == null || arg1.first == null) {
                    return 0;
                }
                Collator instance = Collator.getInstance(Locale.getDefault());
                if (arg0.first.equals("..")) {
                    return -1;
                } else if (arg1.first.equals("..")) {
                    return 1;
                } else {
                    return instance.compare(arg0.first, arg1.first);
                }
            }
        }

        /**
         * Reuses recycled rows through the ViewHolder tag and picks each icon by entry type. File
         * rows named .png, .jpg, .jpeg or .gif get the image icon, checked in lower case only.
         * Root and volume rows get their own icons, and folders and ".." share the folder icon.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView =
                        inflater.inflate(LayoutIds.fileListItem, null);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(ViewIds.itemName);
                holder.icon = convertView.findViewById(ViewIds.itemIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0 && position < entries.size()) {
                Pair<String, Integer> data = entries.get(position);
                holder.label.setText(data.first);
                if (data.second == 3) {
                    if (data.first.endsWith(".png") || data.first.endsWith(".jpg") || data.first.endsWith(".jpeg") || data.first.endsWith(".gif")) {
                        holder.icon.setImageResource(DrawableIds.imageFileIcon);
                    } else {
                        holder.icon.setImageResource(DrawableIds.fileIcon);
                    }
                } else if (data.second == 0) {
                    holder.icon.setImageResource(DrawableIds.rootIcon);
                } else if (data.second == 1) {
                    holder.icon.setImageResource(DrawableIds.volumeIcon);
                } else {
                    holder.icon.setImageResource(DrawableIds.folderIcon);
                }
            }
            return convertView;
        }

        /**
         * Caches a row's label and icon views so getView avoids repeated findViewById lookups on
         * recycled rows.
         */
        final class ViewHolder {
            TextView label;
            ImageView icon;
        }
    }
}
