package cn.zenbebex.android.http;

/**
 * <p/>
 * 网络ULR为管理类
 */
public class URLManage {

    /**
     * 通用域名
     */
    public static final String S_COMMON_URL = "http://s.carservice.example";
    /**
     * Base for AlipayURL, WXpayURL, LEVEL_RULES_URL, RegistrationAgreementUrl and HelpUrl below.
     * Changing it moves all five together at compile time.
     */
    public static final String M_COMMON_URL = "http://m.carservice.example";

    /**
     * 通的URL地址拼接,所有接口
     */
    public static final String HOST = "http://s.carservice.example/UserService.asmx";
    /**
     * Each service base repeats the host as a literal instead of building on S_COMMON_URL. Moving
     * the domain therefore means editing HOST and every HOST_* line, not just S_COMMON_URL.
     */
    public static final String HOST_QUERYCITY = "http://s.carservice.example/querycity.asmx";
    public static final String HOST_RENTCARINFO = "http://s.carservice.example/rentcarinfo.asmx";
    /**
     * Unlike the other HOST_* values, this one is a bare address on a different subdomain with no
     * .asmx service file after it.
     */
    public static final String HOST_ADMIN = "http://admin.carservice.example";
    /**
     * Driver service base. In this class, only GetOrderDriverInfo appends an operation to it.
     */
    public static final String HOST_DRIVER = "http://s.carservice.example/DriverService.asmx";
    public static final String HOST_ORDERINFO = "http://s.carservice.example/OrderInfo.asmx";
    public static final String HOST_HOTLINEQUERY = "http://s.carservice.example/HotlineQuery.asmx";
    public static final String HOST_ACTIVIES = "http://s.carservice.example/Activities.asmx";
    /**
     * GPS service base, shared by the live position call GetCarPosition and the position history
     * call GetCarHList.
     */
    public static final String HOST_GPS = "http://s.carservice.example/gps.asmx";
    /**
     * Member service base. In this class, only the four customer-feedback methods near the end use
     * it.
     */
    public static final String HOST_MEMBER = "http://s.carservice.example/MemberService.asmx";

    /**
     * 支付宝支付回调地址
     */
    public static final String AlipayURL = M_COMMON_URL + "/mobli_alicode/appnotify.aspx";

    /**
     * 微信支付回调地址
     */
    public static final String WXpayURL = M_COMMON_URL + "/mobli_alicode/wxPaynotify.aspx";

    /**
     * 会员服务规则
     */
    public static final String LEVEL_RULES_URL = M_COMMON_URL + "/ClientLevel.aspx";

    /**
     * 注册协议
     */
    public static final String RegistrationAgreementUrl = M_COMMON_URL + "/ClientCenterDetail.aspx?Type=29&Art=61";

    /**
     * Carries no query string, unlike RegistrationAgreementUrl, which fixes Type and Art. Any
     * parameters have to be appended by whoever uses this value.
     */
    public static final String HelpUrl = M_COMMON_URL + "/ClientCenterDetail.aspx";

    /**
     * Resolved at compile time from HOST_ACTIVIES and returned unchanged by GetShareOrder(), so
     * the field and the method always give the same address.
     */
    public static final String SHARE_ORDER_URL = HOST_ACTIVIES + "/GetCarLifeLotteryOrder";
    /**
     * Returned unchanged by GetShareOrderSucceed(). The server operation is OrderShare, which does
     * not match the method name.
     */
    public static final String SHARE_ORDER_SUCCEED = HOST_ACTIVIES + "/OrderShare";
    /**
     * 登录
     */
    public static String Login() {
        return HOST + "/Login";
    }

    /**
     * 获取手机验证码
     */
    public static String GetMobileCode() {
        return HOST + "/GetMobileCode";
    }

    /**
     * 注册
     */
    public static String Register() {
        return HOST + "/Register";
    }

    /**
     * Targets the RegisterO operation, which is separate from Register above. The exact name forms
     * the final path segment, so it must stay as written.
     */
    public static String RegisterO() {
        return HOST + "/RegisterO";
    }

    /**
     * Goes to the user service. ForgetPwd and ModifyPayPassword are separate operations there, not
     * variants of this one.
     */
    public static String ChangePassword() {
        return HOST + "/ChangePassword";
    }

