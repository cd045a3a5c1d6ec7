package com.calvonex.zwf.commonpush

/**
 * What the push connection reports; every call comes on the main thread.
 */
interface PushCallback {

    /**
     * A message of the given type ("1", "2", "3", ...) with its content.
     */
    fun onReceiveMsg(type: String, content: String)

    /**
     * The id the server gave this connection; bind it to the user so that messages reach it.
     */
    fun bindDevice2ClientId(clientId: String)

    fun onConnectionChange(isConnected: Boolean)
}
