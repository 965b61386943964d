package com.zendazo.lib_zebra_printer;

public final class R {
    private R() {
        // Constructor should never be used
    }
}
