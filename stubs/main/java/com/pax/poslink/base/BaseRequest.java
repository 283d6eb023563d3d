// Stand-in for the card-terminal library's request base class.
package com.pax.poslink.base;

public abstract class BaseRequest {

    /** The request as it goes to its packer; MultipleCommandsPacker calls it by reflection. */
    protected abstract BaseRequest pack();
}
