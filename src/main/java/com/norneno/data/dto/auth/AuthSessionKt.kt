package com.norneno.data.dto.auth
