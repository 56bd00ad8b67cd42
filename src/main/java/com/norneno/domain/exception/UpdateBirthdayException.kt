package com.norneno.domain.exception

/** The server refused to change the birthday of the profile. */
class UpdateBirthdayException(description: String?) : Exception(description)
