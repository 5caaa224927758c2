/*
 * Keeps expandable-list data as an ArrayMap from each group key to its child list; the append
 * methods add children at the end or the front and then notify the view. Group positions are
 * ArrayMap indices. ArrayMap orders keys by hash, so group order need not follow insertion order.
 */
package com.melnelor.client.base;

import android.util.ArrayMap;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

public abstract class BaseExpandableListAdapterEx<T1, T2> extends
        BaseExpandableListAdapter {
    private ArrayMap<T1, ArrayList<T2>> mMapList = new ArrayMap<T1, ArrayList<T2>>();

    /**
     * An empty list is ignored, so no empty group appears. For a new key the caller's own list
     * object is stored, so later appends to that key change it too.
     */
    public void appendToList(T1 t1, ArrayList<T2> t2) {
        if (t1 == null && t2 == null) {
            return;
        }
        if (t2.size() == 0) {
            return;
        }
        if (mMapList.containsKey(t1)) {
            mMapList.get(t1).addAll(t2);
        } else {
            mMapList.put(t1, t2);
        }
        notifyDataSetChanged();
    }
 public void appendToTopList(T1 t1, ArrayList<T2> t2) {
        if (t1 == null && t2 == null) {
            return;
        }
        if (t2.size() == 0) {
            return;
        }
        if (mMapList.containsKey(t1)) {
            // addAll at index 0 keeps t2's order ahead of existing children: [c] plus [a, b]
            // becomes [a, b, c].
            mMapList.get(t1).addAll(0,t2);
        } else {
            mMapList.put(t1, t2);
        }
        notifyDataSetChanged();
    }
    /**
     * Only a pair of nulls is skipped, so a null child under a real key is stored as an element.
     */
    public void appendToList(T1 t1, T2 t2) {
        if (t1 == null && t2 == null) {
            return;
        }
        if (mMapList.containsKey(t1)) {
            mMapList.get(t1).add(t2);
        } else {
            ArrayList<T2> tempArrayList = new ArrayList<T2>();
            tempArrayList.add(t2);
            mMapList.put(t1, tempArrayList);
        }
        notifyDataSetChanged();
    }
    public void appendToTopList(T1 t1, T2 t2) {
        if (t1 == null && t2 == null) {
            return;
        }
        if (mMapList.containsKey(t1)) {
            mMapList.get(t1).add(0,t2);
        } else {
            ArrayList<T2> tempArrayList = new ArrayList<T2>();
            tempArrayList.add(t2);
            mMapList.put(t1, tempArrayList);
        }
        notifyDataSetChanged();
    }
 
    public void clear() {
        mMapList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mMapList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mMapList.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mMapList.keyAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mMapList.valueAt(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which shift when groups are added, matching hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
