/*
 * Keeps entries and the adapter's names in the same order, so a tapped list position finds its
 * File, and a null entry stands for "..". show is the only way to change folder: it clamps the
 * target to the data folder, rebuilds both lists and updates the path line.
 */
package ctrip.android.view.h5.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Browses the app's private data folder (where the webapp work and download folders are):
 * folders open on tap, files show their size. ".." goes up, not above the data folder.
 */
public class FileBrowser extends Activity {

    /**
     * The parent of getFilesDir(); the browser never shows anything above it.
     */
    private File rootDir;
    private File currentDir;
    private TextView pathText;
    private ArrayAdapter<String> adapter;
    /**
     * Indexed like the adapter's rows; null at index 0 marks the ".." row.
     */
    private final ArrayList<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootDir = getFilesDir().getParentFile();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathText = new TextView(this);
        pathText.setPadding(16, 16, 16, 16);
        root.addView(pathText);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file == null) {
                    // ".." asks for the parent of the current folder; show turns anything outside
                    // the root back into the root.
                    show(currentDir.getParentFile());
                } else if (file.isDirectory()) {
                    show(file);
                } else {
                    // A file is not opened; only its name and length in bytes are shown briefly.
                    Toast.makeText(FileBrowser.this, file.getName() + " " + file.length() + " bytes", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        show(rootDir);
    }

    private void show(File dir) {
        // Compares absolute path text: a null folder, or one whose path does not start with the
        // root path (such as the root's own parent), is replaced by the root.
        if (dir == null || !dir.getAbsolutePath().startsWith(rootDir.getAbsolutePath())) {
            dir = rootDir;
        }
        currentDir = dir;
        pathText.setText(dir.getAbsolutePath());
        entries.clear();
        ArrayList<String> names = new ArrayList<String>();
        // The root gets no ".." row, so the list never offers a way above it.
        if (!dir.equals(rootDir)) {
            entries.add(null);
            names.add("..");
        }
        // listFiles gives null for an unreadable folder; the list then shows only "..".
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders first, then names in case-insensitive order, e.g. "b/", then
                    // "A.txt", then "c.log".
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : files) {
                entries.add(f);
                names.add(f.isDirectory() ? f.getName() + "/" : f.getName() + "  (" + f.length() + ")");
            }
        }
        // The adapter is refilled in place, keeping the same list view.
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }
}
