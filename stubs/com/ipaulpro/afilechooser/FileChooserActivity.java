/* Stand-in for the aFileChooser library (not served): a list of folders and files from external storage down; a tap on
 * a file returns RESULT_OK with its file:// Uri, back goes up a folder or cancels at the top. */
package com.ipaulpro.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses folders as a list. show() fills the files list and the adapter together, so a row's
 * position is also its index in files. Folders come before files, and names sort ignoring case.
 * Below the external storage root, a ".." row for the parent comes first. The folder on screen
 * survives recreation as the saved "dir" path string.
 */
public class FileChooserActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String STATE_DIR = "dir";
    private final File root = Environment.getExternalStorageDirectory();
    /** The rows' files; the ".." row holds the parent folder. */
    private final List<File> files = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private File dir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        String saved = savedInstanceState != null ? savedInstanceState.getString(STATE_DIR) : null;
        show(saved != null ? new File(saved) : root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DIR, dir.getPath());
    }

    private void show(File folder) {
        dir = folder;
        setTitle(folder.getPath());
        files.clear();
        File[] found = folder.listFiles();
        if (found != null) {
            for (File f : found) if (!f.isHidden()) files.add(f);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<String> names = new ArrayList<String>();
        if (!folder.equals(root)) {
            files.add(0, folder.getParentFile());
            names.add("..");
        }
        for (File f : files.subList(names.size(), files.size())) names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        adapter.clear();
        adapter.addAll(names);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = files.get(position);
        if (f.isDirectory()) {
            show(f);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (dir.equals(root)) super.onBackPressed();
        else show(dir.getParentFile());
    }
}
