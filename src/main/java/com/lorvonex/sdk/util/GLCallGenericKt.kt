package com.lorvonex.sdk.util
