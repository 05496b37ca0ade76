/*
 * Central Retrofit setup for the app's HTTP backend. Two clients share one server root and one
 * endpoint interface and differ only in base path, and two helpers build image and share links on
 * that same root. Each interface method maps to one relative path. Gson turns JSON bodies into the
 * model classes, and the RxJava adapter returns an Observable, so no request is sent until it is
 * subscribed. Callers pick wheelService or communicateService and subscribe.
 */
package oblano.net;

import oblano.model.BFNewsResult;
import oblano.model.BFPhotoResult;
import oblano.model.BFVersion;
import oblano.model.BarrierFreeResult;
import oblano.model.BuildListResult;
import oblano.model.FavoriteStatus;
import oblano.model.FeedbackResult;
import oblano.model.LoginInfo;
import oblano.model.MeshInfo;
import oblano.model.MomentCommentResult;
import oblano.model.MomentResult;
import oblano.model.PointUpload;
import oblano.model.PostMomentCode;
import oblano.model.PostStatus;
import oblano.model.ShareStatus;
import oblano.model.SubwayInfoResult;
import oblano.model.SurroundInfo;
import oblano.model.UpdateUserResult;
import oblano.model.UploadCommentResult;
import oblano.model.UploadInfo;
import oblano.model.UserFavoriteResult;
import oblano.model.UserInfoResult;
import oblano.model.ViewANewResult;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import rx.Observable;

public class ApiClient {

    // 服务器地址，可由系统属性 barrierfree.server 指定
    public static final String SERVER = System.getProperty("barrierfree.server", "http://www.service-host.example");

