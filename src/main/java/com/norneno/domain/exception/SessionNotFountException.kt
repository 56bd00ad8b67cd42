package com.norneno.domain.exception

/** The server no longer knows the session token; the stored token has been cleared. */
class SessionNotFountException(description: String?) : Exception(description)
