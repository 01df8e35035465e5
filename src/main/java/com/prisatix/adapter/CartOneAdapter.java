/*
 * Draws a fixed two-row list of cart checkboxes for one tab, whatever the supplied list holds.
 * Each row's checked state is read from and written to SelectedState's list of flags for this tab,
 * indexed by row, and every toggle is reported to ShopCartFragment.setCheckedOne with the tab
 * number. The isSelected map, with its getter and setter, is separate from those flags and is not
 * read while drawing.
 */
package com.prisatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.shenxian.cyx.R;
import com.telrovik.shenxian.cyx.ShopCartFragment;
import com.prisatix.help.SelectedState;

import java.util.ArrayList;
import java.util.HashMap;

public class CartOneAdapter extends BaseAdapter {
	private Context context;
	private int tab;
	private ArrayList<String> messInfoList=new ArrayList<String>();
	private LayoutInflater layoutInflater;
	private Holder holder;
    private HashMap<Integer,Boolean> isSelected;
	public CartOneAdapter(Context context, ArrayList<String> messInfoList, int tab) {
		super();
		this.context = context;
		this.messInfoList=messInfoList;
		// tab picks which list of flags in SelectedState this adapter reads and writes.
		this.tab=tab;
		layoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Always two rows, so getItem needs messInfoList to hold an entry for each row asked for.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return messInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
			convertView.setTag(holder);
		}else {
			holder=(Holder)convertView.getTag();
		}
		
		//根据isSelected来设置checkbox的选中状况
		holder.checkBtn.setChecked(SelectedState.getIsSelected().get(tab).get(position));
        // Only the checkbox is bound; the other views keep the layout's content. SelectedState's
        // list for this tab must have an entry at each drawn position.
        holder.checkBtn.setOnClickListener(new OnClick(holder, position));
		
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
	}
	class OnClick implements View.OnClickListener{

		private Holder holderC;
		private int index;
        public OnClick(Holder holderC,int position) {
            this.holderC = holderC;
            this.index = position;
        }

	@Override
	public void onClick(View v) {
		
		// Writes the checkbox's new state into this tab's flag list at the row index, then reports
		// the whole tab rather than the row.
		if (holderC.checkBtn.isChecked()) {
        	ArrayList<Boolean> flags = SelectedState.getIsSelected().get(tab); 
        	flags.set(index, true);
        	
        } else {
        	ArrayList<Boolean> flags = SelectedState.getIsSelected().get(tab); 
        	flags.set(index, false);
        }
        ShopCartFragment.setCheckedOne(tab);
	}
		
	}
    public HashMap<Integer,Boolean> getIsSelected(){
        return isSelected;
    }
 
    public void setIsSelected(HashMap<Integer,Boolean> isSel){
        this.isSelected = isSel;
    }
}
