/*
 * Declares the app's HTTP calls as a Retrofit interface. Working instances are obtained through
 * ServiceFactory, which asks RetrofitClient for an implementation based on ApiUrls.userApiUrl. A
 * caller gets an instance, calls a method and receives an Observable, or for two city calls a
 * Call. Bodies are model classes, string maps or JSONObjects, serialized by the client's
 * converter. Replies are returned raw as ResponseBody or parsed into JSONObject, GalveNexResult or
 * WeatherResult, the last matching WeatherResultConsumer.
 */
package com.galvenex.xyzw.network.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.model.CheckUpdate;
import com.galvenex.xyzw.model.HomeCommItemsModel;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.model.MineCardResultModel;
import com.galvenex.xyzw.model.SearchLegalResultModel;
import com.galvenex.xyzw.model.UploadPicResultMode;
import com.galvenex.xyzw.model.WeatherFinalModel;
import com.galvenex.xyzw.model.WeatherRequestModel;
import com.galvenex.xyzw.model.WeatherResRowsModel;
import com.galvenex.xyzw.model.GalveNexResult;
import com.galvenex.xyzw.network.requestModel.ChannelAuthModel;
import com.galvenex.xyzw.network.requestModel.FaceCheckModel;
import com.galvenex.xyzw.network.requestModel.GetReleaseInfoModel;
import com.galvenex.xyzw.network.requestModel.LoginRequestModel;
import com.galvenex.xyzw.network.requestModel.NaturalRegisterRequest;
import com.galvenex.xyzw.network.responseModel.WeatherResult;
import com.galvenex.xyzw.network.rpc.model.AddNatureRequestModel;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.rpc.model.SearchRequestModel;
import com.zalvelix.common.track.model.TrackRecord;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * A path without a leading slash resolves under the path of ApiUrls.userApiUrl. One starting with
 * "/" replaces that path and keeps only scheme and host. Typed returns such as JSONObject or
 * GalveNexResult need a converter able to produce them. ResponseBody returns come back unparsed.
 */
public interface NetWorkService {
    /**
     * The full generic type GalveNexResult<HomeCommItemsModel> is what Retrofit hands to the
     * converter, so the wrapper and its payload are parsed in one step.
     */
    @GET("getDefaultCommItems")
    Observable<GalveNexResult<HomeCommItemsModel>> commItems();

    /**
     * loginLegal and loginNature post the same LoginRequestModel type to different paths and
     * return the raw body, so each caller parses the reply itself.
     */
    @POST("loginLegalUser")
    Observable<ResponseBody> loginLegal(@Body LoginRequestModel params);

    @POST("loginNatureUser")
    Observable<ResponseBody> loginNature(@Body LoginRequestModel params);

    @GET("getAuthNatural")
    Observable<ResponseBody> getLegalNoramlInfo();

    @POST("releaseLegalAuth")
    Observable<ResponseBody> releaseLegalAuth(@Body Map<String, String> params);

    /**
     * The trailing slash is kept, so the request path ends with naturalReg/.
     */
    @POST("naturalReg/")
    Observable<ResponseBody> registerNature(@Body NaturalRegisterRequest params);


    /**
     * hotSearch and hotSearchPost post to the same path without a body parameter, so Retrofit
     * sends an empty body. One returns the reply unparsed; the other needs it parsed into a
     * JSONObject.
     */
    @POST("hotSearch")
    Observable<ResponseBody> hotSearch();


    @POST("hotSearch")
    Observable<JSONObject> hotSearchPost();

    /**
     * 人脸识别
     */
    @POST("naturalAuth/facereCognition")
    Observable<CommonResponseModel> naturalAuthFaceRecoginitionGet(@Body FaceCheckModel params);

    /**
     * 人脸识别
     */
    @POST("naturalAuth/getNaturalAuth")
    Observable<CommonResponseModel> getNaturalAuth(@Body FaceCheckModel params);

    /**
     * Same path and body type as searchInfo; this variant leaves the reply unparsed.
     */
    @POST("searchInfo")
    Observable<ResponseBody> keySearch(@Body SearchRequestModel params);

    /**
     * 图片验证码重新获取
     */
    @GET("getImgVerifyCode")
    Observable<JSONObject> getImageCode();

