package com.cyvelio.magicearth.native_audio;

public final class R {
  private R() {}
}
