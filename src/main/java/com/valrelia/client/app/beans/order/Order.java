/*
 * Holds one ride order as a serializable bean: a set of integer status codes, plus one field per
 * stage of the order's life, from ordering and dispatch through driver acceptance, boarding,
 * arrival, payment, cancellation, customer-service handling, finishing and commenting. Each field
 * has a getter and setter pair that copies the value in or out with no checks, conversion or side
 * effects. The two driver coordinate fields are also public and can be written directly. No method
 * ties fields together, so the code that fills the object must keep the status code, stage flags,
 * times and amounts consistent. Most fields are wrapper types that start at null, so null reads as
 * "not yet set".
 */
package com.valrelia.client.app.beans.order;

import java.io.Serializable;

/**
 * The int constants are the order status codes that the status field holds. They are not a
 * contiguous range: 0 through 16 cover the ride itself and 30 through 32 cover customer-service
 * handling, so 17 to 29 match no constant. Code that checks a status against a range such as 1 to
 * 16 will miss the service codes. Since the class is Serializable and no field is transient, Java
 * serialization writes every instance field, including the primitive driver coordinates.
 */
public class Order implements Serializable {
    // 正在匹配司机
    public static final int eOrderStatusMatchingDriverType = 1;
    // 正在抢单
    public static final int eOrderStatusGrabingType = 2;
    // 派送结束等待乘客上车
    public static final int eOrderStatusWaitingCustomerInCarType = 3;
    // 乘客上车确认
    public static final int eOrderStatusCustomerConfirmInCarType = 4;
    // 等待支付完成
    public static final int eOrderStatusWaitingPayType = 5;
    // 已经支付
    public static final int eOrderStatusCustomerPaidOnlineType = 6;
    // 乘车完成！
    public static final int eOrderStatusCustomerConfirmFinish = 7;
    // 乘车完成！（未支付）
    public static final int eOrderStatusCustomerNoWayToPaid = 8;
    // 没有空闲车辆，匹配下一辆汽车（结束订单匹配）
    public static final int eOrderStatusNoDriverMatchType = 9;
    // 没有空闲车辆，订单结束
    public static final int eOrderStatusNoDriverType = 10;
    // 乘客主动结束订单（匹配司机中）
    public static final int eOrderStatusCustomerCancelWhenMathType = 11;
    // 乘客主动结束订单（抢单中）
    public static final int eOrderStatusCustomerCancelWhenGrabingType = 12;
    // 等待上车时乘客放弃订单
    public static final int eOrderStatusCustomerCancelWhenWaitingInCar = 13;
    // 司机放弃订单
    public static final int eOrderStatusDriverCancelWhenWaitingInCar = 14;
    // 等待上车超时
    public static final int eOrderStatusWaitingInCarOverTimer = 15;
    // 车辆掉线订单放弃
    public static final int eOrderStatusDriverCancelAfterOffLine = 16;
    // 系统开始找司机
    public static final int eOrderStatusDriverGrabingStartType = 0;
    // 客户服务中
    public static final int eOrderStatusServiceDealingType = 30;
    // 客户服务确认无效订单
    public static final int eOrderStatusServiceConfirmInvalidType = 31;
    // 客户服务确认有效订单
    public static final int eOrderStatusServiceConfirmValidType = 32;
    /**
     * No constants here define which numbers this Short may hold. It starts as null because no
     * initialiser is given, and it stays null until setChargeType is called.
     */
    private Short chargeType; // 收费类型

