// Stand-in for the card-terminal library's multi-merchant selection.
package com.pax.poslink;

public class MultiMerchant {
    public String ID;
    public String Name;
}
