package com.calvonex.basicservice.template.http

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Turns a non-2xx HTTP answer into a 200 answer carrying the JSON envelope, so that the caller's
 * status check raises HttpException with the server's status and msg. When the body is no
 * envelope, or claims the success status, the HTTP code and message take their place.
 */
class HttpBadRequestInterceptor(private val successStatus: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) return response
        val text = response.body()?.string() ?: ""
        val json = try {
            Gson().fromJson(text, JsonObject::class.java)
        } catch (e: RuntimeException) {
            null
        }
        var status = json?.get("status")?.takeIf { it.isJsonPrimitive }?.asString
        if (status == null || status == successStatus) status = response.code().toString()
        val msg = json?.get("msg")?.takeIf { it.isJsonPrimitive }?.asString ?: response.message()
        val envelope = JsonObject().apply {
            addProperty("status", status)
            addProperty("msg", msg)
        }
        return response.newBuilder()
                .code(200)
                .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), envelope.toString()))
                .build()
    }
}
