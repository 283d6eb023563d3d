// Stand-in for the card-terminal library's link base class: it holds the communication type in
// use ("TCP", "HTTP", "HTTPS", "SSL", "BLUETOOTH"), which sizes the packets the packers build.
package com.pax.poslink;

public abstract class AbstractPosLink {

    protected static String currentCom = "";

    public static String getCurrentCom() {
        return currentCom;
    }

    /** Told of the statuses the terminal reports while a transaction runs. */
    public interface ReportStatusListener {
    }
}