    /**
     * 获取折扣列表
     */
    public static String GetDisCountList() {
        // The server operation is GetPageList on the activities service, so the method name does
        // not match the path. Search by path segment when tracing this call.
        return HOST_ACTIVIES + "/GetPageList";
    }

    /**
     * 获取精选列表
     */
    public static String GetCarlifeList() {
        return HOST_ACTIVIES + "/GetCarlifeList";
    }

    /**
     * 获取我的租车广告
     */
    public static String GetFocus() {
        return HOST_ACTIVIES + "/GetFocus";
    }

    /*** 用户中心数据 */
    public static String UserCenterData() {
        return HOST + "/UserCenterData";
    }

    /*** 设置支付密码 */
    public static String ModifyPayPassword() {
        return HOST + "/ModifyPayPassword";
    }

    /*** 我的订单*/
    public static String GetUserOrder() {
        return HOST + "/GetUserOrder";
    }

    /**
     * User-side remark list on the user service. The driver remark list is on the order-info
     * service, in GetDriverRemarkList.
     */
    public static String UserRemarkList() {
        return HOST + "/UserRemarkList";
    }

    /***订单详情*/
    public static String GetOrderDetail() {
        // Order detail comes from the order-info service, while the order list in GetUserOrder
        // comes from the user service.
        return HOST_ORDERINFO + "/GetOrderDetail";
    }

    /***未送车取消订单*/
    public static String Cancels() {
        // Ordinary cancellation on the order-info service. Ride-share orders cancel through the
        // CancelWindOrder operation on the same service.
        return HOST_ORDERINFO + "/Cancels";
    }

    /*** 忘记密码 */
    public static String ForgetPwd() {
        return HOST + "/ForgetPwd";
    }

    /***
     * 查询该公司以及全部
     */
    public static String AllPlaceApi() {
        // Query-city service. It also serves the town, city, airport, use-way and article
        // operations below.
        return HOST_QUERYCITY + "/AllPlaceApi";
    }

    /**
     * 查询城镇
     */
    public static String PlaceApi() {
        return HOST_QUERYCITY + "/PlaceApi";
    }

    /**
     * 获取用车列表
     */
    public static String GetRentCarList() {
        // Rent-car service. Listing, hot cars, estimates, pickup and order submission all share
        // this base.
        return HOST_RENTCARINFO + "/GetRentCarList";
    }

    /**
     * 获取首页热门车辆
     */
    public static String GetRentHotCars() {
        return HOST_RENTCARINFO + "/GetRentHotCars";
    }

    /**
     * 预估价接口
     */
    public static String GetEstimatePrice() {
        // GetEstimatePrice and GetEstimate further down are two different operations on the same
        // rent-car service.
        return HOST_RENTCARINFO + "/GetEstimatePrice";
    }

    /**
     * 获取当前版本
     */
    public static String getVersion() {
        return HOST + "/GetMobileCode";
    }

    /**
     * 获取发票列表
     */
    public static String GetInvoiceList() {
        return HOST + "/GetInvoiceList";
    }

    /**
     * 获取订单可用优惠券
     */
    public static String GetCouponForOrderNew() {
        // Order-specific coupons come from the order-info service. GetCouponList reads from the
        // user service, and GetCoupon is a further order-info operation.
        return HOST_ORDERINFO + "/GetCouponForOrderNew";
    }

    /**
     * 订单车辆详情
     */
    public static String PickUp() {
        return HOST_RENTCARINFO + "/PickUp";
    }

    /**
     * 提交订单
     */
    public static String SubOrder() {
        return HOST_RENTCARINFO + "/SubOrder";
    }

    /**
     * 现金支付
     */
    public static String PaybyCash() {
        return HOST_ORDERINFO + "/PaybyCash";
    }

    /**
     * 现金支付（带支付密码）
     */
    public static String PaybyCashPwd() {
        // A separate operation from PaybyCash, on the same order-info service, so each method
        // reaches its own endpoint.
        return HOST_ORDERINFO + "/PaybyCashPwd";
    }

    /**
     * 根据机场接机获取航班号列表
     */
    public static String GetFlightNumber() {
        // Flight lookups use the order-info service, not the query-city service that lists
        // airports.
        return HOST_ORDERINFO + "/GetFlightNumber";
    }

