// Stand-in for the card-terminal library's transaction outcome.
package com.pax.poslink;

public class ProcessTransResult {
    public ProcessTransResultCode Code;
    public String Msg;

    public enum ProcessTransResultCode {
        ERROR,
        TimeOut
    }
}
