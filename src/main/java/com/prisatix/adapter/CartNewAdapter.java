/*
 * Binds each shopping-cart entry to a list row with a checkbox, a quantity field, minus and plus
 * buttons, a delete button and a tappable body that opens the product page. Selection flags and
 * quantities live in two position-keyed maps supplied through setIsSelected and setNumsG. getView,
 * the click listeners and deleteCart all read and write those maps, so both must be set, and hold
 * an entry for every position, before the list is drawn. Quantity and selection changes call
 * static methods on ShopCartNewFragment. A deletion goes to the server first, and the list and
 * maps are reshuffled only after a reply whose res is 1.
 */
package com.prisatix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrovik.shenxian.cyx.CommodityInfoActivity;
import com.telrovik.shenxian.cyx.R;
import com.telrovik.shenxian.cyx.ShopCartNewFragment;
import com.prisatix.eneity.CartInfo;
import com.prisatix.pub.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CartNewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CartInfo> cartInfoList=new ArrayList<CartInfo>();
	private LayoutInflater layoutInflater;
	BitmapUtils bitmapUtils;
	private Holder holder;
    private HashMap<Integer,Boolean> isSelected;
    private HashMap<Integer,Integer> numsG;
    ProgressDialog progressDialog;
	public CartNewAdapter(Context context, ArrayList<CartInfo> cartInfoList) {
		super();
		this.context = context;
		// The list is kept by reference, so when deleteCart removes an entry the caller's list
		// changes too.
		this.cartInfoList=cartInfoList;
		layoutInflater=LayoutInflater.from(context);
		bitmapUtils=new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return cartInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return cartInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh Holder is filled only when the row is first inflated; for a recycled row it is
		// replaced by the one stored in the view's tag.
		holder=new Holder();
		if (convertView==null) {
			convertView=layoutInflater.inflate(R.layout.cartone_list_item, null);
			holder.titleTV=(TextView)convertView.findViewById(R.id.titleTV);
			holder.priceTV=(TextView)convertView.findViewById(R.id.priceTV);
			holder.numsET=(EditText)convertView.findViewById(R.id.numsET);
			holder.checkBtn=(CheckBox)convertView.findViewById(R.id.checkBtn);
			holder.imgView=(ImageView)convertView.findViewById(R.id.imgView);
			holder.reduceBtn=(Button)convertView.findViewById(R.id.reduceBtn);
			holder.plusBtn=(Button)convertView.findViewById(R.id.plusBtn);
			holder.deleteBtn=(Button)convertView.findViewById(R.id.deleteBtn);
			holder.itemLin=(LinearLayout)convertView.findViewById(R.id.itemLin);
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		
		//根据isSelected来设置checkbox的选中状况
        holder.checkBtn.setChecked(getIsSelected().get(position));
        // A new listener is attached on every bind and captures the current position, so a
        // recycled checkbox updates the flag of the row it now shows.
        holder.checkBtn.setOnClickListener(new OnCheckClick(holder, null, position));
        // Only the reduce and plus buttons write to numsG. Text typed straight into the field is
        // not stored there. A recycled row drops the watcher of the row it showed before.
        holder.numsET.removeTextChangedListener(holder.watcher);
        // The count is written while no watcher is attached, so filling the row does not run a
        // watcher.
        holder.numsET.setText(""+getNumsG().get(position));
        final Holder holderT = holder;
        holder.numsET.addTextChangedListener(holder.watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing a bare 0 is undone by writing the stored count back. That nested change
				// runs this watcher again, but it then sees the stored count, for example 3,
				// instead of 0.
				if ("0".equals(holderT.numsET.getText().toString().trim())) {
					holderT.numsET.setText(""+getNumsG().get(position));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
        bitmapUtils.display(holder.imgView, cartInfoList.get(position).getImgurl());
		holder.titleTV.setText(cartInfoList.get(position).getName());
		holder.priceTV.setText("￥"+cartInfoList.get(position).getCurrentprice());
		// The second argument picks the direction: "0" decrements and any other value increments.
		holder.reduceBtn.setOnClickListener(new OnClick(holder, "0", position));
		holder.plusBtn.setOnClickListener(new OnClick(holder, "1", position));
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCart(cartInfoList.get(position).getId(), position, holder);
			}
		});
		holder.itemLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The product id, not the cart entry id, is passed under "comId".
				String comId = cartInfoList.get(position).getProductid();
				Intent info=new Intent(context, CommodityInfoActivity.class);
				info.putExtra("comId", comId);
				context.startActivity(info);
			}
		});
		return convertView;
	}
	private Boolean bool=false;
	public void setvs(Boolean isCheck){
		this.bool=isCheck;
	}
	public class Holder{
		TextView titleTV;
		TextView priceTV;
		EditText numsET;
		CheckBox checkBtn;
		ImageView imgView;
		Button reduceBtn,plusBtn,deleteBtn;
		LinearLayout itemLin;
		TextWatcher watcher;
	}
	class OnClick implements View.OnClickListener{

		private Holder holderC;
		private String who;
		private int position;
		int goodsNums;
        public OnClick(Holder holderC,String checked, int position) {
            this.holderC = holderC;
            this.who = checked;
            this.position = position;
        }

	@Override
	public void onClick(View v) {
		// The field's current text, not numsG, is the base, so a count typed by hand is the one
		// that gets stepped and then stored.
		String nums=holderC.numsET.getText().toString().trim();
		if ("0".equals(who)) {
			if (nums == null || "".equals(nums)) {
				Toast.makeText(context, "购买数量不能为空", Toast.LENGTH_SHORT).show();
			} else {
				goodsNums = Integer.valueOf(nums);
				// The decrement stops at 1. With "1" shown nothing changes; with "3" the field and
				// numsG both become 2.
				if (goodsNums > 1) {
					--goodsNums;
					holderC.numsET.setText("" + goodsNums);
					numsG.put(position, goodsNums);
				}
			}
		} else {
			if (nums == null || "".equals(nums)) {
				Toast.makeText(context, "购买数量不能为空", Toast.LENGTH_SHORT).show();
			} else {
				goodsNums = Integer.valueOf(nums);
				++goodsNums;
				holderC.numsET.setText("" + goodsNums);
				numsG.put(position, goodsNums);
			}
		}
		
		// The fragment is told to recount only when this row is selected.
		if (holderC.checkBtn.isChecked()) {
			ShopCartNewFragment.countPrice();
		}
	}
		
	}
	class OnCheckClick implements View.OnClickListener{
		private Holder holderC;
		private String shoplist;
		private int index;
        public OnCheckClick(Holder holderC,String checked, int position) {
            this.holderC = holderC;
            this.shoplist = checked;
            this.index = position;
        }

        @Override
        public void onClick(View v) {
            if (holderC.checkBtn.isChecked()) {
            	HashMap<Integer, Boolean> selected=getIsSelected();
            	selected.put(index,true);
            } else {
            	HashMap<Integer, Boolean> selected=getIsSelected();
            	selected.put(index,false);
            }
            ShopCartNewFragment.setChecked(index);
        }
	}
	/**
	 * Every message first closes the progress dialog. 1001 and 1004 then show toasts, and other
	 * codes such as the success code 1000 show nothing.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog!=null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1001:
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 1004:
				Toast.makeText(context, "发生错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	public void deleteCart(String id,final int in,final Holder holderD){
		// The dialog is cancelable, so the user can dismiss it while the request is still running.
		progressDialog=ProgressDialog.show(context, null, "删除中...");
		progressDialog.setCancelable(true);
		RequestParams rp=new RequestParams();
		rp.addBodyParameter("id", id);
		HttpUtils hu=new HttpUtils();
		// The entry id is posted to this path under Constants.SERVERURL, and the reply is expected
		// to be JSON with an integer "res".
		String url=Constants.SERVERURL+"member/shoppingcar/delete.aspx";
		hu.send(HttpRequest.HttpMethod.POST, url, rp,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("httpResult===删除购物车", ""+responseInfo.result);
				try {
					JSONObject normalStatusJO = new JSONObject(responseInfo.result);
					int normalStatus = normalStatusJO.getInt("res");
					// Only res == 1 counts as success. Any other value keeps the row and sends
					// 1001.
					if (normalStatus == 1) {
						// Read before the shift, because afterwards this key belongs to the next
						// row; only a selected row's removal triggers a recount.
						boolean checked = isSelected.get(in);
						cartInfoList.remove(in);
						// The later rows move up one position, and their counts and flags with them.
						for (int i = in; i < cartInfoList.size(); i++) {
							// Example: with three rows, deleting row 0 leaves size 2. The values
							// of rows 1 and 2 move to keys 0 and 1, and key 2 is removed just
							// below.
							numsG.put(i, numsG.get(i + 1));
							isSelected.put(i, isSelected.get(i + 1));
						}
						numsG.remove(cartInfoList.size());
						isSelected.remove(cartInfoList.size());
						notifyDataSetChanged();
						if (checked) {
							ShopCartNewFragment.countPrice();
						}
						handler.sendEmptyMessage(1000);
					}else {
						handler.sendEmptyMessage(1001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that is not JSON or has no "res" ends here with 1004, the same code
					// onFailure sends for a failed request.
					handler.sendEmptyMessage(1004);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1004);
			}
		});
	}
	/**
	 * getView unboxes the value for each position, so every drawn position needs a non-null entry.
	 */
	public HashMap<Integer,Boolean> getIsSelected(){
        return isSelected;
    }
 
    /**
     * The passed map is emptied before it is kept, so the caller must fill it afterwards with one
     * entry per position.
     */
    public void setIsSelected(HashMap<Integer,Boolean> isSel){
    	isSel.clear();
        this.isSelected = isSel;
    }
    public HashMap<Integer,Integer> getNumsG(){
        return numsG;
    }
 
    /**
     * Kept by reference; the plus and minus buttons write their counts straight into the caller's
     * map.
     */
    public void setNumsG(HashMap<Integer,Integer> numsG){
        this.numsG = numsG;
    }
}