    /**
     * 根据机场和航班号获取航班信息
     */
    public static String GetFlightDetail() {
        // A second order-info operation. It is distinct from GetFlightNumber above.
        return HOST_ORDERINFO + "/GetFlightDetail";
    }

    /**
     * 获取热线列表
     */
    public static String GetHotline() {
        // The hotline service is used by this method only.
        return HOST_HOTLINEQUERY + "/GetHotline";
    }

    /**
     * 获取顺风车可用城市列表
     */
    public static String GetTravelCar() {
        return HOST_RENTCARINFO + "/GetTravelCar";
    }

    /**
     * 评价入口
     */
    public static String UserRemarkManage() {
        return HOST + "/UserRemarkManage";
    }

    /**
     * 获取评价详解
     */
    public static String UserRemarkDetail() {
        return HOST + "/UserRemarkDetail";
    }

    /**
     * 管理发票
     */
    public static String InvoiceManage() {
        return HOST + "/InvoiceManage";
    }

    /**
     * 上传图片
     */
    public static String FileUploadImage() {
        // Image upload goes to the user service; there is no separate upload host.
        return HOST + "/FileUploadImage";
    }

    /**
     * 获取用户信息
     */
    public static String GetUserInfo() {
        return HOST + "/GetUserInfo";
    }

    /**
     * 修改用户信息
     */
    public static String UpdateMyInfo() {
        return HOST + "/UpdateMyInfo";
    }

    /**
     * 判断是否有优惠券
     */
    public static String GetCoupon() {
        return HOST_ORDERINFO + "/GetCoupon";
    }

    /**
     * 获取优惠券列表
     */
    public static String GetCouponList() {
        return HOST + "/GetCouponList";
    }

    /**
     * 获取资金明细列表
     */
    public static String GetFundingList() {
        return HOST + "/GetFundingList";
    }

    /**
     * 获取乘客信息列表
     */
    public static String GetPassengerList() {
        return HOST + "/GetPassengerList";
    }

    /**
     * Gift card top-up sits on the order-info service, alongside GetRechargeId, GetUPMPtn and the
     * cash payment operations.
     */
    public static String GiftCardCharge() {
        return HOST_ORDERINFO + "/GiftCardCharge";
    }

    /**
     * 添加乘客信息
     */
    public static String PassengerManage() {
        return HOST + "/PassengerManage";
    }

    /**
     * 获取最后一个填写的发票信息
     */
    public static String GetUserInvoice() {
        return HOST + "/GetUserInvoice";
    }

    /**
     * 获取微信充值订单号
     */
    public static String GetRechargeId() {
        return HOST_ORDERINFO + "/GetRechargeId";
    }

    /**
     * 获取用户地址列表
     */
    public static String GetUserAddressList() {
        // The server operation is UserAddressList. The Get prefix appears only in the method name.
        return HOST + "/UserAddressList";
    }

    /**
     * 删除用户地址
     */
    public static String DeleteUserAddress() {
        // The server operation is UserAddressDelete, so the word order differs from the method
        // name.
        return HOST + "/UserAddressDelete";
    }

    /**
     * 获取当前订单
     */
    public static String GetNowOrderList() {
        return HOST + "/GetNowOrderList";
    }

    /**
     * 获取可分享的订单
     */
    public static String GetShareOrder() {
        // Reuses the precomputed constant instead of concatenating here, so editing
        // SHARE_ORDER_URL is enough to move this call.
        return SHARE_ORDER_URL;
    }
    /**
     * 订单分享成功
     */
    public static String GetShareOrderSucceed() {
        // Reuses SHARE_ORDER_SUCCEED in the same way, so the field and the method cannot diverge.
        return SHARE_ORDER_SUCCEED;
    }

    /*
    * 获取司机离我的距离
    * */
    public static String GetCarDistanceByOrder() {
        // Distance to the driver is served by the user service, not by the GPS service used for
        // car positions.
        return HOST + "/GetCarDistanceByOrder";
    }

    /*
    * 根据订单获取车辆信息
    * */
    public static String GetCarInfoByOrder() {
        // Also on the user service, even though it returns car data.
        return HOST + "/GetCarInfoByOrder";
    }

