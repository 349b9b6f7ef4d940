package com.renrorex.fs

import com.google.gson.JsonParser
import com.renrorex.fs.api.RetrofitFactory
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.MediaType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server rules the jobs rest on, through the app's own signing of requests. */
@RunWith(RobolectricTestRunner::class)
class ServerRulesTest {
    private val http = OkHttpClient()

    private fun call(request: Request): Pair<Int, okhttp3.Response> {
        val response = http.newCall(request).execute()
        val code = JsonParser().parse(response.body()!!.string()).asJsonObject["code"].asInt
        return code to response
    }

    private fun form(path: String, vararg fields: Pair<String, String>, token: String? = null): Request {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val signed = RetrofitFactory.signAndToJsonBody(Request.Builder().url(TestServer.server.baseUrl() + path).post(body).build())
        return if (token == null) signed else signed.newBuilder().header("token", token).build()
    }

    private fun login(phone: String): String {
        assertEquals(0, call(form("v1/sms", "phone" to phone, "type" to "1")).first)
        val (code, response) = call(form("v1/login", "phone" to phone, "code" to TestServer.server.smsCode(phone, 1)))
        assertEquals(0, code)
        return response.header("token")!!
    }

    @Test
    fun signMustMatchTheBody() {
        val signed = form("v1/sms", "phone" to "13900000001", "type" to "1")
        val tampered = signed.newBuilder()
            .post(RequestBody.create(MediaType.parse("application/json"), "{\"phone\":\"13900000002\",\"type\":\"1\"}")).build()
        assertEquals(-1, call(tampered).first)
        assertEquals(0, call(signed).first)
    }

    @Test
    fun codesAndTokens() {
        val phone = "13900000003"
        assertEquals(0, call(form("v1/sms", "phone" to phone, "type" to "1")).first)
        assertEquals(-1, call(form("v1/login", "phone" to phone, "code" to "wrong")).first)
        // a bind code does not sign in
        assertEquals(0, call(form("v1/sms", "phone" to phone, "type" to "2")).first)
        assertEquals(-1, call(form("v1/login", "phone" to phone, "code" to TestServer.server.smsCode(phone, 2))).first)

        val first = login(phone)
        assertEquals(0, call(form("v1/users/info", token = first)).first)
        val second = login(phone)
        assertEquals(90001, call(form("v1/users/info", token = first)).first)
        assertEquals(0, call(form("v1/users/info", token = second)).first)
        assertEquals(90000, call(form("v1/users/info", token = "unknown")).first)
        assertEquals(77777, call(form("v1/login/auth", "opendId" to "no-such-id", "type" to "2")).first)
    }
}
