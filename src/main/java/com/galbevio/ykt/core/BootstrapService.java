/*
 * Turns two Retrofit adapters into typed APIs and exposes one public method per server call. Each
 * method passes its call straight through, except two: the POI search returns only the result
 * part, and the SHB real-time call parses XML itself. The calls block the calling thread until the
 * answer arrives or Retrofit raises an error, so on Android they must run off the main thread. The
 * constructor's first adapter becomes the transit API and the second the account API.
 */
package com.galbevio.ykt.core;

import com.galbevio.ykt.entity.AliPayRep;
import com.galbevio.ykt.entity.BusLineResponse;
import com.galbevio.ykt.entity.CardLoadConfirm;
import com.galbevio.ykt.entity.CardLoadRequest;
import com.galbevio.ykt.entity.GalbevioBusStationResponse;
import com.galbevio.ykt.entity.GalbevioRealTimeResponse;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.entity.HeaderResponse;
import com.galbevio.ykt.entity.LoginResponse;
import com.galbevio.ykt.entity.PoiSearchResponse;
import com.galbevio.ykt.entity.PoiSearchResult;
import com.galbevio.ykt.entity.PrivilegeResponse;
import com.galbevio.ykt.entity.QRCodeResponse;
import com.galbevio.ykt.entity.SHBResponse;
import com.galbevio.ykt.entity.VerifyResponse;
import com.galbevio.ykt.entity.Wallet;
import com.galbevio.ykt.entity.WalletHistoryResult;
import com.galbevio.ykt.entity.WxPayRep;
import com.galbevio.ykt.entity.XXGResponse;

import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The app's server calls, all synchronous. Account, wallet, QR, top-up and card calls go to the YKT adapter,
 * which keeps the session cookie; transit calls go to the ZNC adapter.
 */
public class BootstrapService {

    private interface YktApi {
        @FormUrlEncoded
        @POST("/user/login")
        LoginResponse login(@Field("phone") String phone, @Field("password") String password);

        @FormUrlEncoded
        @POST("/user/verify")
        VerifyResponse verify(@Field("phone") String phone, @Field("code") String smsCode, @Field("purpose") String purpose);

        @FormUrlEncoded
        @POST("/user/change_password")
        GalbevioResponse<Object> changePassword(@Field("password") String pass, @Field("password_confirm") String passConfirm);

        @GET("/user/logout")
        GalbevioResponse<Object> logout();

        @GET("/user/privilege")
        PrivilegeResponse checkPrivilege();

        @GET("/wallet/qrcode")
        QRCodeResponse fetchQRCode();

        @GET("/wallet")
        GalbevioResponse<Wallet> fetchWallet();

        /**
         * numPerPage is a boxed Integer. Retrofit leaves a null query value out of the URL, so
         * passing null sends only the page parameter.
         */
        @GET("/wallet/history")
        GalbevioResponse<WalletHistoryResult> fetchWalletRecent(@Query("num_per_page") Integer numPerPage, @Query("page") int page);

        @GET("/wallet/detail")
        GalbevioResponse<HashMap<String, String>> walletDetail(@Query("txn_type") String txnType, @Query("txn_origin_id") String txnOriginId);

        @FormUrlEncoded
        @POST("/wallet/load/wxpay")
        GalbevioResponse<WxPayRep> loadBalanceWechat(@Field("amount") int amountFen);

        @FormUrlEncoded
        @POST("/wallet/load/alipay")
        GalbevioResponse<AliPayRep> loadBalanceAli(@Field("amount") int amountFen);

        @POST("/card/load")
        GalbevioResponse<HashMap<String, String>> walletLoadCard(@Body CardLoadRequest request);

        @POST("/card/confirm")
        GalbevioResponse<HashMap<String, String>> walletConfirmLoadCard(@Body CardLoadConfirm confirm);
    }

    /**
     * Transit endpoints. These run on the adapter without the shared cookie manager, so they do
     * not depend on the login session.
     */
    private interface ZncApi {
        @GET("/header")
        HeaderResponse getHeader(@Query("identification") String identification, @Query("city_id") long cityId);

        @GET("/stations")
        GalbevioBusStationResponse getBusStations(@Query("city_id") long cityId, @Query("lat") double lat, @Query("lng") double lng,
                                                  @Query("region") int regionMetres, @Query("identification") String identification);

        @GET("/line")
        BusLineResponse getBusLine(@Query("city_id") long cityId, @Query("line_id") long lineId, @Query("identification") String identification);

        @GET("/poi")
        PoiSearchResponse poiSearch(@Query("city_id") long cityId, @Query("keyword") String keyword);

        @GET("/realtime/ict")
        GalbevioRealTimeResponse getRealTimeBusesICT(@Query("city_id") long cityId, @Query("line_id") long lineId, @Query("direction") int direction,
                                                     @Query("station_index") int stationIndex, @Query("identification") String identification);