    /**
     * 添加到收藏夹
     */
    public static String UserFavoritesAdd() {
        return HOST + "/UserFavoritesAdd";
    }

    /**
     * 不喜欢该司机
     */
    public static String UserFavoritesDelByOrder() {
        // Removal is keyed by order on the server, through the UserFavoritesDelByOrder operation,
        // rather than mirroring UserFavoritesAdd.
        return HOST + "/UserFavoritesDelByOrder";
    }

    /**
     * 添加乘车偏好
     */
    public static String UserHobbySet() {
        return HOST + "/UserHobbySet";
    }

    /**
     * 获取乘车偏好
     */
    public static String UserHobbyGet() {
        return HOST + "/UserHobbyGet";
    }

    /**
     * 获取乘车偏好列表
     */
    public static String UserHobbyGetAll() {
        return HOST + "/UserHobbyGetAll";
    }

    /**
     * 取消订单的提示
     */
    public static String CancelTip() {
        return HOST + "/CancelTip";
    }

    /**
     * 提交评价
     */
    public static String UserAppraiseAdd() {
        return HOST + "/UserAppraiseAdd";
    }

    /**
     * 获取评价列表
     */
    public static String GetDriverRemarkList() {
        // Driver remarks are served by the order-info service. The user's own remarks come from
        // the user service in UserRemarkList.
        return HOST_ORDERINFO + "/GetDriverRemarkList";
    }

    /**
     * 咨询调度
     */
    public static String ChatService() {
        return HOST + "/ChatService";
    }

    /**
     * 咨询调度新
     */
    public static String ChatServiceWithTime() {
        // ChatServiceWithTime is its own operation. It is not ChatService with an extra parameter
        // at this level.
        return HOST + "/ChatServiceWithTime";
    }

    /*
    * 获取呼单聊天内容
    * */
    public static String GetOrderChat() {
        return HOST + "/GetOrderChat";
    }

    /**
     * 获取快呼单车辆列表
     */
    public static String GetQuickOrderCarList() {
        return HOST + "/GetQuickOrderCarList";
    }

    /**
     * 添加快呼单车辆
     */
    public static String AddQuickOrderCarT() {
        // The trailing T belongs to the server operation name AddQuickOrderCarT and has to stay in
        // the path.
        return HOST + "/AddQuickOrderCarT";
    }

    /**
     * 删除快呼单车辆
     */
    public static String DelQuickOrderCar() {
        return HOST + "/DelQuickOrderCar";
    }

    /**
     * 提交疑问
     */
    public static String UserDoubtSet() {
        return HOST + "/UserDoubtSet";
    }

    /**
     * 弹窗修改乘客信息
     */
    public static String ChangePassengerInfo() {
        // Passenger changes from the popup go to the order-info service. PassengerManage and
        // PassengerDel use the user service.
        return HOST_ORDERINFO + "/ChangePassengerInfo";
    }

    /**
     * 删除乘客
     */
    public static String PassengerDel() {
        return HOST + "/PassengerDel";
    }

    /**
     * 删除发票
     */
    public static String InvoiceDel() {
        return HOST + "/InvoiceDel";
    }

    /**
     * 获取用车方式
     */
    public static String GetCarUseWays() {
        return HOST_QUERYCITY + "/GetCarUseWays";
    }

    /**
     * 密码输入错误，获取验证码
     */
    public static String GetPaypassword() {
        return HOST + "/GetPaypassword";
    }

    /**
     * 获取银联订单号
     */
    public static String GetUPMPtn() {
        // An order-info service operation, with the segment used exactly as written.
        return HOST_ORDERINFO + "/GetUPMPtn";
    }

    /**
     * 获取活动信息
     */
    public static String GetAppLoad() {
        return HOST_ACTIVIES + "/GetAppLoad";
    }

    /**
     * 获取所有城市列表
     */
    public static String GetAllCityApi() {
        // The full city list comes from the query-city service, next to AllPlaceApi and PlaceApi.
        return HOST_QUERYCITY + "/GetAllCityApi";
    }

    /**
     * 获取接机ID
     */
    public static String GetAirportId() {
        return HOST_RENTCARINFO + "/GetAirportId";
    }

