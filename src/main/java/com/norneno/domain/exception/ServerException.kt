package com.norneno.domain.exception

/** The server answered with an error body (`ServerErrorDto`); the message is its description. */
class ServerException(val code: Int, description: String?) : Exception(description)