    /**
     * 获取手机验证码
     */
    @POST("/sga/user/sendCodeMessage")
    Observable<JSONObject> getVerityCode(@Body Map<String, String> map);


    /**
     * 手机验证码登录, 静默注册
     */
    @POST("/sga/user/tempLogin")
    Observable<JSONObject> tempLogin(@Body Map<String, String> map);



    /**
     * 自然人已触达列表
     */
    @POST("secondAuthBlack")
    Observable<JSONObject> confirmTwice(@Body Map<String, String> map);

    /**
     * 企业人已触达列表
     */
    @POST("secondEntAuthBlack")
    Observable<JSONObject> confirmLegalTwice(@Body Map<String, String> map);



    /**
     * sendMsgToCa
     */
    @POST("sendMsgToCa")
    Observable<JSONObject> getCodeFromCA(@Body Map<String, String> map);

    /**
     * regCheckByCard
     */
    @POST("regCheckByCard")
    Observable<JSONObject> checkAuth(@Body Map<String, String> map);

    /**
     * userCancellationQueryReg
     */
    @POST("/sga/user/userCancellationQueryReg")
    Observable<JSONObject> confirmFromCA(@Body Map<String, String> map);



    /**
     * 注销发送短信接口
     */
    @POST("/sga/user/userCancellationSms")
    Observable<JSONObject> getCodeFromXY(@Body Map<String, String> map);



    /**
     * 注销接口
     */
    @POST("/sga/user/userCancellation")
    Observable<JSONObject> unregisterAccount(@Body Map<String, String> map);

    /**
     * 获取CA证书相关接口
     */
  @POST("/sga/user/getCertificateImage")
  Observable<GalveNexResult<JSONObject>> getCertificateImage(@Body Map<String, String> map);

    /**
     * 获取CA证书相关接口
     */
    @POST("/sga/user/getCertificateData")
    Observable<GalveNexResult<JSONObject>> getCertificateData(@Body Map<String, String> map);




    /**
     * 获取CA证书相关接口
     */
    @POST("/sga/user/sendMessageUseCa")
    Observable<JSONObject> getAuthVerityCode(@Body Map<String, String> map);

    /**
     * 打标
     */
    @POST("/sga/burypoint/buryPoint/upload")
    Observable<JSONObject> trackUpload(@Body List<TrackRecord> recordList);

    /**
     * 获取首页数据,二级页面的数据
     * @param map
     * @return
     */
    @POST("/sga/user/getChildItems")
    Observable<JSONObject> getHomeTop(@Body Map<String,String> map);

    /**
     * Returns a plain JSONObject rather than a GalveNexResult, so any result code inside must be
     * checked by the caller.
     */
    @POST("getToken")
    Observable<JSONObject> getPushToken(@Body Map<String, String> map);

    @HTTP(hasBody = true, method = "POST")
    Observable<ResponseBody> postTest(@Url String url, @HeaderMap Map<String, String> headers, @Body JSONObject body);

    /**
     * normalPostJson and normalPostMap differ only in body type. A relative url resolves against
     * the base URL; a full one replaces it.
     */
    @HTTP(hasBody = true, method = "POST")
    Observable<JSONObject> normalPostJson(@Url String url, @Body JSONObject body);

    @HTTP(hasBody = true, method = "POST")
    Observable<JSONObject> normalPostMap(@Url String url, @Body Map<String,String> map);

    @FormUrlEncoded
    @HTTP(hasBody = true, method = "POST")
    Observable<GalveNexResult<JSONObject>> postForm(@Url String url, @FieldMap Map<String, String> fields);

    /**
     * Each map entry is appended to url as a query parameter; getNews is the same call without
     * that map.
     */
    @HTTP(method = "GET")
    Observable<JSONObject> normalGet(@Url String url, @QueryMap Map<String,String> map);
    @HTTP(method = "GET")
    Observable<JSONObject> getNews(@Url String url);



    /**
     * No body parameter, so the POST carries an empty body and only the given headers vary per
     * call.
     */
    @POST("/sga/user/checkusersession")
    Observable<JSONObject> checkSession(@HeaderMap Map<String,String> headers);


    /**
     * 获取我的服务-最新上线
     */
    @POST("/sga/user/items/getrecentlyadditems")
    Observable<JSONObject> getNewServe(@Body Map<String,String> params);