    // 订单id
    private Long id = null;
    // 线路id
    private Integer routeId = null;
    // 线路名称
    private String routeName = null;
    // 司机id
    private Long driverId = null;
    // 司机姓名
    private String driverName = null;
    // 司机头像
    private String driverAvatar = null;
    // 司机评分
    private Double driverStar = null;
    // 司机电话
    private String driverPhone = null;
    // 车辆品牌id
    private Integer brandId = null;
    // 车辆品牌名称
    private String brandName = null;
    // 车辆型号id
    private Integer modelId = null;
    // 车辆型号名称
    private String modelName = null;
    // 车辆id
    private Long carId = null;
    // 车辆图片
    private String carPicture = null;
    // 车辆牌照
    private String plateNumber = null;
    // 订单状态
    private Short status = null;
    // 是否单人订单
    private Boolean isSingle = null;
    // 下单时间
    private String orderedTime = null;
    // 下单位置（经度）
    private Double orderedLongitude = null;
    // 下单位置（纬度）
    private Double orderedLatitude = null;
    // 是否已经派单
    private Boolean isDispatched = null;
    // 派单时间
    private String dispatchedTime = null;
    // 尝试的派单次数
    private Integer dispatchedCount = null;
    // 是否已经接单
    private Boolean isAccepted = null;
    // 接单时间
    private String acceptedTime = null;
    // 接单位置（经度）
    private Double acceptedLongitude = null;
    // 接单位置（纬度）
    private Double acceptedLatitude = null;
    /**
     * The boarding-stage flag, grouped with the boarding time, address and coordinates that
     * follow. It is a Boolean that may be null, so auto-unboxing it in an if test throws
     * NullPointerException before it is set. Boolean.TRUE.equals(getIsAboard()) is false for both
     * null and false.
     */
    private Boolean isAboard = null;
    // 乘客上车时间
    private String aboardTime = null;
    // 上车地点
    private String aboardAddress = null;
    // 乘客上车位置（经度）
    private Double aboardLongitude = null;
    // 乘客上车位置（纬度）
    private Double aboardLatitude = null;
    // 乘客下车标识
    private Boolean isArrived = null;
    // 乘客下车时间
    private String arrivedTime = null;
    // 乘客下车地点
    private String arrivedAddress = null;
    // 乘客下车位置（经度）
    private Double arrivedLongitude = null;
    // 乘客下车位置（纬度）
    private Double arrivedLatitude = null;
    // 乘车距离
    private Double ridingDistance = null;
    // 乘车金额
    private Double ridingAmount = null;
    // 实际应扣金额
    private Double actualAmount = null;
    // 乘车补贴
    private Double subsidyAmount = null;
    // 是否使用在线支付
    private Boolean isOnlinePaid = null;
    // 在线支付时间
    private String onlinePaidTime = null;
    // 在线支付成功金额
    private Double onlinePaidAmount = null;
    // 在线支付使用的优惠券
    private String onlinePaidCoupon = null;
    // 在线支付的位置（经度）
    private Double onlinePaidLongitude = null;
    // 在线支付的位置（纬度）
    private Double onlinePaidLatitude = null;
    // 乘客实际在线支付的金额
    private Double onlineReceiptedAmount = null;
    // 是否已在线退款
    private Boolean isOnlineRefunded = null;
    // 在线退款时间
    private String onlineRefundedTime = null;
    // 是否线下支付
    private Boolean isOfflinePaid = null;
    // 线下支付时间
    private String offlinePaidTime = null;
    // 线下支付的位置（经度）
    private Double offlinePaidLongitude = null;
    // 线下支付的位置（纬度）
    private Double offlinePaidLatitude = null;
    
    /**
     * The cancellation stage is stored as a flag, a time string and a free-text reason. Nothing
     * here links them to the cancel status codes 11 to 16, so setting status alone leaves these
     * three fields null.
     */
    private Boolean isCancelled = null;
    /**
     * Kept as text, like every other time in this class. The class does no parsing or format
     * checking.
     */
    private String cancelledTime = null;
    private String cancelledReason = null;

    // 是否处理客服反馈信息
    private Boolean isProcessed = null;
    // 处理时间
    private String processedTime = null;
    // 处理客服人员
    private String processedUser = null;
    // 处理客服意见
    private String processedOpinion = null;

    // 是否订单已经完成
    private Boolean isFinished = null;
    // 订单完成时间
    private String finishedTime = null;
    // 是否已经评论
    private Boolean isCommented = null;
    // 评论时间
    private String commentedTime = null;
    // 上车点id
    private Integer bstationId;
    // 上车点名称
    private String bstationName;
    
    public Short getChargeType() {
		return chargeType;
	}

	public void setChargeType(Short chargeType) {
		this.chargeType = chargeType;
	}

	/**
	 * Returns the stored amount as set. Nothing in the class computes it from ridingAmount or
	 * subsidyAmount.
	 */
	public Double getActualAmount() {
		return actualAmount;
	}

	public void setActualAmount(Double actualAmount) {
		this.actualAmount = actualAmount;
	}

	/**
	 * Returns the cancellation flag. This may be null, which is different from false.
	 */
	public Boolean getIsCancelled() {
		return isCancelled;
	}

