/*
 * Shows messages in a list, labels each as a notice or an announcement, formats its time relative
 * to today, and lets a long press delete it on the server. The label depends on how the title and
 * content end. The title shown passes through substring(), which cuts it at a full-width colon.
 * Times from earlier years show the full date, today's show HH:mm, and other days show MM-dd.
 */
package com.melnelor.client.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnelor.client.R;
import com.melnelor.client.base.BaseAdapterEx;
import com.melnelor.client.model.Message;
import com.melnelor.client.util.UserHelp;
import com.melnelor.client.view.Dialog_delete;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageAdapter extends BaseAdapterEx<Message> {
	private LayoutInflater mInflater;
	private Context context;

	public MessageAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = mList.get(position);
		ViewHoder viewHoder;
		if (convertView != null) {
			viewHoder = (ViewHoder) convertView.getTag();
		} else {
			viewHoder = new ViewHoder();
			convertView = mInflater.inflate(R.layout.xiaoxi_item, null);
			viewHoder.tongzhi_gonggao = (TextView) convertView
					.findViewById(R.id.tongzhi_gonggao);
			viewHoder.tzgg_title = (TextView) convertView
					.findViewById(R.id.tzgg_title);// 标题
			viewHoder.tzgg_time = (TextView) convertView
					.findViewById(R.id.tzgg_time);
			viewHoder.content_xiaoxi = (TextView) convertView
					.findViewById(R.id.content_xiaoxi);
			viewHoder.ll_clickLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_click_message);

			convertView.setTag(viewHoder);
		}
		if (message.getTypes().equals("0")) {
			String title = message.getTitle().toString();
			// The label comes from the title's last two characters and the content's last
			// character. A title ending in "奖励" (reward) whose content does not end in "元" (yuan)
			// becomes a notice with bg1; anything else becomes an announcement with bg2.
			String titleEnd = title.substring(title.length() - 2, title.length());
			String content = message.getContents().toString();
			String contentEnd = content.substring(content.length() - 1,
					content.length());
			if (titleEnd.equals("奖励") && !contentEnd.equals("元")) {
				viewHoder.tongzhi_gonggao.setBackgroundResource(R.drawable.xiaoxi_bg1);
				viewHoder.tongzhi_gonggao.setText("通知");
				viewHoder.tzgg_title.setText(this.substring(message.getTitle()));

				// The current time is formatted and parsed back with the same pattern, so both
				// dates are compared at whole-second precision in the default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String nowText = formatter.format(curDate);
				try {
					Date addDate = formatter.parse(message.getAddtime_date());
					Date nowDate = formatter.parse(nowText);
					Calendar addCal = Calendar.getInstance();
					Calendar nowCal = Calendar.getInstance();

					addCal.setTime(addDate);
					nowCal.setTime(nowDate);
					// An earlier calendar year gives "yyyy-MM-dd". The same day, month and year
					// gives "HH:mm". Any other case gives "MM-dd", including a different day in
					// the same year and a later year. For example, a message from last year shows
					// its full date.
					if (addCal.get(Calendar.YEAR) < nowCal.get(Calendar.YEAR)) {
						SimpleDateFormat stampFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date date = stampFormat.parse(message.getAddtime_date()
								.toString());
						String text = dateFormat.format(date);
						Log.i("cxs", "Year" + text);
						viewHoder.tzgg_time.setText(text);
					} else if ((addCal.get(Calendar.DAY_OF_MONTH) == nowCal
							.get(Calendar.DAY_OF_MONTH))
							&& (addCal.get(Calendar.MONTH) == nowCal
									.get(Calendar.MONTH))
							&& (addCal.get(Calendar.YEAR) == nowCal
									.get(Calendar.YEAR))) {
						SimpleDateFormat stampFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat timeFormat = new SimpleDateFormat(
								"HH:mm");
						Date date = stampFormat.parse(message.getAddtime_date()
								.toString());
						String text = timeFormat.format(date);
						Log.i("cxs", "Day" + text);
						viewHoder.tzgg_time.setText(text);
					} else {
						SimpleDateFormat stampFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat dayFormat = new SimpleDateFormat(
								"MM-dd");
						Date date = stampFormat.parse(message.getAddtime_date()
								.toString());
						String text = dayFormat.format(date);
						Log.i("cxs", "Month" + text);
						viewHoder.tzgg_time.setText(text);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				viewHoder.content_xiaoxi.setText(message.getContents());
			} else {
				// Announcements format the title, time and content exactly as the notice branch
				// above does.
				viewHoder.tongzhi_gonggao.setBackgroundResource(R.drawable.xiaoxi_bg2);
				viewHoder.tongzhi_gonggao.setText("公告");
				viewHoder.tzgg_title.setText(this.substring(message.getTitle()));

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String nowText = formatter.format(curDate);
				try {
					Date addDate = formatter.parse(message.getAddtime_date());
					Date nowDate = formatter.parse(nowText);
					Calendar addCal = Calendar.getInstance();
					Calendar nowCal = Calendar.getInstance();

					addCal.setTime(addDate);
					nowCal.setTime(nowDate);
					if (addCal.get(Calendar.YEAR) < nowCal.get(Calendar.YEAR)) {
						SimpleDateFormat stampFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date date = stampFormat.parse(message.getAddtime_date()
								.toString());
						String text = dateFormat.format(date);
						Log.i("cxs", "Year" + text);
						viewHoder.tzgg_time.setText(text);
					} else if ((addCal.get(Calendar.DAY_OF_MONTH) == nowCal
							.get(Calendar.DAY_OF_MONTH))
							&& (addCal.get(Calendar.MONTH) == nowCal
									.get(Calendar.MONTH))
							&& (addCal.get(Calendar.YEAR) == nowCal
									.get(Calendar.YEAR))) {
						SimpleDateFormat stampFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat timeFormat = new SimpleDateFormat(
								"HH:mm");
						Date date = stampFormat.parse(message.getAddtime_date()
								.toString());
						String text = timeFormat.format(date);
						Log.i("cxs", "Day" + text);
						viewHoder.tzgg_time.setText(text);
					} else {
						SimpleDateFormat stampFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat dayFormat = new SimpleDateFormat(
								"MM-dd");
						Date date = stampFormat.parse(message.getAddtime_date()
								.toString());
						String text = dayFormat.format(date);
						Log.i("cxs", "Month" + text);
						viewHoder.tzgg_time.setText(text);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				viewHoder.content_xiaoxi.setText(message.getContents());
			}
		}
		// The row's message is removed from mList only after the server confirms, and otherwise
		// a toast is shown. Returning false leaves the long press unconsumed.
		viewHoder.ll_clickLayout
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The dialog gets the row position, but the delete callback identifies the
						// row by the captured message and its id, not by the pos it receives.
						new Dialog_delete(context, R.style.dialog_style,
								position, new Dialog_delete.MyOnDelMsgListener() {
									@Override
									public void onDelMessage(final int pos) {
										UserHelp.DelMessage(
												context,
												message.getId(),
												new UserHelp.DelMessageSuccess() {
													@Override
													public void onDelMessageSuccess(
															boolean state) {
														if (state) {
															// Removal goes by the captured Message object, so
															// the right entry goes even if positions shifted
															// while the server call was pending.
															mList.remove(message);
															notifyDataSetChanged();
														} else {
															Toast toast = Toast
																	.makeText(
																			context,
																			"删除失败！",
																			Toast.LENGTH_SHORT);
															toast.show();
														}
													}
												});
									}
								}).show();
						return false;
					}
				});
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Views of one row. getView looks up only the four text views on the first line and
	 * ll_clickLayout.
	 */
	class ViewHoder {
		TextView tongzhi_gonggao, tzgg_title, tzgg_time, content_xiaoxi;
		TextView message_type, message_content;
		LinearLayout message_layout;
		LinearLayout ll_clickLayout;
	}

	/**
	 * Returns "" for null or for text that ends in a full-width colon. A leading colon is dropped,
	 * so "：X：Y" gives "X：Y". Otherwise only the part between the first and second colon is kept,
	 * so "A：B" gives "B" and "A：B：C" gives "B".
	 */
	public String substring(String string){

		if(string != null&&!(string.endsWith("："))){
			if(string.startsWith("：")){
				string = string.substring(1);
			}else{
				if(string.contains("：")){
					String[] temp = string.split("：");
					string = temp[1];
				}
			}
		}else{
			string = "";
		}
		return string;
	}

}
