package com.calvonex.basicservice.template.http

/**
 * A failure reported by the server: its status and msg.
 */
class HttpException(val status: String, val msg: String) : RuntimeException(msg)
