package com.lanlevio.notification;

public final class R {

  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int ic_key = 2131231289;
  }
}
