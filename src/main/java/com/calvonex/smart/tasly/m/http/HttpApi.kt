/*
 * Declares the Retrofit service for the app's backend: each method maps to one HTTP endpoint, and
 * its parameters are turned into query-string pairs (@Query) or form-encoded body fields (@Field).
 * Every call returns an RxJava Observable of HttpResponse wrapping the typed payload, so callers
 * subscribe and unwrap the envelope themselves. Most calls take a numeric language code, and
 * user-specific calls also pass an api_token string, in either the query or the form body
 * depending on the endpoint. Paging calls send skip/take values exactly as given. Paths have no
 * leading slash, so Retrofit resolves them relative to the path of the configured base URL.
 */
package com.calvonex.smart.tasly.m.http

import com.calvonex.basicservice.project.bean.GroupInfo
import com.calvonex.basicservice.template.http.HttpResponse
import com.calvonex.smart.tasly.m.bean.Build
import com.calvonex.smart.tasly.m.bean.ExhibitPOI
import com.calvonex.smart.tasly.m.bean.MapExhibit
import com.calvonex.smart.tasly.m.bean.MapInfo
import com.calvonex.smart.tasly.m.bean.Near
import com.calvonex.smart.tasly.m.bean.RoadInfo
import com.calvonex.smart.tasly.m.bean.ServiceInfo
import com.calvonex.smart.tsl.m.bean.ActivitysBean
import com.calvonex.smart.tsl.m.bean.CFDrugsBean
import com.calvonex.smart.tsl.m.bean.CommentBean
import com.calvonex.smart.tsl.m.bean.CommentResp
import com.calvonex.smart.tsl.m.bean.DrugsBeans
import com.calvonex.smart.tsl.m.bean.ExhibitBean
import com.calvonex.smart.tsl.m.bean.ExhibitDetailBean
import com.calvonex.smart.tsl.m.bean.ExhibitionImgsBean
import com.calvonex.smart.tsl.m.bean.FullBean
import com.calvonex.smart.tsl.m.bean.InfoBeans
import com.calvonex.smart.tsl.m.bean.InfoImgs
import com.calvonex.smart.tsl.m.bean.LandscapeBeans
import com.calvonex.smart.tsl.m.bean.LikeResp
import com.calvonex.smart.tsl.m.bean.QuestionnaireBean
import com.calvonex.smart.tsl.m.bean.SearchResp
import com.calvonex.smart.tsl.m.bean.TraceResp
import com.calvonex.smart.tsl.m.bean.UserBean
import com.calvonex.smart.tsl.m.bean.UserDetailBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The request is built from these annotations only when a Retrofit instance creates an
 * implementation of this interface, and it is sent only once the returned Observable is
 * subscribed.
 */
interface HttpApi {
    /**
     * Floor and type values go into the query as plain integers; the server decides what each
     * number selects.
     */
    @GET("map_list")
    fun mapList(
        @Query("language") language: Int,
        @Query("floor_id") floor_id: Int, @Query("type") type: Int
    ): Observable<HttpResponse<List<MapInfo>>>

    /**
     * Returns the points of one map, keyed by map_id, as distinct from mapExhibit below, which
     * queries a different endpoint with the same map_id.
     */
    @GET("map_autonum")
    fun mapAutonum(
        @Query("language") language: Int,
        @Query("map_id") map_id: Int, @Query("type") type: Int
    ): Observable<HttpResponse<List<ExhibitPOI>>>

    @GET("map_exhibit")
    fun mapExhibit(
        @Query("language") language: Int,
        @Query("map_id") map_id: Int
    ): Observable<HttpResponse<List<MapExhibit>>>

    /**
     * Unlike its sibling map calls, this one sends no language parameter, so the payload is not
     * language-selected by the client.
     */
    @GET("map_service_point")
    fun mapServicePoint(@Query("map_id") map_id: Int): Observable<HttpResponse<List<ServiceInfo>>>

    @GET("exhibit_info")
    fun getExhibitDetail(
        @Query("language") language: Int,
        @Query("api_token") api_token: String,
        @Query("exhibit_id") exhibit_id: String
    ): Observable<HttpResponse<ExhibitDetailBean>>

    /**
     * skip and take are typed as String here but as Int in calls such as nearList; either way
     * Retrofit writes them into the query as text, so callers must match each signature rather
     * than assume one paging type.
     */
    @GET("exhibit_list")
    fun getExhibitList(
        @Query("language") language: Int,
        @Query("exhibition_id") exhibition_id: String,
        @Query("skip") skip: String,
        @Query("take") take: String
    ): Observable<HttpResponse<List<ExhibitBean>>>

    @GET("exhibition_list")
    fun getLandscapeList(@Query("language") language: Int): Observable<HttpResponse<LandscapeBeans>>

    @GET("exhibition_info")
    fun getExhibitionImgs(
        @Query("exhibition_id") exhibition_id: String,
        @Query("language") language: Int
    ): Observable<HttpResponse<ExhibitionImgsBean>>

