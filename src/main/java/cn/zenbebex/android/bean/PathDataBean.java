/*
 * Holds a result code and a list of track points for one vehicle, each with speed, status,
 * position, coordinates, GPS time, mileage and heading.
 */
package cn.zenbebex.android.bean;

import java.util.List;

/**
 * 车辆运营路径数据Bean类
 */
public class PathDataBean {
	
	public int resultcode;
	
	public List<Data> data;
	

	
	public class Data{
		//当前车速
		public String speed;
		//车辆状态
		public String status;
		//位置
		public String position;
		//纬度
		public String lat;
		//经度
		public String lng;
		//定位时间
		public String gpstime;
		//当日行驶里程
		public double daydis;
		//总计行驶里程
		public double alldis;
		//汽车朝向角度
		public int direction;
		
		@Override
		public String toString() {
			return "Data [speed=" + speed + ", status=" + status
					+ ", position=" + position + ", lat=" + lat + ", lng="
					+ lng + ", gpstime=" + gpstime + ", daydis=" + daydis
					+ ", alldis=" + alldis + ", direction=" + direction + "]";
		}
		
		
	}


	@Override
	public String toString() {
		// Calls data.toString() directly, so data must be non-null when this runs. Each element is
		// formatted by Data's own toString.
		return "PathDataBean [resultcode=" + resultcode + ", data="
				+ data.toString() + "]";
	}
	
	
}
