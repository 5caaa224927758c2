/*
 * Shows exchange goods in a tabbed ViewPager and lets the user narrow them by category through a
 * drop-down grid menu under the title bar. onCreate builds the header, then the pager with its tab
 * indicator, then asks UserHelp for the category list, then builds the popup. The category reply
 * fills the popup's adapter, and only then does the right header button become clickable. Tapping
 * that button dims the window and shows the popup. Picking a non-blank category updates the header
 * label, the stored position and the fragment adapter's category id, and every dismissal restores
 * the window's full opacity.
 */
package com.melnelor.client.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelor.client.R;
import com.melnelor.client.adapter.ConvertDialogMenuAdapter;
import com.melnelor.client.adapter.ConvertFragmentAdapter;
import com.melnelor.client.base.BaseFragmentActivity;
import com.melnelor.client.model.ExchangeMenu;
import com.melnelor.client.util.UserHelp;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class ConvertCategoryActivity extends BaseFragmentActivity implements View.OnClickListener{

	private ConvertFragmentAdapter fragmentAdapter;
	private ConvertDialogMenuAdapter menuAdapter;

	private PopupWindow popupWindow;
	private GridView menuGridView;

	private ArrayList<ExchangeMenu> 	mItems;

	private ViewPager 					mPager;
	private TabPageIndicator 			indicator;
	
	private ExchangeMenu currMenu;
	private int currCatePos;

	/**
	 * Set once categories arrive. Until then the touch listener leaves the header button's pressed
	 * colours unchanged.
	 */
	private boolean rightFlag;

	private TextView rightMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convert_category_activity);
		currCatePos=0;
		initHead();
		initMain();
		InitData();
		InitPopWindow();
	}


	private void InitPopWindow() {
		View view=LayoutInflater.from(this).inflate(R.layout.menu_rebatebuy, null);
		// Built with the inflated view's own size, which is then replaced below by a full-width,
		// wrap-content-height size.
		popupWindow=new PopupWindow(view,view.getWidth(),view.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// The popup is given a background drawable because on Android a PopupWindow needs one to
		// react to outside touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		// Every dismissal goes through setWindows, whether from a menu pick, an outside touch or
		// back, and this undoes the dimming that onClick applied before showing.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindows();
			}
		});

		menuGridView=(GridView)view.findViewById(R.id.menu_gridview);
		menuAdapter=new ConvertDialogMenuAdapter(context);
		menuGridView.setAdapter(menuAdapter);
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Blank names are the padding entries added in InitData, so tapping one changes
				// nothing but still closes the menu.
				if(!menuAdapter.getList().get(position).getName().equals("")){
					setCurrCatePos(position);
					rightMenu.setText(menuAdapter.getList().get(position).getName());
					// The pager's adapter gets the picked category's id, while the header label
					// shows its name.
					fragmentAdapter.setCID(menuAdapter.getList().get(position).getId());
				}
				popupWindow.dismiss();
			}
		});
	}

	public int getCurrCatePos() {
		return currCatePos;
	}

	public void setCurrCatePos(int catePos) {
		this.currCatePos = catePos;
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 */
	public void setMyWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 0.6 makes the whole activity window translucent while the popup is open. dimAmount
		// only takes effect because FLAG_DIM_BEHIND is set on the next step.
		lp.alpha = 0.6f;
		lp.dimAmount = 0.5f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	public void setWindows() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Resets alpha and dim to 1 but leaves on the FLAG_DIM_BEHIND flag that setMyWindows set.
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		getWindow().setAttributes(lp);
	}

	private void InitData(){
		mItems=new ArrayList<ExchangeMenu>();

		UserHelp.getExchangeCateArr(context, new UserHelp.getExchangeCateArrSuccess() {
			@Override
			public void onGetExchangeCateArr(ArrayList<ExchangeMenu> list) {
				menuAdapter.appendToList(list);
				// pad the menu with empty entries so the last row of three is full
				int temp = 3-list.size()%3;
				// With 7 categories, 3 - 7 % 3 gives 2, and 2 % 3 stays 2, so two blanks are added
				// for 9 cells. With 6 categories the first step gives 3, which the modulo turns
				// into 0, so a full last row gets no padding.
				temp = temp%3;
				for (int i = 0; i < temp; i++) {
					ExchangeMenu e =new ExchangeMenu();
					e.setName("");
					menuAdapter.appendToList(e);
				}
				menuAdapter.notifyDataSetChanged();
				rightFlag=true;
				// Enables the header button that initHead made unclickable, so the menu can't open
				// before it has content.
				findViewById(R.id.ll_right).setClickable(true);
			}
		});
	}

	private void initMain() {
		fragmentAdapter=new ConvertFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(R.id.mall_viewpager);
		mPager.setAdapter(fragmentAdapter);
		// Keeps two pages on each side of the current one alive, instead of the default of one.
		mPager.setOffscreenPageLimit(2);
		indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initHead() {
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.ll_right).setOnClickListener(this);
		// setOnClickListener makes the view clickable, so clickability is switched off again here
		// until categories load.
		findViewById(R.id.ll_right).setClickable(false);
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.selector_btn_back);
		rightMenu = (TextView)findViewById(R.id.tv_right);
		rightMenu.setVisibility(View.VISIBLE);
		rightMenu.setText("分类");
		((TextView)findViewById(R.id.tv_left)).setText("兑换");
		((ImageView)findViewById(R.id.iv_right)).setImageResource(R.drawable.title_menu);
		findViewById(R.id.ll_right).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(rightFlag){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rightMenu.setTextColor(getResources().getColor(R.color.home_menu_catagory_clicked));
						((ImageView)findViewById(R.id.iv_right)).setImageResource(R.drawable.right_menu_clicked);
						break;
					case MotionEvent.ACTION_UP:
						rightMenu.setTextColor(getResources().getColor(R.color.white));
						((ImageView)findViewById(R.id.iv_right)).setImageResource(R.drawable.menu_right);
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// and opens the menu.
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.ll_right:
			setMyWindows();
			// Dims the window first, then anchors the popup under the title bar with no offset.
			popupWindow.showAsDropDown(findViewById(R.id.common_title_bar),0,0);
			break;
		default:
			break;
		}
	}
}
