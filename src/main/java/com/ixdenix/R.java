package com.ixdenix;

public final class R {
    private R() {
    }
}