        /**
         * Returns the raw Response because this body is XML, which the adapter's Gson converter
         * cannot read. getRealTimeBusesSHB parses it by hand.
         */
        @GET("/realtime/shb")
        Response getRealTimeBusesSHB(@Query("city_id") long cityId, @Query("line_id") long lineId, @Query("direction") int direction,
                                     @Query("station_index") int stationIndex);

        @GET("/realtime/xxg")
        XXGResponse getRealTimeBusesXXG(@Query("city_id") long cityId, @Query("line_id") long lineId, @Query("direction") int direction,
                                        @Query("station_index") int stationIndex);
    }

    private final YktApi ykt;
    private final ZncApi znc;

    /**
     * Each proxy is created once here and reused for every later call. The order of the two
     * adapters matters, because each is bound to a different interface.
     */
    public BootstrapService(RestAdapter restAdapter, RestAdapter restAdapterYKT) {
        znc = restAdapter.create(ZncApi.class);
        ykt = restAdapterYKT.create(YktApi.class);
    }

    public LoginResponse login(String phone, String password) {
        return ykt.login(phone, password);
    }

    public VerifyResponse verify(String phone, String smsCode, String purpose) {
        return ykt.verify(phone, smsCode, purpose);
    }

    public GalbevioResponse changePassword(String pass, String passConfirm) {
        return ykt.changePassword(pass, passConfirm);
    }

    public GalbevioResponse logout() {
        // Only the server session ends here. The local state kept by GalbevioLoginManager is
        // separate and is not touched by this call.
        return ykt.logout();
    }

    public PrivilegeResponse checkPrivilege() {
        return ykt.checkPrivilege();
    }

    public QRCodeResponse fetchQRCode() {
        return ykt.fetchQRCode();
    }

    public GalbevioResponse<Wallet> fetchWallet() {
        return ykt.fetchWallet();
    }

    public GalbevioResponse<WalletHistoryResult> fetchWalletRecent(Integer numPerPage, int page) {
        return ykt.fetchWalletRecent(numPerPage, page);
    }

    public GalbevioResponse<HashMap<String, String>> walletDetail(String txnType, String txnOriginId) {
        return ykt.walletDetail(txnType, txnOriginId);
    }

    public GalbevioResponse<WxPayRep> loadBalanceWechat(int amountFen) {
        return ykt.loadBalanceWechat(amountFen);
    }

    public GalbevioResponse<AliPayRep> loadBalanceAli(int amountFen) {
        return ykt.loadBalanceAli(amountFen);
    }

    public GalbevioResponse<HashMap<String, String>> walletLoadCard(CardLoadRequest request) {
        return ykt.walletLoadCard(request);
    }

    public GalbevioResponse<HashMap<String, String>> walletConfirmLoadCard(CardLoadConfirm confirm) {
        return ykt.walletConfirmLoadCard(confirm);
    }

    public HeaderResponse getHeader(String identification, long cityId) {
        return znc.getHeader(identification, cityId);
    }

    public GalbevioBusStationResponse getBusStations(long cityId, double lat, double lng, int regionMetres, String identification) {
        return znc.getBusStations(cityId, lat, lng, regionMetres, identification);
    }

    public BusLineResponse getBusLine(long cityId, long lineId, String identification) {
        return znc.getBusLine(cityId, lineId, identification);
    }

    public PoiSearchResult poiSearch(long cityId, String keyword) {
        // Unwraps the response and hands back only its result part, dropping the rest.
        return znc.poiSearch(cityId, keyword).getResult();
    }

    public GalbevioRealTimeResponse getRealTimeBusesICT(long cityId, long lineId, int direction, int stationIndex, String identification) {
        return znc.getRealTimeBusesICT(cityId, lineId, direction, stationIndex, identification);
    }

    /** The SHB answer is XML, read with simple-xml from the raw body. */
    public SHBResponse getRealTimeBusesSHB(long cityId, long lineId, int direction, int stationIndex) {
        // try-with-resources closes the body stream after parsing, on success and on failure
        // alike.
        try (InputStream in = znc.getRealTimeBusesSHB(cityId, lineId, direction, stationIndex).getBody().in()) {
            // Persister.read maps the XML to SHBResponse through its simple-xml annotations. In
            // this strict form, an element the class does not declare makes it throw.
            return new Persister().read(SHBResponse.class, in);
        } catch (Exception e) {
            throw new IllegalStateException("SHB real-time answer unreadable", e);
        }
    }

    public XXGResponse getRealTimeBusesXXG(long cityId, long lineId, int direction, int stationIndex) {
        return znc.getRealTimeBusesXXG(cityId, lineId, direction, stationIndex);
    }
}
