// Stand-in for MultiType-FilePicker's ImagePickActivity (not served on Maven Central): a plain list of images.
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vincent.filepicker.filter.entity.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ImagePickActivity extends Activity {
    private final List<String> images = new ArrayList<>();
    private final ArrayList<BaseFile> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int max = getIntent().getIntExtra("MaxNumber", 9);
        collect(Environment.getExternalStorageDirectory());
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            chosen.clear();
            for (int i = 0; i < images.size(); i++) {
                if (listView.isItemChecked(i)) chosen.add(new BaseFile(images.get(i)));
            }
            // The result goes out only once as many images are ticked as MaxNumber, 9 when absent;
            // fewer can never be returned, whereas the library returns the ticked images from its
            // done button.
            if (chosen.size() >= max) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickImage", chosen));
                finish();
            }
        });
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) collect(f);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) images.add(f.getAbsolutePath());
        }
    }
}
