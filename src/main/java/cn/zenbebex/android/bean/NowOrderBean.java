/*
 * Carries one order's details as plain strings (route, car, driver, passenger, flight, payment and
 * invoice data) and is Serializable so it can be passed whole. Every field has a matching getter
 * and setter that read or write it directly with no conversion, defaulting or validation, so unset
 * values come back null. Fields are package-private, so classes in the same package can also read
 * and write them without the accessors. No field is derived from another: related values such as a
 * city name and its city ID are stored and updated independently.
 */
package cn.zenbebex.android.bean;

import java.io.Serializable;

public class NowOrderBean implements Serializable{

	
	/**
	 * Fixed at 1 so Java serialization still accepts earlier serialized forms after fields are
	 * added or removed. Without it the JVM would compute a value from the class shape and reject
	 * them.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stored separately from departureCityID. Setting one never updates the other, so callers must
	 * fill both when both are read.
	 */
	String departureCity;//出发地
	
	String targetCity;//目的地

	
	String CarType;//车型
	
	String CarUseWay;//用车方式：单程，接机等
	
	String AirPort;//机场名称
	
	String UserType;//用户类型
	
	String OrderRemark;//订单备注
	
	String DriverName;//司机名称
	

	String DriverId;//司机Id

	/**
	 * Holds whatever combined text the caller sets; nothing here splits or formats it.
	 */
	String CarNoAndPhone;
	
	String UserName;//用户名称
	
	/**
	 * Separate from carId further down. The two are never kept in step, so a change to one leaves
	 * the other as it was.
	 */
	String rentCarID;//车Id
	
	String useHour;//使用时长
	
	String departureTime;//出发时间
	
	String passengerPhone;//乘客电话

	/**
	 * Amounts are kept as strings, so any arithmetic on them needs parsing by the caller. A null
	 * or non-numeric value is passed through untouched.
	 */
	String deserveOrderMoney;//实际订单金额（最终发生的金额）
	
	String orderMoney;//基本费用
	
	String passengerNum;//乘车人数
	
	String arriveAddress;//目的地
	
	String mapPoint;//目的地坐标
	
	String startAddressDetail;//出发地详细
	
	String startAddress;//出发地地点
	
	String targetCityID;//目的地城市
	
	String departureCityID;//出发地城市

	String extraFee;//额外费用
	
	String passengerName;//乘客姓名
	
	String userID;//用户ID
	
	/**
	 * Read by getId and written by setId. Unlike userID, it has no ID suffix in its accessor
	 * names.
	 */
	String id;//车主ID

	String TicketNum;//券的编号

	String orderId;//订单Id

	String carId;//车Id

	String JobNumber;//司机编号

	String EndPosition;//结单时位置

	/**
	 * Independent of useHour. Both may be set, and nothing here checks that they agree.
	 */
	String UseTime;//用车时长

	String UseKm;//用车公里数

	String OrderStatus;//订单状态
	
	/**
	 * Paired with OrderStatus but stored separately, so code that changes the status text must set
	 * this too if it reads the ID.
	 */
	String orderStatusID;
	
	String isreceipts;//是否需要发票
	
	String finishTime;//订单完成时间
	
	String totalMoney;//订单总金额（所有金额加起来的金额）
	
	String unpaidMoney;//未支付金额，优惠后没支付的金额
	
	String paystatus;//支付状态
	
	String airportID;//机场ID
	
	String pickupTime;//取机时间
	
	String flightNo;//航班号
	
	String flightDate;//航班日期
	
	/**
	 * orderMessage and orderDate carry no description but have accessors like every other field,
	 * and they are returned exactly as set.
	 */
	String orderMessage;
	
	String orderDate;
	
	String YeePayID;//易宝支付ID

	String YeePayID2;//附加费用ID

	String SMSReceiver;//是否订阅短信
	
	String invoiceID;//发票ID
	
	String realStartTime;//实际开始时间

	String balance;//余额

	
	
	/**
	 * Accessors begin with orderDate rather than following the declaration order. Each getter
	 * returns the stored reference, and each setter overwrites it, including with null.
	 */
	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getDepartureCity() {
		return departureCity;
	}

	public void setDepartureCity(String departureCity) {
		this.departureCity = departureCity;
	}

	public String getTargetCity() {
		return targetCity;
	}

	public void setTargetCity(String targetCity) {
		this.targetCity = targetCity;
	}

	public String getCarType() {
		return CarType;
	}

	/**
	 * The parameter is lower camel case while the field is capitalized, so the assignment needs no
	 * this prefix. Renaming the parameter to match the field would turn this into a
	 * self-assignment that leaves the field unchanged.
	 */
	public void setCarType(String carType) {
		CarType = carType;
	}

	public String getCarUseWay() {
		return CarUseWay;
	}

	public void setCarUseWay(String carUseWay) {
		CarUseWay = carUseWay;
	}

	public String getAirPort() {
		return AirPort;
	}

