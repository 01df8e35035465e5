/*
 * Wraps an xUtils DbUtils handle, created from the given context, to save beans and to read, count
 * or delete CommodityInfo rows. Queries sort by id with the descending flag set, and the count
 * comes from loading every row.
 */
package com.prisatix.help;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.prisatix.eneity.CommodityInfo;

import java.util.List;

public class FoodDataBase {
	private Context context;
	private DbUtils utils;
	/**
	 * 构造方法
	 * @param context
	 */
	public FoodDataBase(Context context) {
		this.context = context;
		utils = DbUtils.create(context);
	}
	public void save(Object bean)throws DbException {
		//保存对象
		utils.save(bean);
	}
	public List<CommodityInfo>getquery() throws DbException{
		//查询所有数据
		List<CommodityInfo> findAll = utils.findAll(Selector.from(CommodityInfo.class).orderBy("id", true));
		if(findAll==null){
			findAll=null;
		}
		return findAll;

	}
	/**
	 * 获取Sqlite数据库中商品的条数
	 * @return
	 */
	public int getcont(){
		// Stays 0 when the query throws or returns no list, because any exception is caught and
		// printed.
		int cont=0;
		try {
			//查询所有数据
			List<CommodityInfo> findAll = utils.findAll(Selector.from(CommodityInfo.class).orderBy("id", true));
			cont=findAll.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cont;
	}
	/**
	 * Deletes every CommodityInfo row whose id equals value. A DbException is printed and not
	 * passed on to the caller.
	 */
	public void deletedata(String value){
		try {
			//删除数据
			utils.deleteAll(utils.findAll(Selector.from(CommodityInfo.class).where("id","==",value)));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
