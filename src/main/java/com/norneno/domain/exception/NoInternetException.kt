package com.norneno.domain.exception

import java.io.IOException

/** The server could not be reached: no connection, refused, timed out or cut off. */
class NoInternetException(cause: IOException) : Exception(cause)
