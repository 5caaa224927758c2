package com.melnelor.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The A-Z mall list. Its index is the list's fast scroller (setFastScrollEnabled), which shows
 * the sections of a SectionIndexer adapter such as MallAllListAdapter.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
