/*
 * Packs a MultipleCommandsRequest into one or more chunks, each ending in an LRC character.
 * packMultipleCommands first runs each sub-request's own pack step through invokePack and hands
 * the result to the matching per-type packer. It then strips the LRC that packer appended and
 * Base64-encodes the rest. fillPackedList sets the static packLimit from the current communication
 * type, and splitByLimit cuts the concatenated encoded text into pieces of at most that length,
 * adding a more-follows flag when there are several. Because splitByLimit reads packLimit, it must
 * only run after fillPackedList has set it.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.log.LogUtil;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class MultipleCommandsPacker {
    /**
     * Maximum characters per chunk, read by splitByLimit; the initializer value is overwritten by
     * fillPackedList on every call before any split happens.
     */
    private static int packLimit = 3000;

    /**
     * Returns 0 on success, or the first negative code from a sub-packer or from fillPackedList;
     * packet is only appended to after all packing has succeeded, so on error the caller's list is
     * left as it was.
     */
    public static int packMultipleCommands(MultipleCommandsRequest request, ArrayList<String> packet,
            LogStaticWrapper.ILog logger) {
        List<BaseRequest> dataList = request.requests;
        ArrayList<String> encodedTextList = new ArrayList<>();
        ArrayList<String> textList = new ArrayList<>();
        // Sub-requests are processed in list order and the encoded output keeps that order; a
        // request that is none of the six handled types contributes nothing.
        for (BaseRequest message : dataList) {
            // invokePack returns null if the reflective pack call fails; null matches none of the
            // instanceof tests below, so that sub-request is skipped without an error code.
            message = invokePack(message);
            if (message instanceof PaymentRequest) {
                PaymentRequest req = (PaymentRequest) message;
                ArrayList<String> binDataList = new ArrayList<>();
                int result = PaymentPacker.packPayment(req, binDataList);
                if (result < 0) {
                    logger.e("Pack paymentrequest error =" + result);
                    return result;
                }
                for (String data : binDataList) {
                    // Each per-type packer appends a one-character LRC to its output; it is
                    // dropped here because a new LRC is computed per chunk at the end. An empty
                    // string from a packer would make substring throw.
                    data = data.substring(0, data.length() - 1);
                    textList.add(data);
                    // textList keeps the plain text only for logging, while encodedTextList holds
                    // the Base64 form that is actually chunked and sent.
                    encodedTextList.add(Base64.encodeToString(data.getBytes(), 2));
                }
            } else if (message instanceof ManageRequest) {
                ManageRequest req = (ManageRequest) message;
                // Resource-update management commands are left out of the combined packet
                // entirely.
                if (POSLinkCommon.isUpdateResourceCmd(req.TransType)) {
                    continue;
                }
                ArrayList<String> binDataList = new ArrayList<>();
                int result = ManageMessagePacker.packManage(req, binDataList);
                if (result < 0) {
                    logger.e("Pack ManageRequest error =" + result);
                    return result;
                }
                for (String data : binDataList) {
                    data = data.substring(0, data.length() - 1);
                    textList.add(data);
                    encodedTextList.add(Base64.encodeToString(data.getBytes(), 2));
                }
            } else if (message instanceof BatchRequest) {
                BatchRequest req = (BatchRequest) message;
                ArrayList<String> binDataList = new ArrayList<>();
                int result = BatchPacker.packBatch(req, binDataList);
                if (result < 0) {
                    logger.e("Pack BatchRequest error =" + result);
                    return result;
                }
                for (String data : binDataList) {
                    data = data.substring(0, data.length() - 1);
                    textList.add(data);
                    encodedTextList.add(Base64.encodeToString(data.getBytes(), 2));
                }
            } else if (message instanceof ReportRequest) {
                ReportRequest req = (ReportRequest) message;
                ArrayList<String> binDataList = new ArrayList<>();
                int result = ReportPacker.packReport(req, binDataList);
                if (result < 0) {
                    logger.e("Pack ReportRequest error =" + result);
                    return result;
                }
                for (String data : binDataList) {
                    data = data.substring(0, data.length() - 1);
                    textList.add(data);
                    encodedTextList.add(Base64.encodeToString(data.getBytes(), 2));
                }
            } else if (message instanceof CustomFormRequest) {
                CustomFormRequest req = (CustomFormRequest) message;
                ArrayList<String> binDataList = new ArrayList<>();
                int result = CustomFormPacker.packCustomForm(req, binDataList);
                if (result < 0) {
                    logger.e("Pack CustomFormRequest error =" + result);
                    return result;
                }
                for (String data : binDataList) {
                    data = data.substring(0, data.length() - 1);
                    textList.add(data);
                    encodedTextList.add(Base64.encodeToString(data.getBytes(), 2));
                }
            } else if (message instanceof PayloadRequest) {
                PayloadRequest req = (PayloadRequest) message;
                ArrayList<String> binDataList = new ArrayList<>();
                int result = PayloadPacker.packPayload(req, binDataList);
                if (result < 0) {
                    logger.e("Pack PayloadRequest error =" + result);
                    return result;
                }

                for (String data : binDataList) {
                    data = data.substring(0, data.length() - 1);
                    textList.add(data);
                    encodedTextList.add(Base64.encodeToString(data.getBytes(), 2));
                }
            }
        }

        ArrayList<String> messageList = new ArrayList<>();
        if (!textList.isEmpty()) {
            // Each message is logged as hex through sendMsgFilter, numbered from 1, before any
            // chunking.
            for (int i = 0; i < textList.size(); i++) {
                String data = textList.get(i);
                logger.v(new StringBuffer().append(String.format("Decoded message (%s) =", i + 1))
                        .append(LogUtil.sendMsgFilter(Log.convert2Hex(data))).toString());
            }
        }

        // messageList is empty here and is filled by fillPackedList with the chunks, prefixed when
        // there are several.
        int result = fillPackedList(messageList, request, encodedTextList, logger);
        if (result < 0) {
            return result;
        }
        for (int i = 0; i < messageList.size(); i++) {
            String buf = messageList.get(i) + "";
            // The LRC is computed over the chunk including its flag prefix and appended as the
            // final character.
            char checksum = POSLinkCommon.lrc(buf);
            packet.add(new StringBuilder("").append(buf).append(checksum).toString());
        }

        return 0;
    }

    /**
     * Chooses the chunk size from the current communication type, splits the Base64 messages and
     * adds each chunk to list. Returns -998 for a null request.
     */
    private static int fillPackedList(ArrayList<String> list, MultipleCommandsRequest req,
            ArrayList<String> dataItems, LogStaticWrapper.ILog logger) {
        // HTTP gets 1000 characters, HTTPS 2000, and every other type, including unlisted ones,
        // 3000.
        if (AbstractPosLink.getCurrentCom().compareTo("HTTP") == 0) {
            packLimit = 1000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("BLUETOOTH") == 0) {
            packLimit = 3000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("SSL") == 0) {
            packLimit = 3000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("HTTPS") == 0) {
            packLimit = 2000;
        } else if (AbstractPosLink.getCurrentCom().compareTo("TCP") == 0) {
            packLimit = 3000;
        } else {
            packLimit = 3000;
        }
        if (req == null) {
            logger.e("packManage,request is null");
            return -998;
        }

        // The split always yields at least one element; with no input it is a single empty string,
        // which then becomes a one-chunk packet.
        ArrayList<String> packedList = splitByLimit(dataItems);

        if (packedList.size() == 0) {
            logger.e("read Data error");
            return -996;
        }

        // A single chunk is sent bare. With several, each gets a leading flag: '1' while more
        // chunks follow and '0' on the last, so three chunks become 1+c0, 1+c1, 0+c2.
        if (packedList.size() == 1) {
            list.add("" + packedList.get(0));
        } else {
            for (int i = 0; i < packedList.size(); i++) {
                String sData =
                        new StringBuilder().append(i == packedList.size() - 1 ? "0" : "1")
                                .append("").append(i == 0 ? "" : "").toString();
                list.add(sData + packedList.get(i));
            }
        }

        return 0;
    }

    /**
     * Concatenates the encoded items and cuts the stream into pieces of packLimit characters, so
     * one item may be split across two pieces and every piece except the last is exactly packLimit
     * long. Example with limit 1000 and items of 600 and 600: the first fits, the second overflows
     * by 200, so its first 400 characters complete a 1000-character piece and its last 200 start
     * the next, emitted at the end.
     */
    private static ArrayList<String> splitByLimit(ArrayList<String> dataItems) {
        ArrayList<String> list = new ArrayList<String>();

        StringBuilder sb = new StringBuilder();
        for (String data : dataItems) {
            String joined = sb.toString() + data;
            if (joined.length() <= packLimit) {
                sb.append("");
                sb.append(data);
            } else {
                int overflow = joined.length() - packLimit;
                // overflow can reach the item's length only when the buffer already holds exactly
                // packLimit characters; that full buffer is emitted and the item starts a new one.
                if (overflow >= data.length()) {
                    list.add(sb.toString());
                    sb.setLength(0);
                    sb.append("");
                    sb.append(data);
                } else {
                    String head = data.substring(0, data.length() - overflow);
                    String tail = data.substring(data.length() - overflow);
                    sb.append("");
                    sb.append(head);
                    list.add(sb.toString());
                    sb.setLength(0);
                    sb.append(tail);
                }
            }
            // Handles items longer than the limit: a 2500-character item into an empty buffer with
            // limit 1000 emits a 1000 head and carries a 1500 tail, which this loop cuts into one
            // more 1000 piece, leaving 500 in the buffer.
            while (sb.length() > packLimit) {
                list.add(sb.substring(0, packLimit));
                sb.delete(0, packLimit);
            }
        }
        // The remainder is always emitted, even when it is empty.
        list.add(sb.toString());
        return list;
    }

    /**
     * Calls the no-argument pack method declared directly on the request's runtime class and
     * returns its result; getDeclaredMethod does not find inherited methods. Any reflection
     * failure is printed and null is returned.
     */
    private static BaseRequest invokePack(BaseRequest request) {
        Method method = null;
        BaseRequest packRequest = null;
        try {
            method = request.getClass().getDeclaredMethod("pack");
            // setAccessible lets a non-public pack method be invoked.
            method.setAccessible(true);
            packRequest = (BaseRequest) method.invoke(request);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return packRequest;
    }
}
