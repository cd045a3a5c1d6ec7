package com.calvonex.basicservice.template.http

/**
 * The server's JSON envelope: status "1" is success, then data holds the result; otherwise msg
 * says what went wrong.
 */
data class HttpResponse<T>(val status: String, val msg: String, val data: T)
