/*
 * Builds the single Retrofit client and exposes its MainService implementation. Every outgoing
 * request passes through signAndToJsonBody, which turns form-encoded bodies into JSON and adds a
 * random nonce and a millisecond timestamp as headers. It then signs the key-sorted body, query
 * and nonce/timestamp values with an uppercase MD5 digest. Responses go through
 * ResultGsonConverterFactory, and calls come back as coroutine Deferreds.
 */
package com.renrorex.fs.api

import android.net.Uri
import android.text.TextUtils
import androidx.collection.ArrayMap
import com.renrorex.fs.account.Account
import com.renrorex.fs.api.converter.ResultGsonConverterFactory
import com.renrorex.fs.main.ALog
import com.renrorex.fs.main.gson
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Retrofit
import java.security.MessageDigest
import java.util.TreeMap
import kotlin.random.Random
import kotlin.text.Charsets

object RetrofitFactory {

    private const val printResponseString = false

    // The server's address: the system property fs.api.base, where set, replaces the given one.
    private val retrofit: Retrofit by lazy {
        // With retryOnConnectionFailure off, OkHttp does not silently resend a request after a
        // connection failure, and the caller sees the error instead.
        Retrofit.Builder()
                .baseUrl(System.getProperty("fs.api.base", "https://api.calmaudio.example/api/")!!)
                .client(OkHttpClient.Builder()
                        .addInterceptor { chain -> chain.proceed(signAndToJsonBody(chain.request())) }
                        .retryOnConnectionFailure(false)
                        .build())
                .addConverterFactory(ResultGsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
    }

    /**
     * Created when the object is first used, which also triggers the lazy Retrofit build above.
     */
    val mainService: MainService = retrofit.create(MainService::class.java)
            ?: throw NullPointerException("mainService is null!!!")

    // 签名
    internal fun signAndToJsonBody(request: Request): Request {
        // Both values are sent as headers and also signed, so the server can rebuild the same
        // string. The nonce may be negative, since it is any Long.
        val nonceStr = Random.nextLong().toString()
        val utcStr = System.currentTimeMillis().toString()

        val newRequestBuilder = request.newBuilder()
                .addHeader("nonceStr", nonceStr)
                .addHeader("utcStr", utcStr)

        // TreeMap keeps entries sorted by key, which fixes the order of the signed string whatever
        // the field order.
        val signParameter = TreeMap<String, Any?>()
        // Only form-encoded bodies yield a map. Their fields are signed, and the body is replaced
        // by the same fields as JSON, while other bodies are sent unchanged and unsigned.
        toJsonBody(request)?.let {
            signParameter.putAll(it)
            newRequestBuilder.post(RequestBody.create(
                    MediaType.get("application/json; charset=UTF-8"), gson.toJson(it)))
        }

        // Query parameters join the same map, so a query name equal to a form field overwrites
        // that field's value.
        request.url().queryParameterNames().forEachIndexed { index: Int, s: String ->
            signParameter[s] = request.url().queryParameterValue(index)
        }
        signParameter["nonceStr"] = nonceStr
        signParameter["utcStr"] = utcStr

        // For example, fields phone=138 and code=12 give "code=12&nonceStr=N&phone=138&utcStr=T&"
        // followed by the key entry. Entries whose text is empty are skipped.
        val result = StringBuilder()
        signParameter.entries.forEach {
            if (TextUtils.isEmpty(it.value.toString())) return@forEach
            result.append("${it.key}=${it.value}&") }
        result.append("key=YOUR_SIGN_KEY")

        newRequestBuilder.addHeader("Sign", md5(result.toString()))

        newRequestBuilder.addHeader("user-agent", "Android")

        // The token header is added only while Account reports a signed-in user, and it is not
        // part of the signature.
        if (Account.isLogin())
            newRequestBuilder.addHeader("token", Account.getToken())

        return newRequestBuilder.build()
    }

    /**
     * Returns null when there is no body or it is not form-encoded, and the caller then keeps the
     * original body.
     */
    private fun toJsonBody(request: Request): Map<String, Any?>? {
        var jsonArrayBodyMap: Map<String, Any?>? = null
        request.body()?.let {
            if (MediaType.parse("application/x-www-form-urlencoded") == it.contentType()) {
                jsonArrayBodyMap = ArrayMap()
                val buffer = Buffer()
                it.writeTo(buffer)
                val str = buffer.readString(Charsets.UTF_8)

                ALog.p("post body:$str")
                ALog.p("MediaType:${it.contentType()}")

                // A pair that does not split into exactly one key and one value is dropped. Values
                // are percent-decoded, so "a%20b" becomes "a b", and "a=" is kept with an empty
                // value that the signature later skips.
                for (s in str.split("&")) {
                    val keyValue = s.split("=")
                    if (keyValue.size != 2) continue
                    (jsonArrayBodyMap as ArrayMap<String, Any?>).put(keyValue[0], Uri.decode(keyValue[1]))
                }
            }
        }
        return jsonArrayBodyMap
    }

    /**
     * Each byte is masked to 0..255 and written as two hex digits, padded with 0 below 0x10 (byte
     * 5 gives "05", byte -1 gives "ff"). The result is then uppercased into 32 characters, and any
     * exception returns an empty string.
     */
    private fun md5(string: String): String {
        try {
            val instance = MessageDigest.getInstance("md5")
            val digest = instance.digest(string.toByteArray(Charsets.UTF_8))
            val sb = StringBuilder(digest.size * 2)
            digest.forEach {
                val i = it.toInt() and 0xFF
                if (i < 0x10) sb.append(0)
                sb.append(Integer.toHexString(i))
            }
            return sb.toString().toUpperCase()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