    @GET("pro_list")
    fun getDrugsList(
        @Query("language") language: Int,
        @Query("skip") skip: String, @Query("take") take: String, @Query("type") type: Int
    ): Observable<HttpResponse<List<DrugsBeans>>>

    @GET("pro_detail")
    fun getCFDrugs(
        @Query("language") language: Int,
        @Query("id") id: String
    ): Observable<HttpResponse<CFDrugsBean>>

    @GET("road_list")
    fun roadList(
        @Query("language") language: Int,
        @Query("map_id") map_id: Int
    ): Observable<HttpResponse<List<RoadInfo>>>

    /**
     * Takes no parameters; the device number string it returns is what the deviceno field of both
     * upPositions overloads expects.
     */
    @GET("request_deviceno")
    fun reqDeviceNo(): Observable<HttpResponse<String>>

    /**
     * The two upPositions overloads post to different paths and are told apart by their argument
     * types: this one takes an Int auto_num, the other a pair of Float coordinates.
     */
    @FormUrlEncoded
    @POST("positions")
    fun upPositions(
        @Field("deviceno") deviceno: String, @Field("language") language: Int,
        @Field("auto_num") auto_num: Int, @Field("api_token") api_token: String
    )
            : Observable<HttpResponse<Int>>


    /**
     * Coordinates are sent as Float, so values are written with Float precision in the form body.
     */
    @FormUrlEncoded
    @POST("positions_gps")
    fun upPositions(
        @Field("deviceno") deviceno: String, @Field("language") language: Int,
        @Field("lng") lng: Float, @Field("lat") lat: Float,
        @Field("api_token") api_token: String
    )
            : Observable<HttpResponse<Int>>

    /**
     * A single keyword query covers both exhibits and products; the combined result arrives as one
     * SearchResp.
     */
    @GET("exhibit_product_search")
    fun search(@Query("keyword") keyword: String, @Query("language") language: Int)
            : Observable<HttpResponse<SearchResp>>

    @GET("tou_list")
    fun nearList(@Query("language") language: Int, @Query("skip") skip: Int, @Query("take") take: Int)
            : Observable<HttpResponse<List<Near>>>

    /**
     * Uses GET even though it reports a visit; the payload is typed Any, so callers can only
     * inspect the envelope.
     */
    @GET("visit_exhibit")
    fun uploadExhibitId(@Query("exhibit_id") exhibit_id: String, @Query("api_token") api_token: String)
            : Observable<HttpResponse<Any>>

    /**
     * The three "my_" calls share the same token, language and Int paging parameters and differ
     * only in path and payload type.
     */
    @GET("my_looked")
    fun reqMyTrace(
        @Query("api_token") api_token: String, @Query("language") language: Int,
        @Query("skip") skip: Int, @Query("take") take: Int
    )
            : Observable<HttpResponse<List<TraceResp>>>

    @GET("my_liked")
    fun reqMyLiked(
        @Query("api_token") api_token: String, @Query("language") language: Int,
        @Query("skip") skip: Int, @Query("take") take: Int
    )
            : Observable<HttpResponse<List<LikeResp>>>

    @GET("my_comment")
    fun reqMyComment(
        @Query("api_token") api_token: String, @Query("language") language: Int,
        @Query("skip") skip: Int, @Query("take") take: Int
    )
            : Observable<HttpResponse<CommentResp>>

    @GET("users/info")
    fun reqUserInfo(@Query("api_token") api_token: String)
            : Observable<HttpResponse<UserDetailBean>>

    @GET("question/question_count")
    fun reqQueNum(@Query("language") language: Int)
            : Observable<HttpResponse<Int>>

    /**
     * type is sent as a String in the form body, while setFlbulous sends its type as an Int in the
     * query.
     */
    @FormUrlEncoded
    @POST("exhibit_comment")
    fun sendComment(
        @Field("exhibition_id") exhibition_id: String, @Field("exhibit_id") exhibit_id: String,
        @Field("type") type: String, @Field("api_token") api_token: String, @Field("comment") comment: String
    ): Observable<HttpResponse<Any>>

    /**
     * Sends api_token alongside the ex_id and paging values, all as Strings in the query.
     */
    @GET("comment_list")
    fun getCommentList(
        @Query("ex_id") ex_id: String,
        @Query("type") type: String,
        @Query("skip") skip: String,
        @Query("take") take: String,
        @Query("api_token") api_token: String

    ): Observable<HttpResponse<List<CommentBean>>>

    /**
     * img travels as an ordinary form string, not a multipart file part, so any image must already
     * be encoded as text by the caller.
     */
    @FormUrlEncoded
    @POST("feedback/feedback_save")
    fun sendFeedback(
        @Field("language") language: Int, @Field("api_token") api_token: String,
        @Field("img") img: String, @Field("content") content: String, @Field("phone") phone: String
    )
            : Observable<HttpResponse<Any>>

    /**
     * All three values are posted in the form body, so they do not appear in the URL.
     */
    @FormUrlEncoded
    @POST("users/register")
    fun register(@Field("phone") phone: String, @Field("password") password: String, @Field("smscode") smscode: String)
            : Observable<HttpResponse<UserBean>>

