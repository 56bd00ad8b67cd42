package com.norneno.data.dto.about

/**
 * The chain's social networks, name to link; read and written by SocialNetworkSerializer.
 */
data class SocialNetwork(val socialNetworks: HashMap<String, String>?)
