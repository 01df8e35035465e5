/*
 * Binds a list of orders to rows that show the order number, a status label, one action panel
 * chosen by status, and either one product's details or a horizontal strip of all its products.
 * Each row's products come from a JSON array string on the order; getProList parses it into the
 * shared orderProList field just before the row is filled. Row buttons get OnClick listeners that
 * open the pay or comment screen, or post to the server through handleOrder or returnOrder. On
 * success those requests remove the order from the list, and each result goes to the handler,
 * which closes the progress dialog and shows a toast.
 */
package com.prisatix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrovik.shenxian.cyx.CommentActivity;
import com.telrovik.shenxian.cyx.PayTypeActivity;
import com.telrovik.shenxian.cyx.R;
import com.prisatix.eneity.OrderInfo;
import com.prisatix.eneity.OrderProInfo;
import com.prisatix.help.HorizontalListView;
import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.pub.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
	private Holder holder;
	OrderImageAdapter orderImageAdapter;
	/**
	 * Set by handleOrder or returnOrder when a request starts, and cancelled by the handler when a
	 * result message arrives.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the products of whichever row getView bound last. getProList assigns a newly parsed
	 * list instead of clearing this one, so listeners created during a bind keep their own row's
	 * list.
	 */
	private ArrayList<OrderProInfo> orderProList = new ArrayList<OrderProInfo>();

	BitmapUtils bitmapUtils;

	public OrderAdapter(Context c, ArrayList<OrderInfo> orderList) {
		this.context = c;
		// The caller's list object is kept as is, so orders removed after a successful request
		// also disappear from the caller's list.
		this.orderList = orderList;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(c);
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift once an order is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh Holder is made on every call, but it is only filled when a new row view is
		// inflated. Recycled views replace it with the Holder stored in their tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_list_item, null);
			holder.orderNumsTV = (TextView) convertView.findViewById(R.id.orderNumsTV);
			holder.orderStateTV = (TextView) convertView.findViewById(R.id.orderStateTV);

			holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.numsTV = (TextView) convertView.findViewById(R.id.numsTV);
			holder.payPriceTV = (TextView) convertView.findViewById(R.id.payPriceTV);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.oneProLin = (LinearLayout) convertView.findViewById(R.id.oneProLin);
			holder.payRel = (RelativeLayout) convertView.findViewById(R.id.payRel); // 待付款
			holder.sendRel = (RelativeLayout) convertView.findViewById(R.id.sendRel); // 等待发货
			holder.receiveRel = (RelativeLayout) convertView.findViewById(R.id.receiveRel); // 等待收货
			holder.commRel = (RelativeLayout) convertView.findViewById(R.id.commRel); // 评论

			holder.cancelBtn = (Button) convertView.findViewById(R.id.cancelBtn); // 取消订单按钮
			holder.payBtn = (Button) convertView.findViewById(R.id.payBtn); // 支付的按钮

			holder.sendBtn = (Button) convertView.findViewById(R.id.sendBtn);

			holder.returnBtn = (Button) convertView.findViewById(R.id.returnBtn); // 申请退货的按钮
			holder.receiveBtn = (Button) convertView.findViewById(R.id.receiveBtn); // 确认收货的按钮
			holder.commentBtn = (Button) convertView.findViewById(R.id.commentBtn); // 评论的按钮
			holder.allProList = (HorizontalListView) convertView.findViewById(R.id.allProList);// 横向的商品
			// Keeping the Holder as the tag lets recycled row views skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.orderNumsTV.setText("订单号 : " + orderList.get(position).getOrdernumber());
		/**
		 * 状态 1.待付款2.待发货3.待收货4.待评论5.已评价6.退货中7.退货成功，其余为交易关闭
		 **/
		if ("1".equals(orderList.get(position).getStatus())) {
			// Statuses are compared with the literal on the left, so a null status matches no
			// branch and falls through to the closed label. Statuses 1 to 4 each leave exactly one
			// of the four action panels visible, while 5, 6, 7 and any other value hide all four.
			holder.orderStateTV.setText("待付款");
			holder.payRel.setVisibility(View.VISIBLE);
			holder.sendRel.setVisibility(View.GONE);
			holder.receiveRel.setVisibility(View.GONE);
			holder.commRel.setVisibility(View.GONE);
		} else if ("2".equals(orderList.get(position).getStatus())) {
			holder.orderStateTV.setText("待发货");
			holder.payRel.setVisibility(View.GONE);
			holder.sendRel.setVisibility(View.VISIBLE);
			holder.receiveRel.setVisibility(View.GONE);
			holder.commRel.setVisibility(View.GONE);
		} else if ("3".equals(orderList.get(position).getStatus())) {
			holder.orderStateTV.setText("待收货");
			holder.payRel.setVisibility(View.GONE);
			holder.sendRel.setVisibility(View.GONE);
			holder.receiveRel.setVisibility(View.VISIBLE);
			holder.commRel.setVisibility(View.GONE);
		} else if ("4".equals(orderList.get(position).getStatus())) {
			holder.orderStateTV.setText("待评论");
			holder.payRel.setVisibility(View.GONE);
			holder.receiveRel.setVisibility(View.GONE);
			holder.sendRel.setVisibility(View.GONE);
			holder.commRel.setVisibility(View.VISIBLE);
		} else if ("5".equals(orderList.get(position).getStatus())) {
			holder.orderStateTV.setText("已评价");
			holder.payRel.setVisibility(View.GONE);
			holder.sendRel.setVisibility(View.GONE);
			holder.receiveRel.setVisibility(View.GONE);
			holder.commRel.setVisibility(View.GONE);
		} else if ("6".equals(orderList.get(position).getStatus())) {
			holder.orderStateTV.setText("退货中");
			holder.payRel.setVisibility(View.GONE);
			holder.sendRel.setVisibility(View.GONE);
			holder.receiveRel.setVisibility(View.GONE);
			holder.commRel.setVisibility(View.GONE);
		} else if ("7".equals(orderList.get(position).getStatus())) {
			holder.orderStateTV.setText("退货成功");
			holder.payRel.setVisibility(View.GONE);
			holder.sendRel.setVisibility(View.GONE);
			holder.receiveRel.setVisibility(View.GONE);
			holder.commRel.setVisibility(View.GONE);
		} else {
			// Any status outside 1 to 7, including null or an empty string, is shown as closed
			// with no action panel.
			holder.orderStateTV.setText("交易关闭");
			holder.payRel.setVisibility(View.GONE);
			holder.sendRel.setVisibility(View.GONE);
			holder.receiveRel.setVisibility(View.GONE);
			holder.commRel.setVisibility(View.GONE);
		}

		/**
		 * 是否是一个商品
		 * */
		getProList(position);
		// getProList has just replaced orderProList with this order's products, so the size test
		// and the branches below read this row's data. Two or more products switch to the
		// horizontal strip, backed by a new OrderImageAdapter over that list.
		if (orderProList.size() > 1) {
			holder.oneProLin.setVisibility(View.GONE);
			holder.allProList.setVisibility(View.VISIBLE);
			orderImageAdapter = new OrderImageAdapter(context, orderProList);
			holder.allProList.setAdapter(orderImageAdapter);
			orderImageAdapter.notifyDataSetChanged();
		} else {
			// 只有一个，显示商品信息
			holder.oneProLin.setVisibility(View.VISIBLE);
			holder.allProList.setVisibility(View.GONE);
			// This branch also runs when the array is empty and reads element 0, so every order is
			// expected to carry at least one product.
			holder.nameTV.setText(orderProList.get(0).getName());
			holder.priceTV.setText("￥" + orderProList.get(0).getPrice());
			holder.numsTV.setText("×" + orderProList.get(0).getBuycount());
			bitmapUtils.display(holder.imgView, orderProList.get(0).getImgurl());
		}
		holder.payPriceTV.setText("实付 : ￥" + orderList.get(position).getPayprice());
		// All listeners are rebuilt on every bind, so a recycled row view acts on its new position
		// and product list, not on the order it showed before.
		holder.allProList.setOnItemClickListener(new OnItemClick(holder, orderProList));
		// The cancel and send buttons both post code "10" through handleOrder. Pay opens payment,
		// return goes to returnOrder, receive posts "4", and comment opens the comment screen with
		// this row's products.
		holder.cancelBtn.setOnClickListener(new OnClick(holder, "10", position, null));
		holder.payBtn.setOnClickListener(new OnClick(holder, "2", position, null));
		holder.sendBtn.setOnClickListener(new OnClick(holder, "10", position, null));
		holder.returnBtn.setOnClickListener(new OnClick(holder, "1", position, null));
		holder.receiveBtn.setOnClickListener(new OnClick(holder, "4", position, null));
		holder.commentBtn.setOnClickListener(new OnClick(holder, "5", position, orderProList));
		return convertView;
	}

	/**
	 * Caches a row's child views. The four RelativeLayouts are the action panels toggled by
	 * status, oneProLin is the single-product block, and allProList is the multi-product strip.
	 */
	public class Holder {
		TextView orderNumsTV, orderStateTV, payPriceTV, nameTV, priceTV, numsTV;
		ImageView imgView;
		Button cancelBtn, payBtn, sendBtn, returnBtn, receiveBtn, commentBtn;
		RelativeLayout payRel, sendRel, receiveRel, commRel;
		LinearLayout oneProLin;
		HorizontalListView allProList;
	}

	/**
	 * 获取商品的list
	 * */
	public void getProList(int position) {
		// Parses the order's products string as a JSON array and converts it with Gson into a new
		// ArrayList of OrderProInfo stored in orderProList. A string that does not parse, or is
		// not an array, throws back into getView.
		String proStr = orderList.get(position).getProducts();
		JsonArray product = (JsonArray) Constants.parser.parse(proStr);
		orderProList = Constants.gson.fromJson(product, new TypeToken<ArrayList<OrderProInfo>>() {
		}.getType());
	}

	class OnItemClick implements android.widget.AdapterView.OnItemClickListener {
		private Holder holder;
		private ArrayList<OrderProInfo> orderPList = new ArrayList<OrderProInfo>();

		public OnItemClick(Holder holder, ArrayList<OrderProInfo> orderPList) {
			super();
			this.holder = holder;
			this.orderPList = orderPList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}

	/**
	 * Routes a button click by its who code, acting on the order at the index captured when the
	 * row was bound. A code with no matching branch does nothing.
	 */
	class OnClick implements View.OnClickListener {
		private Holder holder;
		private int index;
		private String who;
		private ArrayList<OrderProInfo> orderPList = new ArrayList<OrderProInfo>();

		public OnClick(Holder holder, String who, int index, ArrayList<OrderProInfo> orderPList) {
			super();
			this.holder = holder;
			this.who = who;
			this.index = index;
			this.orderPList = orderPList;
		}

		@Override
		public void onClick(View v) {
			if ("10".equals(who)) {
				// For "10" and "4", the who code itself is posted as the order's new status.
				handleOrder(orderList.get(index).getId(), who, index);
			} else if ("2".equals(who)) {
				// 立即支付
				String orderId = orderList.get(index).getId();
				String price = orderList.get(index).getPayprice();
				// The order id and the payable amount go to PayTypeActivity as string extras.
				Intent intent = new Intent(context, PayTypeActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("price", price);
				context.startActivity(intent);
			} else if ("4".equals(who)) {
				// 确认收货
				handleOrder(orderList.get(index).getId(), who, index);
			} else if ("5".equals(who)) {
				// 评论
				Intent intent = new Intent(context, CommentActivity.class);
				// Passes the product list captured at bind time as a Serializable extra, so its
				// elements must be serializable for the intent to be delivered.
				intent.putExtra("orderPro", orderPList);
				context.startActivity(intent);
			} else if ("1".equals(who)) {
				// 退货
				returnOrder(orderList.get(index).getId(), who, index);
			}
		}
	}

	/**
	 * Runs on the looper of the thread that built the adapter, which is how network results reach
	 * the UI. Every message first closes the current progress dialog. Code 100 then does nothing
	 * more, and 1002 to 1005 each show their toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 100:
				break;
			case 1002:
				Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(context, "申请退货成功", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(context, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			case 1005:
				Toast.makeText(context, "申请退货失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 处理订单
	public void handleOrder(String orderId, String status, final int position) {
		final OrderInfo order = orderList.get(position);
		// The user can dismiss this dialog, but that does not stop the request. Its result still
		// updates the list and sends a message.
		progressDialog = ProgressDialog.show(context, null, "处理中...");
		progressDialog.setCancelable(true);
		String memberId = SharePreferenceUtil.getFromSP(context, "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", memberId);
		params.addBodyParameter("orderid", orderId);
		params.addBodyParameter("status", status);
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "order/update.aspx";
		// POSTs memberid, orderid and status to order/update.aspx. The reply must be a JSON object
		// with an integer res, where 1 means success.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===处理订单", responseInfo.result + "");
				try {
					// A reply that is not JSON, or that has no res field, lands in the catch and
					// is reported as 1004, the same code as a network failure.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int res = jsonObject.getInt("res");
					if (!"".equals(responseInfo.result)) {
						// When res is 1 the captured order is removed and the list refreshed. Any
						// other res leaves the list unchanged and shows the failure toast.
						if (res == 1) {
							// The removal uses the order captured at click time, so rows removed
							// or reloaded before the reply arrives do not shift it.
							orderList.remove(order);
							notifyDataSetChanged();
							handler.sendEmptyMessage(100);
						} else {
							handler.sendEmptyMessage(1002);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);
			}
		});
	}

	public void returnOrder(String orderId, String status, final int position) {
		// The order is captured when the click happens, as in handleOrder, so the removal on
		// success does not depend on the position still being valid later.
		final OrderInfo order = orderList.get(position);
		progressDialog = ProgressDialog.show(context, null, "申请中...");
		progressDialog.setCancelable(true);
		String memberId = SharePreferenceUtil.getFromSP(context, "memberId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("Memberid", memberId);
		params.addBodyParameter("orderid", orderId);
		// Requests a return of Type 1 for the order's full paid amount, posted to
		// productreturn/add.aspx.
		params.addBodyParameter("Type", "1");
		params.addBodyParameter("amount", orderList.get(position).getPayprice());
		HttpUtils http = new HttpUtils();
		String url = Constants.SERVERURL + "productreturn/add.aspx";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===申请退货", responseInfo.result + "");
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int res = jsonObject.getInt("res");
					if (!"".equals(responseInfo.result)) {
						// When res is 1 the order leaves the list just as after a status update,
						// and 1003 shows the success toast. Other res values show 1005.
						if (res == 1) {
							orderList.remove(order);
							notifyDataSetChanged();
							handler.sendEmptyMessage(1003);
						} else {
							handler.sendEmptyMessage(1005);
						}
					}
				} catch (Exception e) {
					// Parse errors and network failures both end up as message 1004.
					handler.sendEmptyMessage(1004);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);
			}
		});
	}

}
