/*
 * Shows the parent and child categories passed in through the "catelist" argument in two grids and
 * forwards a tap to the hosting RebateSelecteActivity. A parent tap calls the two-argument
 * onSubmit with the category and its getGname, while a child tap calls the one-argument onSubmit;
 * the activity then closes with the matching result. The lists are read in onCreate, before
 * onCreateView fills the adapters with them.
 */
package com.melnelor.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.melnelor.client.R;
import com.melnelor.client.adapter.RebateBuySelectAdapter;
import com.melnelor.client.adapter.RebateBuySelectChildAdapter;
import com.melnelor.client.base.BaseFragment;
import com.melnelor.client.model.RebateBuyCate;

import java.util.ArrayList;

public class RebateSelecteFragment extends BaseFragment {

	private int activePos;
	private View view;
	private LinearLayout layout_nothing;
	private GridView gridView, gridViewChild;
	private RebateBuySelectAdapter adapter;
	private RebateBuySelectChildAdapter adapterchild;

	private ArrayList<RebateBuyCate> cateList, childcateList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must hold "catelist" with the parent list at index 0 and the child list at
		// index 1; with fewer entries, get throws.
		cateList = (ArrayList<RebateBuyCate>) getArguments().getParcelableArrayList(
				"catelist").get(0);
		childcateList = (ArrayList<RebateBuyCate>) getArguments().getParcelableArrayList(
				"catelist").get(1);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.rebate_selecte_fragment, container,
				false);

		gridView = (GridView) view.findViewById(R.id.gridview);
		gridViewChild = (GridView) view.findViewById(R.id.gridviewchild);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			// position indexes the adapter's list, which holds cateList in order after the
			// appendToList call below.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				((RebateSelecteActivity) getActivity()).onSubmit(
						adapter.getList().get(position),
						adapter.getList().get(position).getGname());
			}
		});
		gridViewChild.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			// The cast requires the host to be RebateSelecteActivity.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				((RebateSelecteActivity) getActivity())
						.onSubmit(adapterchild.getList().get(position));

			}
		});

		adapter = new RebateBuySelectAdapter(context);
		gridView.setAdapter(adapter);
		// notifyDataSetChanged makes the grid redraw with the appended rows.
		adapter.appendToList(cateList);
		adapter.notifyDataSetChanged();

		adapterchild = new RebateBuySelectChildAdapter(context);
		gridViewChild.setAdapter(adapterchild);
		adapterchild.appendToList(childcateList);
		adapterchild.notifyDataSetChanged();

		initView();
		return view;
	}

	private void initView() {
		Animation load = AnimationUtils.loadAnimation(context,
				R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		load.setInterpolator(lir);
		// The spinner is started and its layout hidden in the same call, since the data arrived
		// with the arguments and nothing is loaded.
		view.findViewById(R.id.loading_img).setAnimation(load);
		load.start();
		layout_nothing = (LinearLayout) view.findViewById(R.id.layout_nothing);
		view.findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
	}

}
