package com.calvonex.basicservice.template.http

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the given parameters to every request: to the form body of a form-encoded request, to the
 * query otherwise (GET, multipart).
 */
class HttpParameterInterceptor(private val params: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body()
        if (body is FormBody) {
            val form = FormBody.Builder()
            for (i in 0 until body.size()) form.addEncoded(body.encodedName(i), body.encodedValue(i))
            params.forEach { (name, value) -> form.add(name, value) }
            return chain.proceed(request.newBuilder().method(request.method(), form.build()).build())
        }
        val url = request.url().newBuilder()
        params.forEach { (name, value) -> url.addQueryParameter(name, value) }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
