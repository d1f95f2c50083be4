package com.lorvonex.lorvonex_maps_flutter

/**
 * Custom event type
 */
class EventCustom(
  val eventName: String,
  val arguments: String,
  var valid: Boolean
)
