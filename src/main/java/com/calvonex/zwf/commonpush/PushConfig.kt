package com.calvonex.zwf.commonpush

/**
 * Where the push server is (host may carry its scheme, e.g. "http://push-server.example") and
 * whether a lost connection is made again (every 5 s until PushManager.close()).
 */
data class PushConfig(val reconnect: Boolean, val host: String, val port: Int)