	public void setAirPort(String airPort) {
		AirPort = airPort;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getOrderRemark() {
		return OrderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		OrderRemark = orderRemark;
	}

	public String getCarNoAndPhone() {
		return CarNoAndPhone;
	}

	public void setCarNoAndPhone(String carNoAndPhone) {
		CarNoAndPhone = carNoAndPhone;
	}

	public String getDriverName() {
		return DriverName;
	}

	public void setDriverName(String driverName) {
		DriverName = driverName;
	}

	public String getDriverId() {
		return DriverId;
	}

	public void setDriverId(String driverId) {
		DriverId = driverId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * Reads the id field, which is distinct from userID, orderId, DriverId and carId.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
	public String getTicketNum() {
		return TicketNum;
	}

	public void setTicketNum(String ticketNum) {
		TicketNum = ticketNum;
	}


	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getExtraFee() {
		return extraFee;
	}

	public void setExtraFee(String extraFee) {
		this.extraFee = extraFee;
	}

	public String getDepartureCityID() {
		return departureCityID;
	}

	public void setDepartureCityID(String departureCityID) {
		this.departureCityID = departureCityID;
	}

	public String getTargetCityID() {
		return targetCityID;
	}

	public void setTargetCityID(String targetCityID) {
		this.targetCityID = targetCityID;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getStartAddressDetail() {
		return startAddressDetail;
	}

	public void setStartAddressDetail(String startAddressDetail) {
		this.startAddressDetail = startAddressDetail;
	}

	public String getMapPoint() {
		return mapPoint;
	}

	public void setMapPoint(String mapPoint) {
		this.mapPoint = mapPoint;
	}

	public String getArriveAddress() {
		return arriveAddress;
	}

	public void setArriveAddress(String arriveAddress) {
		this.arriveAddress = arriveAddress;
	}

	public String getPassengerNum() {
		return passengerNum;
	}

	public void setPassengerNum(String passengerNum) {
		this.passengerNum = passengerNum;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	/**
	 * Returns deserveOrderMoney as set. It is not computed from orderMoney, extraFee or
	 * totalMoney.
	 */
	public String getDeserveOrderMoney() {
		return deserveOrderMoney;
	}

	public void setDeserveOrderMoney(String deserveOrderMoney) {
		this.deserveOrderMoney = deserveOrderMoney;
	}

	public String getPassengerPhone() {
		return passengerPhone;
	}

	public void setPassengerPhone(String passengerPhone) {
		this.passengerPhone = passengerPhone;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getUseHour() {
		return useHour;
	}

	public void setUseHour(String useHour) {
		this.useHour = useHour;
	}

	public String getRentCarID() {
		return rentCarID;
	}

	public void setRentCarID(String rentCarID) {
		this.rentCarID = rentCarID;
	}

	public String getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(String invoiceID) {
		this.invoiceID = invoiceID;
	}

	public String getOrderMessage() {
		return orderMessage;
	}

	public void setOrderMessage(String orderMessage) {
		this.orderMessage = orderMessage;
	}

	public String getFlightDate() {
		return flightDate;
	}

	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
	}

	public String getFlightNo() {
		return flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public String getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public String getAirportID() {
		return airportID;
	}

	public void setAirportID(String airportID) {
		this.airportID = airportID;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	/**
	 * Returned as stored; nothing here derives it by subtracting balance or vouchers from
	 * totalMoney.
	 */
	public String getUnpaidMoney() {
		return unpaidMoney;
	}

	public void setUnpaidMoney(String unpaidMoney) {
		this.unpaidMoney = unpaidMoney;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getIsreceipts() {
		return isreceipts;
	}

	public void setIsreceipts(String isreceipts) {
		this.isreceipts = isreceipts;
	}

	public String getOrderStatusID() {
		return orderStatusID;
	}

	public void setOrderStatusID(String orderStatusID) {
		this.orderStatusID = orderStatusID;
	}

	public String getRealStartTime() {
		return realStartTime;
	}

	public void setRealStartTime(String realStartTime) {
		this.realStartTime = realStartTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getJobNumber() {
		return JobNumber;
	}

	public void setJobNumber(String jobNumber) {
		JobNumber = jobNumber;
	}

	public String getEndPosition() {
		return EndPosition;
	}

	public void setEndPosition(String endPosition) {
		EndPosition = endPosition;
	}

	public String getUseTime() {
		return UseTime;
	}

	public void setUseTime(String useTime) {
		UseTime = useTime;
	}

	public String getUseKm() {
		return UseKm;
	}

	public void setUseKm(String useKm) {
		UseKm = useKm;
	}

	public String getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}

	public String getYeePayID() {
		return YeePayID;
	}

	public void setYeePayID(String yeePayID) {
		YeePayID = yeePayID;
	}

	public String getYeePayID2() {
		return YeePayID2;
	}

	public void setYeePayID2(String yeePayID2) {
		YeePayID2 = yeePayID2;
	}

	public String getSMSReceiver() {
		return SMSReceiver;
	}

	/**
	 * The parameter sMSReceiver differs in case from the field SMSReceiver, which keeps the
	 * unqualified assignment from being a self-assignment.
	 */
	public void setSMSReceiver(String sMSReceiver) {
		SMSReceiver = sMSReceiver;
	}

	public String getBalance() {
		return balance;
	}

	/**
	 * Stored as text like the other amounts, and not linked to unpaidMoney.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}

	
}
