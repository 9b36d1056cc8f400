// Stand-in for LFilePicker's picker screen (not served on Maven Central): a plain list of files.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class LFilePickerActivity extends Activity {
    private ListView listView;
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = files[position];
            if (file.isDirectory()) {
                // Opening a folder replaces the list and no entry leads back up, whereas
                // LFilePicker offers a step to the parent folder.
                show(file);
            } else {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(file.getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Constant.RESULT_INFO, paths));
                finish();
            }
        });
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        files = dir.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files);
        ArrayList<String> names = new ArrayList<>();
        for (File f : files) names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
