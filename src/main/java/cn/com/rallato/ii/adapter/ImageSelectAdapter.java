/*
 * Grid adapter over the .jpg frames in one directory that lets the user tick frames and highlight
 * one position. loadDirectory fills items with ImageItem entries. getView binds a thumbnail and a
 * checkbox for each item. onClick stores the tick on the item and reports the new selected count
 * to the context, which it casts to FrameSelectActivity. The remove methods delete the backing
 * files as well as list entries.
 */
package cn.com.rallato.ii.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.FrameSelectActivity;
import cn.com.rallato.ii.bean.ImageItem;
import cn.com.rallato.im.service.MovieMaker;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageSelectAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The directory the current items came from; each loadDirectory call replaces it.
     */
    File directory;

    private Context context;

    protected LayoutInflater inflater;

    private BitmapUtils imageLoader;

    /**
     * Items in display order; getItems returns this same list, so changes made through it change
     * the grid.
     */
    private ArrayList items = new ArrayList();

    /**
     * The highlighted position; -1 highlights none.
     */
    private int selectedIndex = -1;

    public ImageSelectAdapter(Context context, File directory, BitmapUtils imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        loadDirectory(directory);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces all items with the directory's files ending in ".jpg". The suffix test is
     * case-sensitive, subdirectories are not searched, and the order is
     * MovieMaker.FRAME_ORDER, the order the clip is made in.
     */
    private void loadDirectory(File directory) {
        this.directory = directory;
        File[] files = this.directory.listFiles();
        // A folder that is missing or can't be read lists no frames.
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, MovieMaker.FRAME_ORDER);
        // Clearing first makes a reload through setDirectory replace the earlier items rather than
        // append to them.
        items.clear();
        for (File file : files) {
            if (file.getName().endsWith(".jpg")) {
                ImageItem item = new ImageItem();
                item.setPath(file.getAbsolutePath());
                items.add(item);
            }
        }
    }

    public int getSelectedCount() {
        // Counts items whose selected flag is set; with five frames of which two are ticked it
        // returns 2.
        int count = 0;
        for (ImageItem item : (ArrayList<ImageItem>) items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    public ImageItem getImageItem(int position) {
        return (ImageItem) items.get(position);
    }

    /**
     * Removes the item and deletes its file; a null item deletes nothing and triggers no refresh.
     */
    public void removeItem(ImageItem item) {
        items.remove(item);
        if (item != null) {
            item.deleteFile();
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setSelectedIndex, this does not call notifyDataSetChanged, so the grid shows the new
     * frames only after a refresh.
     */
    public void setDirectory(File directory) {
        loadDirectory(directory);
    }

    /**
     * Pass -1 to clear the highlight; the refresh lets getView mark the matching cell as selected.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Deletes the files of unticked items but keeps them in items and does not refresh the grid.
     */
    public void removeUnselected() {
        for (ImageItem item : (ArrayList<ImageItem>) items) {
            if (!item.selected) {
                item.deleteFile();
            }
        }
    }

    public void removeItemAt(int position) {
        // ArrayList.remove by index returns the removed item, whose file is then deleted; an index
        // outside the list throws IndexOutOfBoundsException.
        ImageItem item = (ImageItem) items.remove(position);
        item.deleteFile();
        notifyDataSetChanged();
    }

    public ArrayList getItems() {
        return items;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageSelectViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.frame_simple_grid_item, null);
            holder = new ImageSelectViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.frame_thumb);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The holder is stored under the frame_thumb key because the plain tag is used below
            // for the bound item.
            convertView.setTag(R.id.frame_thumb,holder);
        } else {
            // 必须清除setimage 
            holder = (ImageSelectViewHolder) convertView.getTag(R.id.frame_thumb);
            // A recycled cell is reset to the default frame image so it does not show the previous
            // frame while the new thumbnail loads.
            holder.thumbnail.setImageResource(R.drawable.default_frame);
        }
        ImageItem item = getImageItem(position);
        convertView.setTag(item);
        convertView.setSelected(position == selectedIndex);
        String path = item.getPath();
        // The checkbox carries its item as its tag, so onClick updates the right item even after
        // cells are recycled.
        holder.checkBox.setTag(item);
        holder.checkBox.setChecked(item.selected);
        holder.checkBox.setOnClickListener(this);
        imageLoader.display(holder.thumbnail, path, new DefaultBitmapLoadCallBack<ImageView>());
        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // isChecked already holds the new state here, because a CheckBox toggles before its click
        // listener runs.
        if (view instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) view;
            ImageItem item = (ImageItem) checkBox.getTag();
            item.selected = checkBox.isChecked();
            ((FrameSelectActivity) context).setFrameCount(getSelectedCount());
        }
    }

}
