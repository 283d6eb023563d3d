/*
 * Turns a BatchRequest into request strings. packRequest checks the request, maps its numeric
 * TransType to a command code through POSLinkCommon.transTypeCodes, and then appends the fixed
 * text 1.61 and the fields chosen for that code. packBatch then appends an LRC character from
 * POSLinkCommon.lrc to each packed item before adding it to the caller's list. A negative return
 * code means the request was rejected, and the caller's list is left unchanged.
 */
package com.pax.poslink;

import com.pax.poslink.internal.MerchantFieldEncoder;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class BatchPacker {
	/**
	 * Returns 0 on success, or the negative code from packRequest. requestList is appended to and
	 * never cleared, so a caller that reuses the list keeps its earlier entries.
	 */
	public static int packBatch(BatchRequest batchRequest, ArrayList<String> requestList) {
		ArrayList<String> dataItems = new ArrayList();
		int result = packRequest(dataItems, batchRequest);
		if (result < 0) {
			return result;
		} else {
			for(int i = 0; i < dataItems.size(); ++i) {
				String s = dataItems.get(i) + "";

				// The LRC is computed over the whole packed item and added as its last character.
				char lrc = POSLinkCommon.lrc(s);

				s = "" + s + lrc;
				requestList.add(s);
			}

			return 0;
		}
	}
	/**
	 * Encodes MultiMerchant and may add an MM_NAME entry taken from ExtData. If anything has
	 * accumulated, the combined text is passed through MerchantFieldEncoder.encode a second time.
	 */
	private static String buildMerchantData(BatchRequest batchRequest) {
		StringBuilder merchantData = new StringBuilder("");

		merchantData.append(MerchantFieldEncoder.encode(batchRequest.MultiMerchant));
		String taxType = POSLinkCommon.readFromExt(batchRequest.ExtData, "");
		if (!taxType.isEmpty() && !merchantData.toString().contains(""))
		{
			merchantData.append("").append(taxType);
			merchantData.append("");
		}
		String mmName = POSLinkCommon.readFromExt(batchRequest.ExtData, "MM_Name");
		// The MM_NAME entry is added only when ExtData holds a non-empty MM_Name and the encoded
		// text does not already contain the MM_NAME= marker, so the key is never written twice.
		if (!mmName.isEmpty() && !merchantData.toString().contains("MM_NAME="))
		{
			merchantData.append("MM_NAME=").append(mmName);
			merchantData.append("");
		}
		// When nothing has accumulated, the method returns the empty builder's text without the
		// second encoding.
		return (!"".equals(merchantData.toString()) ? new StringBuilder(MerchantFieldEncoder.encode(merchantData.toString())) : merchantData).toString();
	}

	/**
	 * Builds the fields that follow the code and the 1.61 text. A code that matches no branch
	 * yields an empty string, so that request carries only the code and 1.61.
	 */
	private static String buildFieldsByType(String transCode, BatchRequest batchRequest) {
		String packInit = "";
		if (transCode.compareTo("") == 0) {
			packInit = packInit + batchRequest.Timestamp + "";
			packInit = packInit + buildMerchantData(batchRequest);
		} else if (transCode.compareTo("") == 0) {
			packInit = packInit + batchRequest.Timestamp;
		} else if (transCode.compareTo("") == 0) {
			packInit = packInit + lookupEdcTypeName(batchRequest);
		} else if (transCode.compareTo("") == 0) {
			packInit = packInit + batchRequest.Timestamp;
		} else if (transCode.compareTo("") == 0) {
			packInit = packInit + batchRequest.SAFIndicator;
		} else if (transCode.compareTo("") == 0) {
			packInit = packInit + batchRequest.SAFIndicator;
		} else if (transCode.equals("")) {
			packInit += lookupEdcTypeName(batchRequest);
			packInit += "";
			packInit += POSLinkCommon.getPayType(batchRequest.PaymentType);
			packInit += "";
			packInit += POSLinkCommon.getCardType(batchRequest.CardType);
			packInit += "";
			packInit += batchRequest.RecordNum;
			packInit += "";
			packInit += batchRequest.RefNum;
			packInit += "";
			packInit += batchRequest.AuthCode;
			packInit += "";
			packInit += batchRequest.ECRRefNum;
			packInit += "";

			packInit += buildMerchantData(batchRequest);
		}
		return packInit;
	}

	/**
	 * An EDCType outside the bounds of edcTypeNames, including a negative one, gives an empty
	 * string instead of an exception.
	 */
	private static String lookupEdcTypeName(BatchRequest batchRequest) {
		return batchRequest.EDCType >= 0 && batchRequest.EDCType < POSLinkCommon.edcTypeNames.length ? POSLinkCommon.edcTypeNames[batchRequest.EDCType] : "";
	}

	/**
	 * Searches linearly, comparing the decimal text of txnType with column 0 of each row. For
	 * example, txnType 3 matches the row whose first entry is "3" and returns that row's second
	 * entry. If no row matches, the result is empty, which packRequest reports as -1004.
	 */
	private static String lookupTransCode(int txnType) {
		for(int i = 0; i < POSLinkCommon.transTypeCodes.length; ++i) {
			if (Integer.toString(txnType).compareTo(POSLinkCommon.transTypeCodes[i][0]) == 0) {
				return POSLinkCommon.transTypeCodes[i][1];
			}
		}

		return "";
	}

	/**
	 * The checks run in order: -998 for a null request, -1000 when TransType is zero or below, and
	 * -1004 when the type is not in the table. An item is added to dataItems only when the result
	 * is 0.
	 */
	private static int packRequest(ArrayList<String> dataItems, BatchRequest request) {
		if (request == null) {
			LogStaticWrapper.getLog().e("packBatch,request is null");
			return -998;
		} else {
			int type = request.TransType;
			if (type <= 0) {
				LogStaticWrapper.getLog().e("packBatch,trans type not set");
				return -1000;
			} else {
				String transCode = lookupTransCode(type);
				if (transCode.length() == 0) {
					LogStaticWrapper.getLog().e("packBatch,trans type error");
					return -1004;
				} else {
					String sRequest = transCode + "";
					sRequest = sRequest + "1.61";
					try {
						// Runs before the fields are read. Any exception it throws is only
						// printed, and packing continues with the request as it is.
						KillNullUtil.killNull(request);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String fields = buildFieldsByType(transCode, request);
					sRequest = sRequest + fields;
					dataItems.add(sRequest);
					return 0;
				}
			}
		}
	}
}