    /**
     * is_register is passed through as a String flag.
     */
    @FormUrlEncoded
    @POST("send_sms")
    fun fetchSMSCode(@Field("phone") phone: String, @Field("is_register") is_register: String)
            : Observable<HttpResponse<Any>>

    /**
     * Both password and password_confirmation are sent; any comparison between them happens on the
     * server, not here.
     */
    @FormUrlEncoded
    @POST("users/password")
    fun modifyPassword(@Field("phone") phone: String,
                       @Field("smscode") smscode: String,
                       @Field("password") password: String,
                       @Field("password_confirmation") password_confirmation: String,
    ): Observable<HttpResponse<UserBean>>

    @FormUrlEncoded
    @POST("users/register_bind")
    fun login(@Field("openid") openid: String,
              @Field("b_from") b_from: String?,
              @Field("b_nickname") b_nickname: String,
              @Field("b_avatar") b_avatar: String,
    ): Observable<HttpResponse<UserBean>>



    /**
     * Overloads the social-login call above; Kotlin picks this one by its two-String arity, and it
     * posts to a different path.
     */
    @FormUrlEncoded
    @POST("users/login")
    fun login(@Field("phone") phone: String, @Field("password") password: String)
            : Observable<HttpResponse<UserBean>>

    // The part name also carries the file name into the Content-Disposition header
    @POST("users/avatar")
    @Multipart
    fun modifyAvatar(@Query("api_token") api_token: String, @Part("avatar\"; filename=\"avatar.png") avatar: RequestBody)
            : Observable<HttpResponse<String>>

    /**
     * Like the other profile updates below, it posts the token in the form body and gets back a
     * String payload.
     */
    @FormUrlEncoded
    @POST("users/nickname")
    fun modifyNickname(@Field("api_token") api_token: String, @Field("nickname") nickname: String)
            : Observable<HttpResponse<String>>

    /**
     * sex is an Int code whose meaning is decided by the server.
     */
    @FormUrlEncoded
    @POST("users/sex")
    fun modifySex(@Field("api_token") api_token: String, @Field("sex") sex: Int)
            : Observable<HttpResponse<String>>

    /**
     * birthday is sent as a caller-formatted String with no parsing on the client side.
     */
    @FormUrlEncoded
    @POST("users/birthday")
    fun modifyBirthday(@Field("api_token") api_token: String, @Field("birthday") birthday: String)
            : Observable<HttpResponse<String>>

    @FormUrlEncoded
    @POST("users/province")
    fun modifyAddress(@Field("api_token") api_token: String, @Field("province") province: String)
            : Observable<HttpResponse<String>>

    /**
     * Unlike the profile calls, this one carries the token in the query string of a GET.
     */
    @GET("do_like")
    fun setFlbulous(@Query("exhibit_id") exhibit_id: String, @Query("type") type: Int, @Query("api_token") api_token: String)
            : Observable<HttpResponse<Any>>



    @GET("getbuilding")
    fun getBuilding(@Query("language") language: Int)
            : Observable<HttpResponse<Build>>

    /**
     * The banner type is passed as a String, while other type parameters in this interface are
     * Ints.
     */
    @GET("getbanner")
    fun getInfoImgs(@Query("language") language: Int, @Query("type") type: String)
            : Observable<HttpResponse<List<InfoImgs>>>

    @GET("getfull")
    fun getFull(@Query("language") language: Int)
            : Observable<HttpResponse<FullBean>>

    /**
     * getInfoList and getActivityList share parameters and payload type and differ only in path.
     */
    @GET("info_list")
    fun getInfoList(@Query("language") language: Int, @Query("skip") skip: String, @Query("take") take: String)
            : Observable<HttpResponse<List<InfoBeans>>>


    @GET("act_list")
    fun getActivityList(@Query("language") language: Int, @Query("skip") skip: String, @Query("take") take: String)
            : Observable<HttpResponse<List<InfoBeans>>>

    /**
     * getInfoDetails and getActivitysDetails both decode into ActivitysBean, so one detail model
     * serves both paths.
     */
    @GET("info_detail")
    fun getInfoDetails(
        @Query("language") language: Int,
        @Query("id") id: String
    ): Observable<HttpResponse<ActivitysBean>>

    @GET("act_detail")
    fun getActivitysDetails(
        @Query("language") language: Int,
        @Query("id") id: String
    ): Observable<HttpResponse<ActivitysBean>>

    @GET("question/question_list")
    fun questionnaireList(@Query("language") language: Int)
            : Observable<HttpResponse<List<QuestionnaireBean>>>

    /**
     * Associates a user number with a push client id; both are query strings.
     */
    @GET("gateway/bind")
    fun bindPush(@Query("user_number") user_number: String, @Query("client_id") client_id: String)
            : Observable<HttpResponse<Any>>


    /**
     * Takes only user_number, with no token or language, and returns the GroupInfo bean from the
     * shared project module.
     */
    @GET("gateway/getGroupList")
    fun isInGroup(@Query("user_number") user_number: String)
            : Observable<HttpResponse<GroupInfo>>

}