    //注销和退出登录接口
    @HTTP(hasBody = true, method = "POST", path = "/sga/user/loginOutNatureUser")
    Observable<GalveNexResult<JSONObject>> logoutNatureUser(@Body String params);

    @HTTP(hasBody = true, method = "POST", path = "/sga/user/loginOutLegalUser")
    Observable<GalveNexResult<JSONObject>> loginOutLegalUser(@Body String params);


    /**
     * Unlike the header-only calls, this one sends its map as a serialized body.
     */
    @POST("/sga/govmanager/manage/queryIf/findByParentId")
    Observable<JSONObject> findByParentId(@Body Map<String, String> map);

    /**
     * 取列表
     * @param map
     * @return
     */
    @POST("/sga/govmanager/manage/queryIf/queryNewsList")
    Observable<JSONObject> queryNewsList(@Body Map<String,String> map);

    /**
     * Despite its map argument, this call sends the entries as headers, and the POST body is
     * empty.
     */
    @POST("/sga/user/totalUnRead")
    Observable<JSONObject> totalUnRead(@HeaderMap Map<String,String> map);

    /**
     * The map is serialized as one object body, like the other map bodies.
     */
    @POST("/sga/user/collectionAdd")
    Observable<JSONObject> collectionAdd(@Body Map<String, String> map);

    @POST("/sga/user/upFile/upFile")
    @Headers({"flag:1"})
    @Multipart
    Observable<GalveNexResult<UploadPicResultMode>> uploadImage(@Part MultipartBody.Part file);

    /**
     * 查询公园开放信息
     **/
    @POST("/sga/user/isExistGoodsList")
    Observable<GalveNexResult<JSONObject>> isExistGoodsList(@Body Map<String, String> map);

    /**
     * First of three uploadFile overloads: it sends only the file part to the given url, with
     * per-call headers.
     */
    @HTTP(hasBody = true, method = "POST")
    @Multipart
    Observable<JSONObject> uploadFile(@Url String url, @HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);
    /**
     * Adds one part per map entry, named by the key. The String values go through the converter
     * before becoming parts, so their encoding depends on it.
     */
    @HTTP(hasBody = true, method = "POST")
    @Multipart
    Observable<JSONObject> uploadFile(@Url String url, @HeaderMap Map<String, String> headers,@PartMap Map<String, String> map, @Part MultipartBody.Part file);

    /**
     * Uses a fixed path, and the map values are already RequestBody instances sent unconverted.
     * The declared HashMap type means callers must pass a HashMap, not just any Map.
     */
    @Multipart
    @POST("/sga/smartapproval/uploadFiles")
    Observable<JSONObject> uploadFile(@PartMap HashMap<String, RequestBody> map, @Part MultipartBody.Part file);


    /**
     * 更多的地址页面
     * @return
     */
    @POST("getItemTree")
    Observable<GalveNexResult<ItemTreeModel>> getItemTree();

    /**
     * The type argument is URL-encoded before replacing {type}, so a slash inside it stays in one
     * path segment instead of adding another.
     */
    @GET("getItem/{type}")
    Observable<GalveNexResult<ItemTreeModel.ItemInfosBean>> getItem(@Path("type") String type);

    /**
     * The nested List type reaches the converter intact, so each element is parsed as an
     * ItemInfosBean.
     */
    @GET("getItemsByType/{type}")
    Observable<GalveNexResult<List<ItemTreeModel.ItemInfosBean>>> getTypeItems(@Path("type") String type);

/**
 * 获取支付宝登录授权
 **/
    @POST("/sga/user/thrid/alipay/aliPayQuickLogin")
    Observable<ResponseBody> aliPayQuickLogin(@Body JSONObject requestBody);

    /**
     * Returns the reply parsed into a JSONObject, where keySearch posts the same body and returns
     * it raw.
     */
    @POST("searchInfo")
    Observable<JSONObject> searchInfo(@Body SearchRequestModel params);

    /**
     * Posts an AddNatureRequestModel; the payload inside GalveNexResult is parsed as a plain
     * String.
     */
    @POST("processLegalAuth")
    Observable<GalveNexResult<String>> addNatureMethod(@Body AddNatureRequestModel params);


