package com.lorvonex.lorvonex_maps_flutter;

public final class R {
  private R() {}
}
