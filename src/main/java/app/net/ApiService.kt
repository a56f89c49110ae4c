/*
 * Declares the backend's HTTP endpoints for Retrofit. POST calls take a prebuilt RequestBody and
 * GET calls take query maps, and each returns an RxJava Observable of a ResponseBase wrapper.
 * RetrofitClient builds the implementation, so every call passes through its signing interceptor.
 */
package app.net

import com.selnenia.magnifier.bean.ActivateBean
import com.selnenia.magnifier.bean.CalendarConfigBean
import com.selnenia.magnifier.bean.CalendarDataBean
import com.selnenia.magnifier.bean.ResponseBase
import com.selnenia.magnifier.bean.StartRet
import com.selnenia.magnifier.bean.WhiteListBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ApiService {
    /**
     * Paths begin with a slash, so they resolve from the host root of the base URL and drop any
     * path the base URL has.
     */
    @POST("/dj-tools-api/app/activate")
    fun activate(@Body body: RequestBody?):Observable<ResponseBase<ActivateBean?>>

    @POST("/dj-tools-api/app/install")
    fun install(@Body body: RequestBody?):Observable<ResponseBase<StartRet?>>

    @POST("/dj-tools-api/app/set/up")
    fun setupApp(@Body body: RequestBody?): Observable<ResponseBase<ActivateBean?>>

    @GET("/dj-tools-api/app/config")
    fun getAppConfig(@QueryMap map: Map<String, String?>): Observable<ResponseBase<StartRet?>>

    @GET("/dj-tools-api/app/whiteList")
    fun getWhiteList(@QueryMap map: Map<String, String?>): Observable<ResponseBase<WhiteListBean?>>

    @GET("/dj-tools-api/calendar/config")
    fun getCalendarConfig(): Observable<ResponseBase<CalendarConfigBean?>>

    /**
     * Unlike the other calls, the wrapped payload type here is not nullable.
     */
    @GET("/dj-tools-api/calendar/json/pc_wnl")
    fun getCalendarData(@QueryMap map: Map<String, String?>): Observable<ResponseBase<CalendarDataBean>>
}
