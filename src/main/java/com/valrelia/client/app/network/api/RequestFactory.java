/*
 * Builds configured API request objects, one static method per server endpoint, grouped into
 * nested classes mostly by the endpoint's path prefix. Every method fills a fresh Hashtable of
 * parameters and picks a request type. ApiJsonRequest is used for untyped replies, and
 * ApiObjectRequest or ApiArrayRequest is bound to a bean class for typed ones. The method then
 * passes the request, an endpoint path and the parameters to the inherited configRequest and
 * returns the request. Calls share no state and need no particular order. Because Hashtable
 * rejects null values, any boxed argument that is put without a null check throws
 * NullPointerException when it is null.
 */
package com.valrelia.client.app.network.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valrelia.client.app.beans.LatLng;
import com.valrelia.client.app.beans.PromoteVersionInfo;
import com.valrelia.client.app.beans.Promotion;
import com.valrelia.client.app.beans.StatisticInfo;
import com.valrelia.client.app.beans.array.CommentLabelList;
import com.valrelia.client.app.beans.array.CouponList;
import com.valrelia.client.app.beans.array.CurrentOrderList;
import com.valrelia.client.app.beans.array.DriverCommentList;
import com.valrelia.client.app.beans.array.HistoryOrderList;
import com.valrelia.client.app.beans.array.MessageList;
import com.valrelia.client.app.beans.array.ParameterList;
import com.valrelia.client.app.beans.array.StationList;
import com.valrelia.client.app.beans.comment.DriverComment;
import com.valrelia.client.app.beans.comment.DriverStatistic;
import com.valrelia.client.app.beans.order.Order;
import com.valrelia.client.app.beans.passenger.Passenger;
import com.valrelia.client.app.beans.route.CityPrice;
import com.valrelia.client.app.beans.route.RouteDriver;
import com.valrelia.client.app.beans.shuttlebus.array.DriverList;
import com.valrelia.client.app.beans.shuttlebus.array.RouteList;
import com.valrelia.client.app.common.network.ApiArrayRequest;
import com.valrelia.client.app.common.network.ApiJsonRequest;
import com.valrelia.client.app.common.network.ApiObjectRequest;
import com.valrelia.client.app.common.network.ApiRequest;
import com.valrelia.client.app.common.network.BaseRequestFactory;
import com.valrelia.client.app.utils.ImageUtils;

import java.util.Hashtable;

/**
 * The nested classes reach configRequest through this inheritance from BaseRequestFactory, so they
 * hold no helpers of their own.
 */
public class RequestFactory extends BaseRequestFactory {
	
    /**
     * Builders for endpoints under the system/ path: login, verification code, city lookup, push
     * token, picture upload, version, launch, advertisement and parameter queries.
     */
    public static class system {

    

        /**
         * All four arguments are put without checks, so a null phone, code or coordinate throws
         * NullPointerException inside Hashtable.put before any request object exists.
         */
        public static ApiJsonRequest creatLoginRequest(String phoneNumber, String verifyCode, Double longitude, Double latitude) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("phone", phoneNumber);
            params.put("verifyCode", verifyCode);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/login", params);
            return request;
        }

