// Stands in for the ImagePicker library: a small replacement written for this project.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Picture grid: taps tick pictures, the done button returns them in tap order. */
public class ImageGridActivity extends Activity {

    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".bmp", ".gif"};

    private final List<String> paths = new ArrayList<String>();
    private final List<String> ticked = new ArrayList<String>();
    private String caption;
    private Button doneButton;
    private BaseAdapter adapter;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("exitCaption");
        caption = extra != null ? extra : "完成";
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        // Pictures are found by walking the external storage folder and matching file extensions,
        // not from the media store query that the library's grid runs. A picture counts here as
        // soon as its file is on disk.
        collect(Environment.getExternalStorageDirectory());
        Collections.sort(paths);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageItem> items = new ArrayList<ImageItem>();
                for (String path : ticked) {
                    ImageItem item = new ImageItem();
                    item.path = path;
                    items.add(item);
                }
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        updateCaption();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Adds the picture files under dir, skipping hidden entries. */
    private void collect(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child);
            } else if (isPicture(child.getName())) {
                paths.add(child.getAbsolutePath());
            }
        }
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private void toggle(String path) {
        int limit = ImagePicker.getInstance().getSelectLimit();
        if (ticked.contains(path)) {
            ticked.remove(path);
        } else if (ticked.size() >= limit) {
            Toast.makeText(this, "最多选择" + limit + "张", Toast.LENGTH_SHORT).show();
            return;
        } else {
            ticked.add(path);
        }
        adapter.notifyDataSetChanged();
        updateCaption();
    }

    private void updateCaption() {
        int limit = ImagePicker.getInstance().getSelectLimit();
        doneButton.setText(ticked.isEmpty() ? caption
                : caption + "(" + ticked.size() + "/" + limit + ")");
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView
                    ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
            view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, cellSize));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = paths.get(position);
            boolean isTicked = ticked.contains(path);
            // A ticked cell gets a blue frame and is slightly faded.
            int frame = isTicked ? cellSize / 16 : 0;
            view.setPadding(frame, frame, frame, frame);
            view.setBackgroundColor(isTicked ? Color.rgb(0x21, 0x96, 0xF3) : Color.TRANSPARENT);
            view.setAlpha(isTicked ? 0.7f : 1f);
            ImagePicker.getInstance().getImageLoader()
                    .displayImage(ImageGridActivity.this, path, view, cellSize, cellSize);
            return view;
        }
    }
}