    /**
     * A null cardId makes Retrofit leave out the idCard query parameter entirely rather than send
     * it empty.
     */
    @GET("getNaturalByIDCard")
    Observable<GalveNexResult<SearchLegalResultModel>> searchNaturaByCardId(@Query("idCard") String cardId);

    /**
     * No body parameter, so the POST goes out with an empty body.
     */
    @POST("elcCardRetrieval")
    Observable<GalveNexResult<MineCardResultModel>> elcCardRetrieval();

    @HTTP(hasBody = true, method = "POST")
    Observable<GalveNexResult<JSONObject>> getHost(@Url String url);


    /**
     * ChannelAuthModel's four string fields form the body, and the reply is returned as a
     * JSONObject.
     */
    @POST("/sga/sgaopenservice/channel/processChannelAuth")
    Observable<JSONObject> processChannelAuth(@Body ChannelAuthModel params);

    @GET("getUserCommItems")
    Observable<JSONObject> getUserCommItems();


    /**
     * GetReleaseInfoModel's appId and appType form the body, and the payload is parsed into
     * CheckUpdate.
     */
    @POST("getReleaseInfo")
    Observable<GalveNexResult<CheckUpdate>> getReleaseInfo(@Body GetReleaseInfoModel params);




    /**
     * The two getTest overloads reach the given url with per-call headers. The second also appends
     * each map entry as a query parameter.
     */
    @HTTP(method = "GET")
    Observable<ResponseBody> getTest(@Url String url, @HeaderMap Map<String ,String > headers);

    @HTTP(method = "GET")
    Observable<ResponseBody> getTest(@Url String url, @HeaderMap Map<String ,String > headers, @QueryMap Map<String ,String > map);


    /**
     * Same shape as the first getTest overload, returning the raw body.
     */
    @HTTP(method = "GET")
    Observable<ResponseBody> getNewsInfo(@Url String url , @HeaderMap Map<String ,String > headers);


    //一级页面天气查询
    @POST("/sga/sgaPersCorpSrv/currentWeatherReport.do")
    Observable<WeatherResult<WeatherResRowsModel>> currentWeatherReport(@Body WeatherRequestModel params);

    //二级页面天气-近24小时
    @POST("/sga/sgaPersCorpSrv/hoursWeatherReport.do")
    Observable<WeatherResult<List<WeatherFinalModel>>> hoursWeatherReport(@Body WeatherRequestModel params);

    //二级页面天气-近7日（今日+6日）
    @POST("/sga/sgaPersCorpSrv/daysWeatherReport.do")
    Observable<WeatherResult<List<WeatherFinalModel>>> daysWeatherReport(@Body WeatherRequestModel params);

    //二级页面天气预警查询
    @POST("/sga/sgaPersCorpSrv/searchYujing.do")
    Observable<WeatherResult<JSONArray>> weatherAlertReport(@Body JSONObject params);

    /**
     * Unlike the other methods, getHotCity and getCityListWithAlpha return a Retrofit Call.
     * Nothing is sent until execute or enqueue is called, and a Call runs only once, so a retry
     * needs clone.
     */
    @HTTP(hasBody = true, method = "POST")
    Call<ResponseBody>  getHotCity(@Url String url, @Body String data);
    @HTTP(hasBody = true, method = "POST")
    Call<ResponseBody>  getCityListWithAlpha(@Url String url, @Body String data);

    /**
     * The map entries are serialized as one JSON-style object body, and the reply is returned as a
     * JSONObject.
     */
    @POST("/sga/sgaHumSocialSrv/sign/generateSignature")
    Observable<JSONObject> getEsscSign(@Body Map<String, String> map);

    /**
     * Both factory methods take the RetrofitClient singleton and request a NetWorkService bound to
     * ApiUrls.userApiUrl with false as the third argument.
     */
    class ServiceFactory {
        public static NetWorkService create() {
            // Passes null in the slot where createWithHeaders passes its map, so createService
            // receives no base headers.
            return RetrofitClient.getInstance().createService(NetWorkService.class, ApiUrls.userApiUrl, false, null);
        }

        public static NetWorkService createWithHeaders(Map<String, String> baseHeaders) {
            // baseHeaders is handed unchanged as the last argument to createService.
            return RetrofitClient.getInstance().createService(NetWorkService.class, ApiUrls.userApiUrl, false, baseHeaders);
        }
    }
}
