// Stand-in for the card-terminal library's custom form packer, in the shape of the given packers:
// one frame of command, version, form name and timeout, then its LRC.
package com.pax.poslink;

import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class CustomFormPacker {

    private static final String COMMAND = "C00";

    public static int packCustomForm(CustomFormRequest request, ArrayList<String> list) {
        if (request == null) {
            LogStaticWrapper.getLog().e("packCustomForm,request is null");
            return -998;
        }
        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = COMMAND + "\u001c" + "1.61" + "\u001c" + request.FormName + "\u001c" + request.TimeOut;
        list.add(body + POSLinkCommon.lrc(body));
        return 0;
    }
}