        /**
         * Sends only the phone number to system/getVerifyCode. creatLoginRequest takes a
         * verifyCode alongside the same "phone" key.
         */
        public static ApiJsonRequest creatPreloginRequest(String phoneNumber) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("phone", phoneNumber);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/getVerifyCode", params);
            return request;
        }

        /**
         * Reads point.longitude and point.latitude directly, so a null point fails with
         * NullPointerException. The coordinates are put as they are, not converted to strings as
         * in location.createGetGpsLocationRequest.
         */
        public static ApiJsonRequest createQueryOpenedCityRequest(LatLng point) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("longitude", point.longitude);
            params.put("latitude", point.latitude);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/getOpenedCity", params);
            return request;
        }

        /**
         * The parameter table stays empty, but an empty Hashtable is still passed to configRequest
         * rather than null. The path alone selects the action.
         */
        public static ApiJsonRequest creatLogoutRequest() {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/logout", params);
            return request;
        }

        /**
         * Same empty-parameter pattern as logout; only the endpoint path differs.
         */
        public static ApiJsonRequest creatGetChatTokenRequest() {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/getChatToken", params);
            return request;
        }

        /**
         * The push channel is converted to text before it is stored, so a channel of 2 is sent as
         * "2". A null deviceToken throws on put.
         */
        public static ApiJsonRequest creatReportTokenRequest(String deviceToken, int pushChannel) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("pushToken", deviceToken);
            params.put("pushChannel", String.valueOf(pushChannel));
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/reportPushToken", params);
            return request;
        }

        /**
         * Picture uploads are one of only two builders here that use POST.
         */
        public static ApiJsonRequest creatUploadPhotoRequest(int pictureType, Bitmap bit) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("pictureType", pictureType);
            // Type 1 sends no isNew flag. Any other type, for example 3, adds isNew=1 alongside
            // pictureType=3.
            if (pictureType != 1) {
                params.put("isNew", 1);
            }
            // The bitmap is encoded to a Base64 string by ImageUtils before it goes into the
            // table, so the request carries text rather than raw bytes.
            String strMyImage = ImageUtils.bitmap2StrByBase64(bit);
            params.put("pictureData", strMyImage);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.POST);
            configRequest(request, "system/uploadPicture", params);
            return request;
        }

        /**
         * Bound to PromoteVersionInfo, so the reply is typed rather than raw JSON. Like
         * createQueryOpenedCityRequest, it needs a non-null point.
         */
        public static ApiObjectRequest<PromoteVersionInfo> creatGetVersionInfoRequest(LatLng point) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("longitude", point.longitude);
            params.put("latitude", point.latitude);
            ApiObjectRequest<PromoteVersionInfo> request = new ApiObjectRequest<PromoteVersionInfo>(PromoteVersionInfo.class, ApiRequest.Method.GET);
            configRequest(request, "system/getVersion", params);
            return request;
        }

        /**
         * Sends no parameters; only the system/reportLaunch path identifies the call.
         */
        public static ApiJsonRequest createReportLaunchRequest() {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/reportLaunch", params);
            return request;
        }

        /**
         * Sends no parameters and returns the untyped JSON request for the advertisement endpoint.
         */
        public static ApiJsonRequest createAdvertisementRequest() {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/advertisement", params);
            return request;
        }

        /**
         * Each argument is optional and is skipped when null. For example, (null, 0, 20) sends
         * only startIndex=0 and pageSize=20, while (null, null, null) sends an empty table.
         */
        public static ApiObjectRequest<ParameterList> createQueryParameterRequest(String parameterId, Integer startIndex, Integer pageSize) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            if (parameterId != null) {
                params.put("parameterId", parameterId);
            }
            if (startIndex != null) {
                params.put("startIndex", startIndex);
            }
            if (pageSize != null) {
                params.put("pageSize", pageSize);
            }
            ApiObjectRequest<ParameterList> request = new ApiObjectRequest<ParameterList>(ParameterList.class, ApiRequest.Method.GET);
            configRequest(request, "system/queryParameter", params);
            return request;
        }
    }

    /**
     * Builders for reading and saving the passenger profile.
     */
    public static class passenger {

        /**
         * The JSON key "passenger" is set on the typed request before configRequest runs.
         */
        public static ApiObjectRequest<Passenger> creategetPassengerRequest() {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiObjectRequest<Passenger> request = new ApiObjectRequest<Passenger>(Passenger.class, ApiRequest.Method.GET);
            request.setJsonKey("passenger");
            configRequest(request, "passenger/getPassenger", params);
            return request;
        }

        /**
         * Declared with a raw ApiObjectRequest return type, although the object built is bound to
         * Passenger. Each field is added only when non-null, so a call with only a name sends just
         * "name".
         */
        public static ApiObjectRequest createSavePassengerRequest(Integer cityId, String name, Short sex) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiObjectRequest<Passenger> request = new ApiObjectRequest<Passenger>(Passenger.class, ApiRequest.Method.GET);
            if (cityId != null) {
                params.put("cityId", cityId);
            }

            if (name != null) {
                params.put("name", name);
            }

            if (sex != null) {
                params.put("sex", sex);
            }

            configRequest(request, "passenger/savePassenger", params);
            return request;
        }

    }

    /**
     * Holds the position and address builders and also a second query-parameter builder that
     * targets system/queryParameter.
     */
    public static class location {

        /**
         * Type and both coordinates are put unchecked, so any null among them throws
         * NullPointerException.
         */
        public static ApiJsonRequest createReportPositionRequest(Short type, Double longitude, Double latitude) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("type", type);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "location/reportPosition", params);
            return request;
        }

        /**
         * The primitive doubles are turned into strings, so 121.5 is sent as "121.5". Primitives
         * cannot be null, so this builder cannot fail on put.
         */
        public static ApiJsonRequest createGetGpsLocationRequest(double longitude, double latitude) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("longitude", String.valueOf(longitude));
            params.put("latitude", String.valueOf(latitude));
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "location/getAddress", params);
            return request;
        }

        /**
         * Hits the same path as system.createQueryParameterRequest but differs in three ways. It
         * requires every argument, sends the paging ints as strings ("0", "20"), and returns an
         * untyped ApiJsonRequest instead of a ParameterList request. A null parameterId throws
         * here instead of being skipped.
         */
        public static ApiJsonRequest createPassengerSystemQueryParameterRequest(String parameterId, int startIndex, int pageSize) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("parameterId", parameterId);
            params.put("startIndex", String.valueOf(startIndex));
            params.put("pageSize", String.valueOf(pageSize));
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "system/queryParameter", params);
            return request;
        }
    }

    /**
     * Builders for unread counts, message lists, marking messages read and warm prompts.
     */
    public static class message {

        /**
         * Takes no arguments and sends an empty table to the unread-count endpoint.
         */
        public static ApiJsonRequest createMessageCountRequest() {

            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "message/getUnreadMessageCount", params);
            return request;

        }

        /**
         * Popup and status are filters that are left out when null. Paging values are mandatory: a
         * null startIndex or pageSize throws on put.
         */
        public static ApiObjectRequest<MessageList> createQueryMessageListRequest(Integer startIndex, Integer pageSize, Integer status, Integer popup) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();

            if (popup != null) {
                params.put("popup", popup);
            }
            if (status != null) {
                params.put("status", status);
            }
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            ApiObjectRequest<MessageList> request = new ApiObjectRequest<MessageList>(MessageList.class, ApiRequest.Method.GET);
            configRequest(request, "message/queryMessage", params);
            return request;
        }

        /**
         * The long ID is converted to text, so 42 becomes "42". Because it is a primitive, it can
         * never be null.
         */
        public static ApiJsonRequest createReadMessageRequest(long messageId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("messageId", String.valueOf(messageId));
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "message/readMessage", params);
            return request;
        }

        /**
         * The boxed promptCount is put unchecked and must not be null.
         */
        public static ApiJsonRequest createQueryWarmPromptRequest(Integer promptCount) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("promptCount", promptCount);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "message/queryWarmPrompt", params);
            return request;
        }
    }

    /**
     * Builders for city prices, nearby drivers and routes, route stations and drivers, and driver
     * details.
     */
    public static class route {

        /**
         * Sets the JSON key "price" on the CityPrice request. The primitive cityId is autoboxed as
         * an Integer, not sent as a string.
         */
        public static ApiObjectRequest<CityPrice> createQueryCityPriceRequest(int cityId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("cityId", cityId);
            ApiObjectRequest<CityPrice> request = new ApiObjectRequest<CityPrice>(CityPrice.class, ApiRequest.Method.GET);
            request.setJsonKey("price");
            configRequest(request, "route/getCityPrice", params);
            return request;
        }

        /**
         * Coordinates are converted to strings as in createGetGpsLocationRequest. The reply is
         * bound to DriverList.
         */
        public static ApiObjectRequest<DriverList> createQueryNearbyDriverRequest(double longitude, double latitude) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("longitude", String.valueOf(longitude));
            params.put("latitude", String.valueOf(latitude));
            ApiObjectRequest<DriverList> request = new ApiObjectRequest<DriverList>(DriverList.class, ApiRequest.Method.GET);
            configRequest(request, "route/queryNearbyDriver", params);
            return request;
        }

        /**
         * The boxed routeId is put unchecked, so null throws NullPointerException.
         */
        public static ApiObjectRequest<StationList> createQueryRouteStationRequest(Integer routeId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("routeId", routeId);
            ApiObjectRequest<StationList> request = new ApiObjectRequest<StationList>(StationList.class, ApiRequest.Method.GET);
            configRequest(request, "route/queryRouteStation", params);
            return request;
        }

        /**
         * The coordinates are Double objects passed to String.valueOf(Object), so a null
         * coordinate is sent as the text "null" rather than throwing. The paging Integers are put
         * directly and do throw on null.
         */
        public static ApiObjectRequest<RouteList> creatQueryNearbyRouteRequest(Double longitude, Double latitude, Integer startIndex, Integer pageSize) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("longitude", String.valueOf(longitude));
            params.put("latitude", String.valueOf(latitude));
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            ApiObjectRequest<RouteList> request = new ApiObjectRequest<RouteList>(RouteList.class, ApiRequest.Method.GET);
            configRequest(request, "route/queryNearbyRoute", params);
            return request;

        }

        /**
         * The routeId is required. Paging is optional, so (7, null, null) sends only routeId=7.
         */
        public static ApiObjectRequest<DriverList> createQueryRouteDriverRequest(Integer routeId, Integer startIndex, Integer pageSize) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("routeId", routeId);
            if (startIndex != null) {
                params.put("startIndex", startIndex);
            }
            if (pageSize != null) {
                params.put("pageSize", pageSize);
            }
            ApiObjectRequest<DriverList> request = new ApiObjectRequest<DriverList>(DriverList.class, ApiRequest.Method.GET);
            configRequest(request, "route/queryRouteDriver", params);
            return request;
        }

        /**
         * The primitive driverId is autoboxed, and the reply is keyed by "driver" through
         * setJsonKey.
         */
        public static ApiObjectRequest<RouteDriver> createGetRouteDriverInfoRequest(long driverId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("driverId", driverId);
            ApiObjectRequest<RouteDriver> request = new ApiObjectRequest<RouteDriver>(RouteDriver.class, ApiRequest.Method.GET);
            request.setJsonKey("driver");
            configRequest(request, "route/getRouteDriver", params);
            return request;
        }
    }

    /**
     * Builders for creating, querying, boarding, cancelling, paying, dialing and recreating
     * orders.
     */
    public static class order {

        /**
         * The route and both coordinates are required. The driverId is added only when supplied,
         * so a null driver sends three parameters instead of four.
         */
        public static ApiJsonRequest createCreateOrderRequest(Integer routeId, Long driverId, Double longitude, Double latitude) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("routeId", routeId);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            if (driverId != null) {
                params.put("driverId", driverId);
            }
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "order/createOrder", params);
            return request;
        }

        /**
         * Sends no parameters; the server side supplies the current orders as a CurrentOrderList.
         */
        public static ApiObjectRequest<CurrentOrderList> createQueryCurrentOrderRequest() {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiObjectRequest<CurrentOrderList> request = new ApiObjectRequest<CurrentOrderList>(CurrentOrderList.class, ApiRequest.Method.GET);
            configRequest(request, "order/queryCurrentOrder", params);
            return request;
        }

        /**
         * The order ID is required, and the reply is keyed by "order".
         */
        public static ApiObjectRequest<Order> creatGetPassengerOrderRequest(Long orderId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("orderId", orderId);
            ApiObjectRequest<Order> request = new ApiObjectRequest<Order>(Order.class, ApiRequest.Method.GET);
            request.setJsonKey("order");
            configRequest(request, "order/getOrder", params);
            return request;
        }

        /**
         * Order ID and coordinates are all put unchecked and must be non-null.
         */
        public static ApiJsonRequest creatConfirmAboardRequest(Long orderId, Double longitude, Double latitude) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("orderId", orderId);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "order/confirmAboard", params);
            return request;
        }

        /**
         * The reason is optional and omitted when null. The order ID and coordinates are still
         * required.
         */
        public static ApiJsonRequest creatCancelOrderRequest(Long orderId, String reason, Double longitude, Double latitude) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("orderId", orderId);
            if (reason != null) {
                params.put("reason", reason);
            }
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "order/cancelOrder", params);
            return request;
        }

        /**
         * A coupon code is dropped both when null and when empty, because TextUtils.isEmpty covers
         * both. Most other optional strings here are checked only for null. The payType is added
         * only when non-null.
         */
        public static ApiJsonRequest createPayOrderOnlineRequest(Long orderId, Double longitude, Double latitude, String couponCode, Short payType) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("orderId", orderId);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            if (!TextUtils.isEmpty(couponCode)) {
                params.put("couponCode", couponCode);
            }
            if (payType != null) {
                params.put("payType", payType);
            }
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "order/payOrderOnline", params);
            return request;
        }

        /**
         * Unlike the other order builders, the order ID is optional here. The coordinates remain
         * mandatory.
         */
        public static ApiJsonRequest createPayOrderOfflineRequest(Long orderId, Double longitude, Double latitude) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            if (orderId != null) {
                params.put("orderId", orderId);
            }
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "order/payOrderOffline", params);
            return request;
        }

        /**
         * Both paging values are required; null in either throws on put.
         */
        public static ApiObjectRequest<HistoryOrderList> createQueryHistoryOrderRequest(Integer startIndex, Integer pageSize) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            ApiObjectRequest<HistoryOrderList> request = new ApiObjectRequest<HistoryOrderList>(HistoryOrderList.class, ApiRequest.Method.GET);
            configRequest(request, "order/queryHistoryOrder", params);
            return request;
        }

        /**
         * Sends just the order ID; a null ID throws.
         */
        public static ApiJsonRequest createReportDialRequest(Long orderId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("orderId", orderId);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "order/reportDial", params);
            return request;
        }

        /**
         * All five values, including message, are put unchecked, so any null argument throws
         * before configRequest runs.
         */
        public static ApiJsonRequest recreateCreateOrderRequest(Integer routeId, Long orderId, Double longitude, Double latitude, String message) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("routeId", routeId);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("orderId", orderId);
            params.put("message", message);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "order/recreateOrder", params);
            return request;
        }
    }

    /**
     * Builders for promotions and coupons.
     */
    public static class promotion {

        /**
         * This is the only builder that uses ApiArrayRequest: the Promotion list is read under the
         * key "promotionList". A null targetType sends an empty table.
         */
        public static ApiArrayRequest<Promotion> creatQueryPromotionRequest(String targetType) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            if (targetType != null) {
                params.put("targetType", targetType);
            }
            ApiArrayRequest<Promotion> request = new ApiArrayRequest<Promotion>(Promotion.class, ApiRequest.Method.GET);
            request.setJsonKey("promotionList");
            configRequest(request, "promotion/queryPromotion", params);
            return request;
        }

        /**
         * The coupon code is put unchecked. An empty string is sent as it is, but null throws.
         */
        public static ApiJsonRequest creatBindCouponRequest(String couponCode) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("couponCode", couponCode);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "promotion/bindCoupon", params);
            return request;
        }

        /**
         * Paging values are required, in the same way as createQueryHistoryOrderRequest.
         */
        public static ApiObjectRequest<CouponList> creatQueryCouponListRequest(Integer startIndex, Integer pageSize) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            ApiObjectRequest<CouponList> request = new ApiObjectRequest<CouponList>(CouponList.class, ApiRequest.Method.GET);
            configRequest(request, "promotion/queryCoupon", params);
            return request;
        }
    }

    /**
     * A single builder that sends feedback text; a null content throws.
     */
    public static class feedback {

        public static ApiJsonRequest createCommitFeedbackRequest(String content) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("content", content);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "feedback/commitFeedback", params);
            return request;
        }
    }

    /**
     * Builders for the statistics summary and withdrawals.
     */
    public static class finance {

        /**
         * Sends no parameters and binds the reply to StatisticInfo.
         */
        public static ApiObjectRequest<StatisticInfo> creatGetStatisticInfoRequest() {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiObjectRequest<StatisticInfo> request = new ApiObjectRequest<StatisticInfo>(StatisticInfo.class, ApiRequest.Method.GET);
            configRequest(request, "finance/getStatistic", params);
            return request;
        }

        /**
         * Withdrawals use POST, like the picture upload. The three strings must be non-null, and
         * the primitive amount is autoboxed as a Long.
         */
        public static ApiJsonRequest creatWithdrawRequest(String bank, String holder, String cardno, long amount) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("bank", bank);
            params.put("holder", holder);
            params.put("cardno", cardno);
            params.put("amount", amount);
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.POST);
            configRequest(request, "finance/withdraw", params);
            return request;
        }
    }

    /**
     * Builders for driver comments, comment labels and driver statistics.
     */
    public static class comment {

        /**
         * The reply is keyed by "comment" and bound to DriverComment; a null orderId throws.
         */
        public static ApiObjectRequest<DriverComment> createGetDriverCommentRequest(Long orderId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("orderId", orderId);
            ApiObjectRequest<DriverComment> request = new ApiObjectRequest<DriverComment>(DriverComment.class, ApiRequest.Method.GET);
            request.setJsonKey("comment");
            configRequest(request, "comment/getDriverComment", params);
            return request;
        }

        /**
         * The star rating is required. The content and labelIds are each added only when non-null,
         * and labelIds is passed through as one string as given.
         */
        public static ApiJsonRequest createCommitDriverCommentRequest(Long orderId, Short star, String content, String labelIds) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("orderId", orderId);
            params.put("star", star);
            if (content != null) {
                params.put("content", content);
            }
            if (labelIds != null) {
                params.put("labelIds", labelIds);
            }

            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            configRequest(request, "comment/commitDriverComment", params);
            return request;
        }

        /**
         * Sends no parameters and binds the reply to CommentLabelList.
         */
        public static ApiObjectRequest<CommentLabelList> createGetCommentLabelRequest() {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            ApiObjectRequest<CommentLabelList> request = new ApiObjectRequest<CommentLabelList>(CommentLabelList.class, ApiRequest.Method.GET);
            configRequest(request, "comment/getCommentLabel", params);
            return request;
        }

        /**
         * The driverId goes through String.valueOf(Object), so null becomes the text "null"
         * instead of throwing. The startIndex and pageSize are put directly and must be non-null.
         */
        public static ApiObjectRequest<DriverCommentList> createQueryDriverCommentRequest(Integer startIndex, Integer pageSize, Long driverId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("driverId", String.valueOf(driverId));
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            ApiObjectRequest<DriverCommentList> request = new ApiObjectRequest<DriverCommentList>(DriverCommentList.class, ApiRequest.Method.GET);
            configRequest(request, "comment/queryDriverComment", params);
            return request;
        }

        /**
         * The driverId is converted with the same String.valueOf call, so 15 is sent as "15" and
         * null as "null".
         */
        public static ApiObjectRequest<DriverStatistic> createGetDriverStatisticRequest(Long driverId) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("driverId", String.valueOf(driverId));
            ApiObjectRequest<DriverStatistic> request = new ApiObjectRequest<DriverStatistic>(DriverStatistic.class, ApiRequest.Method.GET);
            configRequest(request, "comment/getDriverStatistic", params);
            return request;
        }
    }
}
