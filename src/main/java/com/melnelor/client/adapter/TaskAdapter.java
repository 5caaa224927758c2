/*
 * Binds Task items from the inherited mList to task_list_item rows, writing each task's title.
 * Rows are recycled through a ViewHoder kept in each row's tag. The nothing_icon bitmap is decoded
 * once in the constructor and kept as defaultBitmap. getCount reports zero when mList is null.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.Task;

import net.tsz.afinal.bitmap.core.BitmapLoadConfig;

public class TaskAdapter extends BaseAdapterEx<Task> {
    private LayoutInflater mInflater;
    private Bitmap defaultBitmap;

    public TaskAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Decoded once per adapter rather than once per row, so the resource is read a single
        // time.
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.nothing_icon);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Task task = mList.get(position);

        ViewHoder viewHoder = null;
        // A recycled row reuses the holder from its tag. Only a fresh row is inflated and has its
        // image and title views looked up.
        if (convertView != null) {
            viewHoder = (ViewHoder) convertView.getTag();
        } else {
            viewHoder = new ViewHoder();
            convertView = mInflater.inflate(R.layout.task_list_item, null);
            viewHoder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHoder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHoder);
        }

        viewHoder.title.setText(task.getTitle());
        BitmapLoadConfig config = new BitmapLoadConfig(true, true);

        return convertView;
    }

    /**
     * Per-row cache of the image and title views, created once per inflated row.
     */
    class ViewHoder {
        ImageView image;
        TextView title;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows instead of failing on
        // size().
        return mList == null ? 0 : mList.size();
    }
}