    /**
     * Retrofit rejects a base URL without a trailing slash, and with it relative paths such as
     * login resolve to SERVER/WheelInfoService/login.
     */
    private static Retrofit wheelRetrofit = new Retrofit.Builder()
            .baseUrl(SERVER + "/WheelInfoService/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();
    /**
     * Both services are built from ApiService2, so each exposes every method. A call reaches a
     * real endpoint only when it is issued on the service whose base path hosts it.
     */
    public static ApiService2 wheelService = wheelRetrofit.create(ApiService2.class);

    /**
     * Same converter and call adapter as wheelRetrofit; only the CommunicateService path differs.
     */
    private static Retrofit communicateRetrofit = new Retrofit.Builder()
            .baseUrl(SERVER + "/CommunicateService/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();
    public static ApiService2 communicateService = communicateRetrofit.create(ApiService2.class);

    /**
     * With the RxJava adapter, each subscription to a returned Observable runs the HTTP call
     * again, and a non-2xx response arrives as an error rather than a value.
     */
    public interface ApiService2 {
        /**
         * Form-encoded POST; the phone argument is sent under the field name userName, as it is in
         * register and forgetPassword.
         */
        @POST("login")
        @FormUrlEncoded
        Observable<LoginInfo> login(@Field("userName") String phone, @Field("password") String password);

        /**
         * userType and gender are plain int codes defined by the server. A null String argument is
         * left out of the form, not sent as empty.
         */
        @POST("quickLogin")
        @FormUrlEncoded
        Observable<LoginInfo> quickLogin(
                @Field("openId") String openId,
                @Field("userType") int userType,
                @Field("nickName") String nickName,
                @Field("avatarUrl") String avatarUrl,
                @Field("city") String city,
                @Field("gender") int gender
        );

        @POST("register")
        @FormUrlEncoded
        Observable<LoginInfo> register(@Field("userName") String phone, @Field("password") String password);

        /**
         * Keys the account by userName as in login and sends the new password under the field
         * password.
         */
        @POST("forgetPwd")
        @FormUrlEncoded
        Observable<PostStatus> forgetPassword(@Field("userName") String phone, @Field("password") String newPassword);

        @GET("getBarrierFreeResult")
        Observable<BarrierFreeResult> getBarrierFreeResult(@Query("cityCode") String cityCode, @Query("stationId") String stationId);

        /**
         * Each map key becomes a multipart part name and its RequestBody the part's content; the
         * caller builds the whole map. updateUserInfo, sendShare and uploadInfo take the same
         * shape.
         */
        @Multipart
        @POST("sendFeedback")
        Observable<PostStatus> sendFeedback(@PartMap Map<String, RequestBody> params);

        @GET("getFeedback")
        Observable<FeedbackResult> getFeedback(@Query("userId") String userId);

        @Multipart
        @POST("uploadComment")
        Observable<PostStatus> uploadComment(@PartMap Map<String, RequestBody> params);

        /**
         * page is a boxed Integer, so passing null drops it from the query string.
         */
        @GET("getCommentsByStationID")
        Observable<UploadCommentResult> getStationComments(@Query("stationId") String stationId,
                                                    @Query("page") Integer page);

        @GET("getUserFavorite")
        Observable<UserFavoriteResult> getUserFavorites(@Query("userId") String userId);

        /**
         * Adding a favorite takes its type code and a string id, while cancelFavorite removes one
         * by a numeric Long id only.
         */
        @FormUrlEncoded
        @POST("sendUserFavorite")
        Observable<PostStatus> sendUserFavorite(
                @Field("userId") String userId,
                @Field("favoriteType") int type,
                @Field("favoriteId") String id,
                @Field("favoriteName") String name,
                @Field("cityCode") String cityCode,
                @Field("time") String time,
                @Field("reserve") String reserve
        );

        @GET("cancelFavorite")
        Observable<PostStatus> cancelFavorite(
                @Query("id") Long id
        );

        @GET("getIsFavorite")
        Observable<FavoriteStatus> getFavoriteStatus(@Query("userId") String userId,
                                              @Query("favoriteType") int type,
                                              @Query("favoriteId") String id
        );

        @GET("getBFPhoto")
        Observable<BFPhotoResult> getBFPhoto(@Query("userId") String userId);

        /**
         * Position is sent twice, as lon/lat and as lonBd/latBd. The boxed Double fields are
         * omitted from the form when null.
         */
        @FormUrlEncoded
        @POST("sendBFPhoto")
        Observable<PostStatus> submitBFPhoto(
                @Field("userId") String userId,
                @Field("kind") String kind,
                @Field("type") String type,
                @Field("condition") String condition,
                @Field("lon") Double lon,
                @Field("lat") Double lat,
                @Field("lonBd") Double lonBd,
                @Field("latBd") Double latBd,
                @Field("name") String name,
                @Field("location") String location,
                @Field("province") String province,
                @Field("city") String city,
                @Field("district") String district,
                @Field("detailInfo") String detailInfo,
                @Field("imgUrl") String imgUrl,
                @Field("photoTime") String photoTime
        );

        /**
         * A POST whose arguments all travel in the query string, so the body is empty. The same
         * holds for setThumbsUp, getMomentComments, addFriend and cancelFriend.
         */
        @POST("getMomentList")
        Observable<MomentResult> getMomentList(@Query("type") String type,
                                                @Query("userId") String userId,
                                                @Query("page") Integer page
        );

        @GET("getSubwayNew")
        Observable<SubwayInfoResult> getSubwayInfo(@Query("cityCode") String cityCode,
                                                     @Query("stationId") String stationId
        );

        /**
         * One endpoint for both actions, chosen by the int flag. msgId and cid are boxed, so a
         * null one is left out of the form.
         */
        @FormUrlEncoded
        @POST("releaseOrDeleteComment")
        Observable<PostMomentCode> releaseOrDeleteComment(@Field("userId") String userId,
                                                           @Field("msgId") Integer msgId,
                                                           @Field("cid") Integer cid,
                                                           @Field("textInfo") String textInfo,
                                                           @Field("flag") int flag
        );

        @POST("isLikeThumbsup")
        Observable<PostMomentCode> setThumbsUp(@Query("userId") String userId,
                                                @Query("msgId") Integer msgId,
                                                @Query("flag") int flag
        );

        @POST("getCommentByMsgId")
        Observable<MomentCommentResult> getMomentComments(@Query("msgId") Integer msgId,
                                                                    @Query("page") int page
        );

        @GET("getBFNews")
        Observable<BFNewsResult> getBFNews(@Query("channel") String channel, @Query("page") Integer page);

        @GET("viewANew")
        Observable<ViewANewResult> viewNews(@Query("id") Long id);

        @POST("addFriend")
        Observable<PostMomentCode> addFriend(@Query("userId") String userId,
                                   @Query("relationType") int relationType,
                                   @Query("relationId") String relationId
        );

        @POST("cancelFriend")
        Observable<PostMomentCode> cancelFriend(@Query("userId") String userId,
                                      @Query("relationType") int relationType,
                                      @Query("relationId") String relationId
        );

        @POST("updatePoint")
        @FormUrlEncoded
        Observable<PointUpload> updatePoint(@Field("userId") String userId,
                                               @Field("type") int type
        );

        @GET("getUser")
        Observable<UserInfoResult> getUserInfo(@Query("userId") String userId);

        @Multipart
        @POST("updateUserInfo")
        Observable<UpdateUserResult> updateUserInfo(@PartMap Map<String, RequestBody> params);

        @Multipart
        @POST("sendShare")
        Observable<ShareStatus> sendShare(@PartMap Map<String, RequestBody> params);

        @Multipart
        @POST("uploadInfo")
        Observable<PostStatus> uploadInfo(@PartMap Map<String,RequestBody> params);

        /**
         * Gson maps a top-level JSON array straight into the list here and in getStationDetail,
         * unlike the wrapper result types the other calls return.
         */
        @GET("getUploadInfoByUserID")
        Observable< List<UploadInfo> > getUploadInfoList(@Query("userId") String userId);

        @GET("getNewMeshInfo")
        Observable<MeshInfo> getMeshInfo(@Query("level") String level, @Query("meshCode") String meshCode);

        @GET("getStationDetailInfo")
        Observable<List<SurroundInfo>> getStationDetail(@Query("cityCode") String cityCode,
                                               @Query("stationId") String stationId);
        @GET("getBuildList")
        Observable<BuildListResult> getBuildList(@Query("cityCode") String cityCode,
                                                            @Query("type") String type);

        @GET("getVersion")
        Observable<BFVersion> getAppVersion();

    }

    // 适配网络接口，为被访问的图片资源增加一层前缀
	public static String getImageUrl(String imgUrl){
		// imgUrl is appended as given, without URL-encoding; for example, a/b.jpg becomes
		// SERVER/WheelInfoService/getImg?url=a/b.jpg.
		return SERVER + "/WheelInfoService/getImg?url=" + imgUrl;
	}

    // 获取分享出去的链接
    public static String getShareUrl(String url){
        // url goes in raw as the path parameter, so x gives SERVER/Portal/share.html?path=x.
        return SERVER + "/Portal/share.html?path=" + url;
    }

}