    /**
     * 获取机场相关
     */
    public static String GetAirportService() {
        return HOST_QUERYCITY + "/GetAirportService";
    }

    /**
     * 根据城市获取机场
     */
    public static String GetAirportListByTown() {
        return HOST_QUERYCITY + "/GetAirportListByTown";
    }

    /**
     * 获取收费明细
     */
    public static String GetChargeDescription() {
        return HOST_RENTCARINFO + "/GetChargeDescription";
    }

    /**
     * 获取账户信息
     */
    public static String GetAccount() {
        return HOST + "/GetAccount";
    }

    /**
     * 发现
     */
    public static String GetAriticalList() {
        return HOST_QUERYCITY + "/GetAriticalList";
    }

    /**
     * 文章详情接口
     */
    public static String GetAriticalDetail() {
        return HOST_QUERYCITY + "/GetAriticalDetail";
    }

    /**
     * 获取车辆位置经纬度
     */
    public static String GetCarPosition() {
        // Live car coordinates come from the GPS service base.
        return HOST_GPS + "/GetCarPosition";
    }

    /*
    * 获取车辆历史位置
    * */
    public static String GetCarHList() { return HOST_GPS + "/GetCarHList";}

    /**
     * 获取洗车券列表
     */
    public static String GetVouchers() {
        return HOST + "/GetVouchers";
    }

    /**
     * 获取洗车券信息
     */
    public static String GetVouchersForOrder() {
        // Order-specific vouchers come from the order-info service. GetVouchers and GetVouchersNew
        // are user service operations.
        return HOST_ORDERINFO + "/GetVouchersForOrder";
    }

    /**
     * 司机上路情况下拉订单详情
     */
    public static String GetOrderDriverInfo() {
        // The only method here built on HOST_DRIVER.
        return HOST_DRIVER + "/GetOrderDriverInfo";
    }

    /**
     * 获取账户额度与优惠规则
     */
    public static String GetFundingRulesAndUMoney() {
        return HOST + "/GetFundingRulesAndUMoney";
    }

    /**
     * 记录网上充值
     */
    public static String AddFundingByUser() {
        return HOST + "/AddFundingByUser";
    }

    /**
     * 获取用户优惠券
     */
    public static String GetVouchersNew() {
        return HOST + "/GetVouchersNew";
    }

    /**
     *生活节抽奖信息
     */
    public static String GetCarLifeLottery(){
        return HOST_ACTIVIES+"/GetCarLifeLottery";
    }

    /*
    * 获取抽奖结果*/
    public static String Lottery(){
        return HOST_ACTIVIES+"/Lottery";
    }
    /**
     * 获取预估价详情
     */
    public static String GetEstimate() {
        // A different operation from GetEstimatePrice, though both sit on the rent-car service.
        return HOST_RENTCARINFO + "/GetEstimate";
    }

    /**
     * 获取转账金额跟手续费说明
     */
    public static String GetTransferAccountsInfo() {
        // The server operation is GetTransModel, so the method name does not match the path
        // segment.
        return HOST + "/GetTransModel";
    }


    /**
     * 获取顺风车行程 乘车路线
     */
    public static String GetCarPassengerRoute() { return HOST_RENTCARINFO + "/GetCarPassengerRoute"; }

    /**
     * 账户转账
     */
    public static String UserTransMoney() {
        return HOST + "/UserTransMoney";
    }

    /**
     * 获取用户名
     */
    public static String GetUserName() {
        return HOST + "/GetUserName";
    }

    /**
     * 顺风车提交订单
     */
    public static String ShunFengCheSubmitOrder() {
        // The server operation is AddWindOrderUser on the rent-car service.
        return HOST_RENTCARINFO + "/AddWindOrderUser";
    }

    /*
    * 顺风车订单详情
    * */
    public static String GetWindOrderDetail() {return HOST_RENTCARINFO + "/GetWindOrderDetail";}

    /*
   * 顺风车订单列表
   * */
    public static String GetWindOrderList() {return HOST_RENTCARINFO + "/GetWindOrderList";}

    /*
    * 顺风车取消订单
    * */
    public static String GetWinCancelOrder() {return HOST_ORDERINFO + "/CancelWindOrder";}

    /*
    * 顺风车锁单
    * */
    public static String LockingWindOrder() {return HOST_RENTCARINFO + "/LockingWindOrder";}

