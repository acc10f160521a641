package cn.zenbebex.android.bean;

import java.util.List;

public class MyVoucherBean {
	
	/**
	 * Non-static inner class: each Data needs an enclosing MyVoucherBean instance to be created.
	 */
	public class Data{
		//成本费用
		public int Cost;
		//截止时间
		public String EndTime;
		//开始时间
		public String StartTime;
		//总券数
		public int allNum;
		//未使用券数
		public int unUseNum;
		//已使用券数
		public int useNum;
	}
	
	//返回码
	public int resultcode;
	//错误描述
	public String msg;
	
	public List<Data> data;

}
