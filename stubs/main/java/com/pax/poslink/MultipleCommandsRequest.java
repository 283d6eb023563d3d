// Stand-in for the card-terminal library's request that carries several requests at once.
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class MultipleCommandsRequest {
    public List<BaseRequest> requests = new ArrayList<>();
}
