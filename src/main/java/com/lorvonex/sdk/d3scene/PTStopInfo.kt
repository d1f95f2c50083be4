package com.lorvonex.sdk.d3scene