    /*
     * 顺风车车主叫车
     * */
    public static String WindCarTip() {return HOST + "/WindCarTip";}

    /*
    * 查询最新的版本
    * */
    public static String UserCenterDataVersion(){return HOST + "/UserCenterDataVersion";}

    /*
    * 获取帮助中心列表
    * */
    public static String GetHelpCenter(){return HOST + "/GetHelpCenter";}

    /*
    * 注册输入邀请码
    * */
    public static String RegisterInvite(){return HOST + "/RegisterInvite";}

    /*
    * 邀请函接口
    * */
    public static String InviteIntroduction() {return HOST_ACTIVIES + "/InviteIntroduction";}

    /*
    * 我的邀请
    * */
    public static String GetMyInvite() {return HOST + "/GetMyInvite";}

    /*
    * 选择随叫随到提示
    * */
    public static String GetSuiJiaoTip() {return HOST_ACTIVIES + "/GersuijiaoTip";}

    /*
     * 获取最低价车辆
     * */
    public static String GetLowestPriceCar() {return HOST_RENTCARINFO + "/GetLowestPriceCar";}

    /*
 * 获取热门线路最低价格车辆
 * */
    public static String GetHotLineLowestPrice() {return HOST_RENTCARINFO + "/GetHotLineLowestPrice";}

    /*
    * 获取优惠池列表信息
    * */
    public static String getCouponTips(){return HOST + "/getCouponTips";}

    /*
      * 获取银行卡列表
    * */
    public static String GetUserBank(){return HOST+"/GetUserBank";}

    /*
      * 删除银行卡
    * */
    public static String DelUserBank(){return HOST+"/DelUserBank";}

    /**
     * From here down, the bank and withdrawal methods and the last two methods all build on HOST.
     * Only the four feedback methods use HOST_MEMBER.
     */
    public static String GetBank(){return HOST+"/GetBank";}

    public static String AddUserBank(){return HOST+"/AddUserBank";}

    public static String UpdateUserBank(){return HOST+"/UpdateUserBank";}

    public static String UserDrawalsTrans(){return HOST+"/UserDrawalsTrans";}

    public static String UserAskFormoney(){return HOST+"/UserAskFormoney";}

    /**
     * GetUserDrawalTips and GetWithDrawalTips further down are different operations despite their
     * similar names.
     */
    public static String GetUserDrawalTips(){return HOST+"/GetUserDrawalTips";}

    public static String UserDrawalRecord(){return HOST+"/UserDrawalRecord";}

    /**
     * UserDrawalApplyRecord and UserDrawalRecord above are separate operations on the user
     * service.
     */
    public static String UserDrawalApplyRecord(){return HOST+"/UserDrawalApplyRecord";}

    public static String UserInviteList(){return HOST+"/UserInviteList";}

    public static String GetWithDrawalTips(){return HOST+"/GetWithDrawalTips";}

    public static String GetInvoiceType(){return HOST+"/GetInvoiceType";}

    public static String GetUserInvoiceBalance(){return HOST+"/GetUserInvoiceBalance";}

    /**
     * The path segment ends in lowercase "id" (GetCustomerFeedbackByUserid), unlike the method
     * name. The request carries the segment text as written.
     */
    public static String GetCustomerFeedbackByUserId() { return HOST_MEMBER + "/GetCustomerFeedbackByUserid";}
    public static String InsertCustomerFeedback() {return HOST_MEMBER + "/InsertCustomerFeedback";}
    public static String AppendFeedbackReply() {return HOST_MEMBER + "/AppendFeedbackReply";}
    /**
     * Looks up a single feedback thread by its ID on the member service, while AppendFeedbackReply
     * above adds to a thread.
     */
    public static String GetCustomerFeedbackByFeedbackID() {return HOST_MEMBER + "/GetCustomerFeedbackByFeedbackID";}

    /**
     * Order deletion goes to the user service, not the order-info service that handles
     * cancellation.
     */
    public static String UserOrderDel(){return HOST +"/UserOrderDel";}

    /**
     * The current passenger comes from the user service, like the passenger list and passenger
     * management operations.
     */
    public static String GetNowPassenger(){return HOST +"/GetNowPassenger";}
}
