/*
 * Wraps one photo album's items and, at construction, copies the first page of up to twelve items
 * into the inherited mList. pageCount is the album size divided by pageSize, rounded up.
 * currentPage is advanced past the page just copied. A BitmaoLocalLoadTask is also prepared with
 * the nothing_icon bitmap as its default image.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.PhotoAibum;
import com.melnelor.client.model.PhotoItem;
import com.melnelor.client.server.BitmaoLocalLoadTask;
import com.melnelor.client.view.PhotoChooseGridItem;

import java.util.List;

public class PhotoChooseAdappter extends BaseAdapterEx<PhotoItem> {

    private int currentPage = 0;
    private int pageSize = 12;
    private int pageCount;
    private Context context;
    private List<PhotoItem> list;
    private BitmaoLocalLoadTask task;

    public PhotoChooseAdappter(Context context, PhotoAibum aibum) {
        task = new BitmaoLocalLoadTask(context,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.nothing_icon));
        this.context = context;
        list = aibum.getBitList();
        // Ceiling division. With 25 items and pageSize 12, 25/12 is 2, plus one for the remainder,
        // giving 3 pages. With 24 items it gives exactly 2. An empty album gives 0, which skips
        // the copy below.
        pageCount = list.size() % pageSize == 0 ? list.size() / pageSize : list.size()
                / pageSize + 1;
        if (currentPage < pageCount) {
            int i = currentPage * pageSize;
            int iEnd = i + pageSize;
            // Copies indices from currentPage*pageSize up to the next page's start, stopping early
            // at the end of the list. With 5 items, only indices 0 to 4 are added.
            while (i < list.size() && i < iEnd) {
                mList.add(list.get(i));
                i++;
            }
            currentPage++;
        }
    }

    class ViewHolder {
        PhotoChooseGridItem item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