	public void setIsCancelled(Boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	public String getCancelledTime() {
		return cancelledTime;
	}

	public void setCancelledTime(String cancelledTime) {
		this.cancelledTime = cancelledTime;
	}

	public String getCancelledReason() {
		return cancelledReason;
	}

	public void setCancelledReason(String cancelledReason) {
		this.cancelledReason = cancelledReason;
	}

	/**
	 * Unlike the other coordinates, this is a public primitive double. An unset value therefore
	 * reads as 0.0 rather than null and cannot be told apart from a real zero. Code can also
	 * assign it directly without going through setDriverLongitude.
	 */
	public double driverLongitude;
    /**
     * Has the same primitive and public rules as driverLongitude: the default is 0.0, and direct
     * writes bypass the setter.
     */
    public double driverLatitude;
    
    /**
     * Returns 0.0 when no position has been set. Callers that need to detect a missing driver
     * position cannot do so from this value.
     */
    public double getDriverLongitude() {
		return driverLongitude;
	}

	public void setDriverLongitude(double driverLongitude) {
		this.driverLongitude = driverLongitude;
	}

	public double getDriverLatitude() {
		return driverLatitude;
	}

	public void setDriverLatitude(double driverLatitude) {
		this.driverLatitude = driverLatitude;
	}

	public Integer getBstationId() {
		return bstationId;
	}

	public void setBstationId(Integer bstationId) {
		this.bstationId = bstationId;
	}

	public String getBstationName() {
		return bstationName;
	}

	public void setBstationName(String bstationName) {
		this.bstationName = bstationName;
	}

	/**
	 * Declared in the middle of the accessors, but like any object field it still defaults to null
	 * until setEstationId is called.
	 */
	private Integer estationId;
    private String estationName;
    
    public Integer getEstationId() {
		return estationId;
	}

	public void setEstationId(Integer estationId) {
		this.estationId = estationId;
	}

	public String getEstationName() {
		return estationName;
	}

	public void setEstationName(String estationName) {
		this.estationName = estationName;
	}

	/**
	 * Returns null on a newly built Order, since id starts as null. Unboxing it to a long before
	 * it is set throws NullPointerException.
	 */
	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverAvatar() {
        return driverAvatar;
    }

    /**
     * Returns the rating as a nullable Double. Code that formats or averages it must handle null
     * first.
     */
    public Double getDriverStar() {
        return driverStar;
    }

    public void setDriverStar(Double driverStar) {
        this.driverStar = driverStar;
    }

    public void setDriverAvatar(String driverAvatar) {
        this.driverAvatar = driverAvatar;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public Integer getModelId() {
        return modelId;
    }

    public void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public String getCarPicture() {
        return carPicture;
    }

    public void setCarPicture(String carPicture) {
        this.carPicture = carPicture;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Returns a Short, while the status constants are ints. A comparison such as getStatus() ==
     * eOrderStatusWaitingPayType unboxes to short and widens to int, so a stored 5 matches. If
     * status is still null, the same comparison throws NullPointerException.
     */
    public Short getStatus() {
        return status;
    }

    /**
     * A constant must be cast to fit this parameter. For example, setStatus((short)
     * eOrderStatusWaitingPayType) stores 5. Every defined code, the largest being 32, fits in a
     * short without loss.
     */
    public void setStatus(Short status) {
        this.status = status;
    }

    public Boolean getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(Boolean isSingle) {
        this.isSingle = isSingle;
    }

    /**
     * Returns the order time exactly as stored. Any ordering or date arithmetic needs the caller
     * to parse it first.
     */
    public String getOrderedTime() {
        return orderedTime;
    }

    public void setOrderedTime(String orderedTime) {
        this.orderedTime = orderedTime;
    }

    /**
     * This coordinate is a nullable Double, unlike the primitive driver coordinates. Here, null
     * means no position was recorded.
     */
    public Double getOrderedLongitude() {
        return orderedLongitude;
    }

    public void setOrderedLongitude(Double orderedLongitude) {
        this.orderedLongitude = orderedLongitude;
    }

    public Double getOrderedLatitude() {
        return orderedLatitude;
    }

    public void setOrderedLatitude(Double orderedLatitude) {
        this.orderedLatitude = orderedLatitude;
    }

    public Boolean getIsDispatched() {
        return isDispatched;
    }

    public void setIsDispatched(Boolean isDispatched) {
        this.isDispatched = isDispatched;
    }

    public String getDispatchedTime() {
        return dispatchedTime;
    }

    public void setDispatchedTime(String dispatchedTime) {
        this.dispatchedTime = dispatchedTime;
    }

    /**
     * Returns null before any count is set. An increment written as getDispatchedCount() + 1
     * throws NullPointerException in that state, so the caller must default null to 0 first.
     */
    public Integer getDispatchedCount() {
        return dispatchedCount;
    }

    public void setDispatchedCount(Integer dispatchedCount) {
        this.dispatchedCount = dispatchedCount;
    }

    public Boolean getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(Boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    public String getAcceptedTime() {
        return acceptedTime;
    }

    public void setAcceptedTime(String acceptedTime) {
        this.acceptedTime = acceptedTime;
    }

    public Double getAcceptedLongitude() {
        return acceptedLongitude;
    }

    public void setAcceptedLongitude(Double acceptedLongitude) {
        this.acceptedLongitude = acceptedLongitude;
    }

    public Double getAcceptedLatitude() {
        return acceptedLatitude;
    }

    public void setAcceptedLatitude(Double acceptedLatitude) {
        this.acceptedLatitude = acceptedLatitude;
    }

    /**
     * Returns the boarding flag. Null means it was never set.
     */
    public Boolean getIsAboard() {
        return isAboard;
    }

    public void setIsAboard(Boolean isAboard) {
        this.isAboard = isAboard;
    }

    public String getAboardTime() {
        return aboardTime;
    }

    public void setAboardTime(String aboardTime) {
        this.aboardTime = aboardTime;
    }

    public String getAboardAddress() {
        return aboardAddress;
    }

    public void setAboardAddress(String aboardAddress) {
        this.aboardAddress = aboardAddress;
    }

    public Double getAboardLongitude() {
        return aboardLongitude;
    }

    public void setAboardLongitude(Double aboardLongitude) {
        this.aboardLongitude = aboardLongitude;
    }

    public Double getAboardLatitude() {
        return aboardLatitude;
    }

    public void setAboardLatitude(Double aboardLatitude) {
        this.aboardLatitude = aboardLatitude;
    }

    public Boolean getIsArrived() {
        return isArrived;
    }

    public void setIsArrived(Boolean isArrived) {
        this.isArrived = isArrived;
    }

    public String getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(String arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    public String getArrivedAddress() {
        return arrivedAddress;
    }

    public void setArrivedAddress(String arrivedAddress) {
        this.arrivedAddress = arrivedAddress;
    }

    public Double getArrivedLongitude() {
        return arrivedLongitude;
    }

    public void setArrivedLongitude(Double arrivedLongitude) {
        this.arrivedLongitude = arrivedLongitude;
    }

    public Double getArrivedLatitude() {
        return arrivedLatitude;
    }

    public void setArrivedLatitude(Double arrivedLatitude) {
        this.arrivedLatitude = arrivedLatitude;
    }

    /**
     * The distance is kept as given. Nothing here uses it to compute ridingAmount.
     */
    public Double getRidingDistance() {
        return ridingDistance;
    }

    public void setRidingDistance(Double ridingDistance) {
        this.ridingDistance = ridingDistance;
    }

    public Double getRidingAmount() {
        return ridingAmount;
    }

    public void setRidingAmount(Double ridingAmount) {
        this.ridingAmount = ridingAmount;
    }

    /**
     * The subsidy is stored independently. For example, a ridingAmount of 20.0 and a subsidyAmount
     * of 5.0 do not make actualAmount 15.0 unless a caller sets it that way.
     */
    public Double getSubsidyAmount() {
        return subsidyAmount;
    }

    public void setSubsidyAmount(Double subsidyAmount) {
        this.subsidyAmount = subsidyAmount;
    }

    public Boolean getIsOnlinePaid() {
        return isOnlinePaid;
    }

    public void setIsOnlinePaid(Boolean isOnlinePaid) {
        this.isOnlinePaid = isOnlinePaid;
    }

    public String getOnlinePaidTime() {
        return onlinePaidTime;
    }

    public void setOnlinePaidTime(String onlinePaidTime) {
        this.onlinePaidTime = onlinePaidTime;
    }

    /**
     * The online paid amount and onlineReceiptedAmount are separate fields. This class never
     * compares them or derives one from the other.
     */
    public Double getOnlinePaidAmount() {
        return onlinePaidAmount;
    }

    public void setOnlinePaidAmount(Double onlinePaidAmount) {
        this.onlinePaidAmount = onlinePaidAmount;
    }

    public String getOnlinePaidCoupon() {
        return onlinePaidCoupon;
    }

    public void setOnlinePaidCoupon(String onlinePaidCoupon) {
        this.onlinePaidCoupon = onlinePaidCoupon;
    }

    public Double getOnlinePaidLongitude() {
        return onlinePaidLongitude;
    }

    public void setOnlinePaidLongitude(Double onlinePaidLongitude) {
        this.onlinePaidLongitude = onlinePaidLongitude;
    }

    public Double getOnlinePaidLatitude() {
        return onlinePaidLatitude;
    }

    public void setOnlinePaidLatitude(Double onlinePaidLatitude) {
        this.onlinePaidLatitude = onlinePaidLatitude;
    }

    public Double getOnlineReceiptedAmount() {
        return onlineReceiptedAmount;
    }

    public void setOnlineReceiptedAmount(Double onlineReceiptedAmount) {
        this.onlineReceiptedAmount = onlineReceiptedAmount;
    }

    /**
     * The refund flag and time are set separately from the payment fields. Marking a refund does
     * not clear isOnlinePaid or the paid amount.
     */
    public Boolean getIsOnlineRefunded() {
        return isOnlineRefunded;
    }

    public void setIsOnlineRefunded(Boolean isOnlineRefunded) {
        this.isOnlineRefunded = isOnlineRefunded;
    }

    public String getOnlineRefundedTime() {
        return onlineRefundedTime;
    }

    public void setOnlineRefundedTime(String onlineRefundedTime) {
        this.onlineRefundedTime = onlineRefundedTime;
    }

    /**
     * Online and offline payment flags are independent Booleans. The class does not stop both from
     * being true at the same time.
     */
    public Boolean getIsOfflinePaid() {
        return isOfflinePaid;
    }

    public void setIsOfflinePaid(Boolean isOfflinePaid) {
        this.isOfflinePaid = isOfflinePaid;
    }

    public String getOfflinePaidTime() {
        return offlinePaidTime;
    }

    public void setOfflinePaidTime(String offlinePaidTime) {
        this.offlinePaidTime = offlinePaidTime;
    }

    public Double getOfflinePaidLongitude() {
        return offlinePaidLongitude;
    }

    public void setOfflinePaidLongitude(Double offlinePaidLongitude) {
        this.offlinePaidLongitude = offlinePaidLongitude;
    }

    public Double getOfflinePaidLatitude() {
        return offlinePaidLatitude;
    }

    public void setOfflinePaidLatitude(Double offlinePaidLatitude) {
        this.offlinePaidLatitude = offlinePaidLatitude;
    }

    /**
     * Starts the customer-service block: flag, time, user and opinion. These are set independently
     * of status codes 30 to 32, which describe the same handling.
     */
    public Boolean getIsProcessed() {
        return isProcessed;
    }

    public void setIsProcessed(Boolean isProcessed) {
        this.isProcessed = isProcessed;
    }

    public String getProcessedTime() {
        return processedTime;
    }

    public void setProcessedTime(String processedTime) {
        this.processedTime = processedTime;
    }

    public String getProcessedUser() {
        return processedUser;
    }

    public void setProcessedUser(String processedUser) {
        this.processedUser = processedUser;
    }

    public String getProcessedOpinion() {
        return processedOpinion;
    }

    public void setProcessedOpinion(String processedOpinion) {
        this.processedOpinion = processedOpinion;
    }

    /**
     * Setting status to 7 or 8 does not set this flag, and setting the flag does not change
     * status. Each must be written on its own.
     */
    public Boolean getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(Boolean isFinished) {
        this.isFinished = isFinished;
    }

    public String getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(String finishedTime) {
        this.finishedTime = finishedTime;
    }

    /**
     * Returns the comment flag. It may be null for orders where the comment stage was never
     * recorded.
     */
    public Boolean getIsCommented() {
        return isCommented;
    }

    public void setIsCommented(Boolean isCommented) {
        this.isCommented = isCommented;
    }

    public String getCommentedTime() {
        return commentedTime;
    }

    public void setCommentedTime(String commentedTime) {
        this.commentedTime = commentedTime;
    }
    
    /**
     * 接单阶段的计时
     */
    private Long acceptLeftTime = null;

    /**
     * 等待上车阶段的计时
     */
    private Long aboardLeftTime = null;

    /**
     * Returns the accept-stage timer as a nullable Long. It is null until setAcceptLeftTime is
     * called, so arithmetic on it needs a null check first.
     */
    public Long getAcceptLeftTime() {
        return acceptLeftTime;
    }

    public void setAcceptLeftTime(Long acceptLeftTime) {
        this.acceptLeftTime = acceptLeftTime;
    }

    /**
     * Returns the waiting-to-board timer. This shares the null rule of getAcceptLeftTime and is
     * stored separately from it.
     */
    public Long getAboardLeftTime() {
        return aboardLeftTime;
    }

    /**
     * Stores the boarding timer as given. Nothing here counts it down or compares it with
     * aboardTime.
     */
    public void setAboardLeftTime(Long aboardLeftTime) {
        this.aboardLeftTime = aboardLeftTime;
    }
}
