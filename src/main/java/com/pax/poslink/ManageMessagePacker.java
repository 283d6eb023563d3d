package com.pax.poslink;

import com.google.gson.Gson;
import com.pax.poslink.internal.MerchantFieldEncoder;
import com.pax.poslink.internal.ResourceUploadInfo;
import com.pax.poslink.internal.model.UpdateResourceJsonEntity;
import com.pax.poslink.internal.util.BlankChecker;
import com.pax.poslink.internal.util.GsonUtil;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the request frames for manage commands.
 */
class ManageMessagePacker {

	private static int packetSize = 3000;
	private static String frameHeaderCode = "015";

	private static int fillPackets(ArrayList<String> destFrames, ManageRequest request) {
		if (0 == AbstractPosLink.getCurrentCom().compareTo("HTTP")) {
			packetSize = 1000;

		} else if (0 == AbstractPosLink.getCurrentCom().compareTo("BLUETOOTH")) {
			packetSize = 3000;

		} else if (0 == AbstractPosLink.getCurrentCom().compareTo("SSL")) {
			packetSize = 3000;
		} else if (0 == AbstractPosLink.getCurrentCom().compareTo("HTTPS")) {
			packetSize = 2000;
		} else if (0 == AbstractPosLink.getCurrentCom().compareTo("TCP")) {
			packetSize = 3000;
		} else {
			packetSize = 3000;
		}
		if (request == null) {
			LogStaticWrapper.getLog().e("packManage,request is null");
			return -998;
		}
		int transType = request.TransType;
		if (transType <= 0) {
			LogStaticWrapper.getLog().e("packManage,trans type not set");
			return -1000;
		} else {
			String transCode = lookupTransCode(transType);
			if (transCode.length() == 0) {
				LogStaticWrapper.getLog().e("packManage,trans type error");
				return -1004;
			} else {
				String header = transCode + "\u001c" + "1.61";
				ArrayList<String> packets = buildSizedPackets(transCode, request);
				if (packets == null) {
					LogStaticWrapper.getLog().e("path error");
					return -995;
				} else if (packets.size() == 0) {
					LogStaticWrapper.getLog().e("read Data error");
					return -996;
				} else {

					for (int i = 0; i < packets.size(); i++) {
						if (!"A18".equals(transCode)) {
							destFrames.add(header + packets.get(i));
						} else {
							destFrames.add(packets.get(i));
						}
					}
				}
			}
		}
		return 0;
	}

	public static int packManage(ManageRequest request, ArrayList<String> frames) {
		int ret;
		ArrayList<String> manageFramePayloads = new ArrayList<String>();
		ret = fillPackets(manageFramePayloads, request);
		if (ret < 0)
			return ret;
		if (!"A18".equals(lookupTransCode(request.TransType))) {
			for (int i = 0; i < manageFramePayloads.size(); ++i) {
				String protocolBody = manageFramePayloads.get(i);
				protocolBody += "\u0003";
				char lrcChar = POSLinkCommon.lrc(protocolBody);
				StringBuilder frameBuilder = new StringBuilder();
				frameBuilder.append("\u0002");
				frameBuilder.append(protocolBody);
				frameBuilder.append(lrcChar);
				frames.add(frameBuilder.toString());
			}
		} else {
			frames.addAll(manageFramePayloads);
		}
		return 0;
	}

	public static String readBase64Chunk(InputStream fin, int bytesPerPacket)
			throws IOException {
		byte[] rawBuffer = new byte[bytesPerPacket];
		Arrays.fill(rawBuffer, 0, bytesPerPacket, (byte) 0x00);
		int bytesRead = fin.read(rawBuffer, 0, bytesPerPacket);
		return BASE64Encoder.encode(rawBuffer, 0, bytesRead);
	}

	public static String buildUploadJson(String packageType,
										  String offset,
										  String flag,
										  String base64Content,
										  String targetDevice) {
		try {
			Gson gson = GsonUtil.getGson();

			UpdateResourceJsonEntity uploadRequest = new UpdateResourceJsonEntity();
			uploadRequest.setVersion("1.61");
			UpdateResourceJsonEntity.Request requestWrapper = new UpdateResourceJsonEntity.Request();
			requestWrapper.setCommand("UploadResourceFile");
			UpdateResourceJsonEntity.Properties props = new UpdateResourceJsonEntity.Properties();
			props.setData(base64Content);
			props.setOffset(offset);
			props.setFlag(flag);
			props.setPackageType(packageType);

			if (BlankChecker.isBlank(targetDevice)) {
				targetDevice = "0";
			}
			props.setTargetDevice(targetDevice);

			requestWrapper.setProperties(props);
			List<UpdateResourceJsonEntity.Request> reqList = new ArrayList<>();
			reqList.add(requestWrapper);
			uploadRequest.setRequest(reqList);
			return gson.toJson(uploadRequest);
		} catch (Exception e) {
			Log.exceptionLog(e);
		}
		return "";
	}

	public static String buildJsonFrame(String payload, int sequence, String headerSuffix, boolean withLrc) {
		StringBuilder frame = new StringBuilder();
		StringBuilder body = new StringBuilder("PJ");
		body.append(frameHeaderCode);
		body.append(new DecimalFormat("000000").format(payload.length()));
		body.append(new DecimalFormat("000").format(sequence % 1000));
		body.append(headerSuffix);
		body.append(payload);
		if (withLrc) {
			char lrcChar = POSLinkCommon.lrc(body.toString());
			frame.append("\u0002");
			frame.append(body);
			frame.append(lrcChar);
		} else {
			frame.append(body);
		}
		return frame.toString();
	}


	private static ArrayList<String> buildSizedPackets(String transCode, ManageRequest request) {
		try {
			KillNullUtil.killNull(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<String> packets = new ArrayList<>();
		if ("A18".equals(transCode)) {
			String filePath = "";
			String targetDevice = "";
			if (BlankChecker.isBlank(request.ImagePath))
				filePath = request.FilePath;
			else
				filePath = request.ImagePath;
			File f = new File(filePath);
			if (!f.exists()) {
				return null;
			}

			long size = f.length();
			long packetCount = (size % packetSize == 0) ? (size / packetSize) : (size / packetSize + 1);
			for (int i = 0; i < packetCount; i++) {
                StringBuilder sb = new StringBuilder();
                sb.append("A18").append(",");
                sb.append(filePath).append(",");
                sb.append(request.FileType).append(",");

                targetDevice = BlankChecker.isBlank(request.TargetDevice) ? "0" : request.TargetDevice;
                sb.append(targetDevice);
                sb.append(",").append(packetSize);

				packets.add(sb.toString());
			}
			return packets;
		} else {
			String frameStr = buildBody(transCode, request);
			packets.add(frameStr);
			return packets;
		}
	}

	private static ArrayList<String> buildPackets(String transCode, ManageRequest request) {
		try {
			KillNullUtil.killNull(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<String> packets = new ArrayList<>();
		if ("A18".equals(transCode)) {
			String imagePath = "";
			if (BlankChecker.isBlank(request.ImagePath))
				imagePath = request.FilePath;
			else
				imagePath = request.ImagePath;
			File f = new File(imagePath);
			if (!f.exists()) {
				return null;
			}

			long size = f.length();
			long packetCount = (size % packetSize == 0) ? (size / packetSize) : (size / packetSize + 1);
			for (int i = 0; i < packetCount; i++) {
				String bodyChunk = String.format("A18,%s,%s,%s",
						imagePath,
						request.FileType,
						BlankChecker.isBlank(request.TargetDevice) ? "0" : request.TargetDevice);
				packets.add(bodyChunk);
			}
			return packets;
		} else {
			String frameStr = buildBody(transCode, request);
			packets.add(frameStr);
			return packets;
		}
	}

	private static String lookupTransCode(int transType) {
		for (int i = 0; i < POSLinkCommon.manageTransTypeCodes.length; i++) {
			if (Integer.toString(transType).compareTo(POSLinkCommon.manageTransTypeCodes[i][0]) == 0) {
				return POSLinkCommon.manageTransTypeCodes[i][1];
			}
		}
		return "";
	}

	private static String buildBody(String transCode, ManageRequest request) {
		String result = "";
		if ("A00".equals(transCode)) {
			return result;
		} else if ("A02".equals(transCode)) {
			result += "\u001c";
			result += edcTypeName(request);
			result += "\u001c";
			result += request.VarName;
			result += "\u001c";
			result += request.VarName1;
			result += "\u001c";
			result += request.VarName2;
			result += "\u001c";
			result += request.VarName3;
			result += "\u001c";
			result += request.VarName4;
			result += "\u001c";
			result += extDataFields(request);
		} else if ("A04".equals(transCode)) {
			result += "\u001c";
			result += edcTypeName(request);
			result += "\u001c";
			result += request.VarName;
			result += "\u001c";
			result += expandUnitSeparator(request.VarValue);
			result += "\u001c";
			result += request.VarName1;
			result += "\u001c";
			result += expandUnitSeparator(request.VarValue1);
			result += "\u001c";
			result += request.VarName2;
			result += "\u001c";
			result += expandUnitSeparator(request.VarValue2);
			result += "\u001c";
			result += request.VarName3;
			result += "\u001c";
			result += expandUnitSeparator(request.VarValue3);
			result += "\u001c";
			result += request.VarName4;
			result += "\u001c";
			result += expandUnitSeparator(request.VarValue4);
			result += "\u001c";
			result += extDataFields(request);
		} else if ("A06".equals(transCode)) {
			result += "\u001c";
			result += request.Title;
			result += "\u001c";
			result += request.Button1;
			result += "\u001c";
			result += request.Button2;
			result += "\u001c";
			result += request.Button3;
			result += "\u001c";
			result += request.Button4;
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += BlankChecker.isBlank(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
		} else if ("A08".equals(transCode)) {
			result += "\u001c";
			result += "0";
			result += "\u001c";
			result += "90000";
		} else if ("A10".equals(transCode)) {
			result += "\u001c";
			result += request.DisplayMessage;
			result += "\u001c";
			result += request.Title;
			result += "\u001c";
			result += request.DisplayMessage2;
			result += "\u001c";
			result += request.TopDown;
			result += "\u001c";
			result += request.TaxLine;
			result += "\u001c";
			result += request.TotalLine;
			result += "\u001c";
			result += request.ImageName;
			result += "\u001c";
			result += request.ImageDescription;
			result += "\u001c";
			result += request.LineItemAction;
			result += "\u001c";
			result += request.ItemIndex;
		} else if ("A12".equals(transCode) || "A16".equals(transCode)) {
			return result;
		} else if ("A18".equals(transCode)) {
			String imagePath = BlankChecker.isBlank(request.ImagePath) ? request.FilePath : request.ImagePath;
			result += "\u001c";
			result += imagePath;
			result += "\u001c";
			result += BlankChecker.isBlank(request.TargetDevice) ? "0" : request.TargetDevice;
		} else if ("A20".equals(transCode)) {
			result += "\u001c";
			result += request.Upload;
			result += "\u001c";
			result += request.HRefNum;
			result += "\u001c";
			result += edcTypeName(request);
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += BlankChecker.isBlank(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
		} else if ("A22".equals(transCode)) {
			result += "\u001c";
			result += request.ImageName;
		} else if ("A24".equals(transCode)) {
			result += "\u001c";
			result += request.ThankYouTitle;
			result += "\u001c";
			result += request.ThankYouMessage1;
			result += "\u001c";
			result += request.ThankYouMessage2;
			result += "\u001c";
			result += request.ThankYouTimeOut;
			result += "\u001c";
			result += request.PinpadType;
			result += "\u001c";
			result += request.IconType;
		} else if ("A26".equals(transCode)) {
		} else if ("A28".equals(transCode)) {
			result += "\u001c";
			result += request.AccountNumber;
			result += "\u001c";
			result += !request.EncryptionType.isEmpty() ? request.EncryptionType : "1";
			result += "\u001c";
			result += request.KeySlot;
			result += "\u001c";
			result += request.PinMinLength;
			result += "\u001c";
			result += request.PinMaxLength;
			result += "\u001c";
			result += request.NullPin.isEmpty() ? request.NullPinFlag : request.NullPin;
			result += "\u001c";
			result += request.PinAlgorithm;
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += edcTypeName(request);
			result += "\u001c";
			result += POSLinkCommon.getPayType(request.Trans);
			result += "\u001c";
			result += request.Title;
			result += "\u001c";
			result += request.PinpadType;
			result += "\u001c";
			result += request.KSNFlag;
		} else if ("A30".equals(transCode)) {
			result += "\u001c";
			result += request.MagneticSwipeEntryFlag;
			result += "\u001c";
			result += request.ManualEntryFlag;
			result += "\u001c";
			result += request.ContactlessEntryFlag;
			result += "\u001c";
			result += request.ScannerEntryFlag;
			result += "\u001c";
			result += request.ExpiryDatePrompt;
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += request.EncryptionFlag;
			result += "\u001c";
			result += request.KeySlot;
			result += "\u001c";
			result += request.MINAccountLength;
			result += "\u001c";
			result += request.MAXAccountLength;
			result += "\u001c";
			result += edcTypeName(request);
			result += "\u001c";
			result += POSLinkCommon.getPayType(request.Trans);
			result += "\u001c";
			result += extDataFields(request);
			result += "\u001c";
			result += BlankChecker.isBlank(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
		} else if ("A32".equals(transCode)) {
		} else if ("A36".equals(transCode)) {
			result += "\u001c";
			result += request.Title;
			result += "\u001c";
			result += request.InputType;
			result += "\u001c";
			result += request.MINLength;
			result += "\u001c";
			result += request.MAXLength;
			result += "\u001c";
			result += request.DefaultValue;
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += BlankChecker.isBlank(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
		} else if ("A38".equals(transCode)) {
			result += "\u001c";
			result += request.FileName;
		} else if ("A40".equals(transCode)) {
			result += "\u001c";
			result += amountFields(request);
			result += "\u001c";
			result += request.MerchantDecision;
			result += "\u001c";
			result += !request.EncryptionType.isEmpty() ? request.EncryptionType : "1";
			result += "\u001c";
			result += request.KeySlot;
			result += "\u001c";
			result += request.PinMinLength;
			result += "\u001c";
			result += request.PinMaxLength;
			result += "\u001c";
			result += request.PINBypass.isEmpty() ? request.NullPinFlag : request.PINBypass;
			result += "\u001c";
			result += request.PinAlgorithm;
			result += "\u001c";
			result += emvConfigFields(request);
			result += "\u001c";
			result += request.TagList;
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += extDataFields(request);
			result += "\u001c";
			result += request.ContinuousScreen;
			result += "\u001c";
			result += request.PinpadType;
			result += "\u001c";
			result += request.KSNFlag;
		} else if ("A42".equals(transCode)) {
			result += "\u001c";
			result += request.OnlineAuthorizationResult;
			result += "\u001c";
			result += request.ResponseCode;
			result += "\u001c";
			result += request.AuthorizationCode;
			result += "\u001c";
			result += request.IssuerAuthenticationData;
			result += "\u001c";
			result += request.IssuerScript1;
			result += "\u001c";
			result += request.IssuerScript2;
			result += "\u001c";
			result += request.TagList;
			result += "\u001c";
			result += extDataFields(request);
			result += "\u001c";
			result += request.ContinuousScreen;
		} else if ("A44".equals(transCode)) {
			result += "\u001c";
			result += request.Message1;
			result += "\u001c";
			result += request.Message2;
			result += "\u001c";
			result += BlankChecker.isBlank(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
			result += "\u001c";
			result += request.PinpadType;
		} else if ("A46".equals(transCode)) {
			result += "\u001c";
			result += request.TLVType;
			result += "\u001c";
			result += request.TagList;
			result += "\u001c";
			result += extDataFields(request);
		} else if ("A48".equals(transCode)) {
			result += "\u001c";
			result += request.TLVType;
			result += "\u001c";
			result += request.EMVData;
			result += "\u001c";
			result += extDataFields(request);
		} else if ("A50".equals(transCode)) {
			result += "\u001c";
			result += edcTypeName(request);
			result += "\u001c";
			result += POSLinkCommon.getPayType(request.Trans);
			result += "\u001c";
			result += amountFields(request);
			result += "\u001c";
			result += request.MagneticSwipeEntryFlag;
			result += "\u001c";
			result += request.ManualEntryFlag;
			result += "\u001c";
			result += request.ContactlessEntryFlag;
			result += "\u001c";
			result += request.ContactEMVEntryFlag;
			result += "\u001c";
			result += request.FallbackSwipeEntryFlag;
			result += "\u001c";
			result += request.ScannerEntryFlag;
			result += "\u001c";
			result += request.FrontCameraFlag;
			result += "\u001c";
			result += request.RearCameraFlag;
			result += "\u001c";
			result += promptFields(request);
			result += "\u001c";
			result += request.EncryptionFlag;
			result += "\u001c";
			result += request.KeySlot;
			result += "\u001c";
			result += request.PaddingChar;
			result += "\u001c";
			result += request.TrackDataSentinel;
			result += "\u001c";
			result += request.MINAccountLength;
			result += "\u001c";
			result += request.MAXAccountLength;
			result += "\u001c";
			result += emvConfigFields(request);
			result += "\u001c";
			result += request.TagList;
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += extDataFields(request);
			result += "\u001c";
			result += request.ContinuousScreen;
			result += "\u001c";
			result += request.FallbackInsertEntryFlag;
			result += "\u001c";
			result += request.KSNFlag;
			result += "\u001c";
			result += "";// empty field
			result += "\u001c";
			result += joinCustomData(request);
			result += "\u001c";
			result += request.FallbackToManualEntryFlag;
			result += "\u001c";
			result += customMacInfo(request);
		} else if ("A52".equals(transCode)) {
			result += "\u001c";
			result += request.IssuerAuthenticationData;
			result += "\u001c";
			result += request.IssuerScript1;
			result += "\u001c";
			result += request.IssuerScript2;
			result += "\u001c";
			result += extDataFields(request);
		} else if ("A54".equals(transCode)) {
			result += "\u001c";
			result += request.SAFMode;
			result += "\u001c";
			result += request.StartDateTime;
			result += "\u001c";
			result += request.EndDateTime;
			result += "\u001c";
			result += request.DurationInDays;
			result += "\u001c";
			result += request.MaxNumber;
			result += "\u001c";
			result += request.TotalCeilingAmount;
			result += "\u001c";
			result += request.CeilingAmountPerCardType;
			result += "\u001c";
			result += request.HALOPerCardType;
			result += "\u001c";
			result += request.SAFUploadMode;
			result += "\u001c";
			result += request.AutoUploadIntervalTime;
			result += "\u001c";
			result += request.DeleteSAFConfirmation;
		} else if ("A56".equals(transCode)) {
			result += "\u001c";
			result += request.Title;
			result += "\u001c";
			result += request.Text;
			result += "\u001c";
			result += request.Button1;
			result += "\u001c";
			result += request.ButtonColor1;
			result += "\u001c";
			result += request.Button2;
			result += "\u001c";
			result += request.ButtonColor2;
			result += "\u001c";
			result += request.Button3;
			result += "\u001c";
			result += request.ButtonColor3;
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += request.ButtonKey1;
			result += "\u001c";
			result += request.ButtonKey2;
			result += "\u001c";
			result += request.ButtonKey3;
			result += "\u001c";
			result += request.EnableHardKey;
			result += "\u001c";
			result += request.HardKeyList;
			result += "\u001c";
			result += request.SignatureBox;
			result += "\u001c";
			result += BlankChecker.isBlank(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
			result += "\u001c";
			result += request.BarcodeType;
			result += "\u001c";
			result += request.BarcodeData;
			result += "\u001c";
			result += request.InputTextTitle;
			result += "\u001c";
			result += request.InputText;
			result += "\u001c";
			result += request.InputType;
			result += "\u001c";
			result += request.MINLength;
			result += "\u001c";
			result += request.MAXLength;
		} else if ("A58".equals(transCode)) {
			result += "\u001c";
			result += request.LastReceipt;
			result += "\u001c";
			result += edcTypeName(request);
			result += "\u001c";
			result += request.RefNum;
			result += "\u001c";
			result += request.AuthorizationCode;
			result += "\u001c";
			result += request.ECRRefNum;
			result += "\u001c";
			result += extDataFields(request);
		} else if ("A60".equals(transCode)) {
			result += "\u001c";
			result += request.PrintCopy;
			result += "\u001c";
			result += request.PrintData;
			return result;
		} else if ("A62".equals(transCode)) {
			result += "\u001c";
			result += request.Title;
			result += "\u001c";
			result += request.TopDown;
			result += "\u001c";
			result += request.TaxLine;
			result += "\u001c";
			result += request.TotalLine;
			result += "\u001c";
			result += request.ItemData;
			result += "\u001c";
			result += request.LineItemAction;
			result += "\u001c";
			result += request.ItemIndex;
			return result;
		} else if ("A64".equals(transCode)) {
			result += "\u001c";
			result += extDataFields(request);
			return result;
		} else if ("A66".equals(transCode)) {
			result += "\u001c";
			result += edcTypeName(request);
			result += "\u001c";
			result += request.TokenCommand;
			result += "\u001c";
			result += request.Token;
			result += "\u001c";
			result += request.TokenSN;
			result += "\u001c";
			result += request.TimeOut;
		} else if ("A68".equals(transCode)) {
			result += "\u001c";
			result += request.Title;
			result += "\u001c";
			result += request.Label1;
			result += "\u001c";
			result += request.Label1Property;
			result += "\u001c";
			result += request.Label2;
			result += "\u001c";
			result += request.Label2Property;
			result += "\u001c";
			result += request.Label3;
			result += "\u001c";
			result += request.Label3Property;
			result += "\u001c";
			result += request.Label4;
			result += "\u001c";
			result += request.Label4Property;
			result += "\u001c";
			result += request.ButtonType;
			result += "\u001c";
			result += request.TimeOut;
			result += "\u001c";
			result += BlankChecker.isBlank(request.ContinuousScreen) ? "0" : request.ContinuousScreen;
		} else if ("A70".equals(transCode)) {
			result += "\u001c";
			result += request.CameraScanReader;
			result += "\u001c";
			result += request.TimeOut;
		} else if ("A72".equals(transCode)) {
			result += "\u001c";
			result += request.VASProgram;
			result += "\u001c";
			result += request.VASMode;
			result += "\u001c";
			result += vasFields(request);
		} else if ("A74".equals(transCode)) {
			result += "\u001c";
			result += "2";
			result += "\u001c";
			result += request.VASMode;
			result += "\u001c";
			result += smartTapServiceFields(request);
		} else if ("A76".equals(transCode)) {
			result += "\u001c";
			result += request.M1Command;
			result += "\u001c";
			result += request.BlockNo;
			result += "\u001c";
			result += request.Password;
			result += "\u001c";
			result += request.PasswordType;
			result += "\u001c";
			result += request.BlockValue;
			result += "\u001c";
			result += request.UpdateBlockNo;
			result += "\u001c";
			result += request.TimeOut;
		} else if ("A78".equals(transCode)) {
		} else if ("A80".equals(transCode)) {
		} else if ("A82".equals(transCode)) {
			result += "\u001c";
			result += request.SourceKeyType;
			result += "\u001c";
			result += request.SourceKeyIndex;
			result += "\u001c";
			result += request.DestinationKeyType;
			result += "\u001c";
			result += request.DestinationKeyIndex;
			result += "\u001c";
			result += request.DestinationKeyValue;
			result += "\u001c";
			result += request.CheckMode;
			result += "\u001c";
			result += request.CheckBuffer;
		} else if ("A84".equals(transCode)) {
			result += "\u001c";
			result += request.InputData;
			result += "\u001c";
			result += request.EncryptionBitmap;
			result += "\u001c";
			result += request.MACKeySlot;
			result += "\u001c";
			result += request.MACWorkMode;
			result += "\u001c";
			result += request.EncryptionKeySlot;
			result += "\u001c";
			result += request.PaddingChar;
			result += "\u001c";
			result += request.MACKeyType;
			result += "\u001c";
			result += request.KSNFlag;
		} else if ("A86".equals(transCode)) {
			result += "\u001c";
			result += request.KeyType;
			result += "\u001c";
			result += request.KeySlot;
		} else if ("A88".equals(transCode)) {
			result += "\u001c";
			result += request.KeyType;
			result += "\u001c";
			result += request.KeySlot;
		}
		return result;
	}

	private static String emvConfigFields(ManageRequest request) {
		String emvConfig = "";
		emvConfig += request.EmvKernelConfigurationSelection;
		emvConfig += "\u001f";
		emvConfig += request.TransactionDate;
		emvConfig += "\u001f";
		emvConfig += request.TransactionTime;
		emvConfig += "\u001f";
		emvConfig += request.CurrencyCode;
		emvConfig += "\u001f";
		emvConfig += request.CurrencyExponent;
		emvConfig += "\u001f";
		emvConfig += request.MerchantCategoryCode;
		emvConfig += "\u001f";
		emvConfig += request.TransactionSequenceNumber;
		emvConfig += "\u001f";
		emvConfig += request.TransactionCVMLimit;
		return emvConfig;
	}

	private static String customMacInfo(ManageRequest request) {
		ManageRequest.CustomMACInformation customMac = request.CustomMACInformation;
		String payload = "";
		if (customMac == null) {
			payload += "\u001f";
			payload += "\u001f";
			payload += "\u001f";
			return payload;
		}

		payload += customMac.KeyType;
		payload += "\u001f";
		payload += customMac.WorkMode;
		payload += "\u001f";
		payload += customMac.KeySlot;
		payload += "\u001f";
		payload += customMac.Data;
		return payload;
	}

	private static String smartTapServiceFields(ManageRequest request) {
		ManageRequest.GoogleSmartTapPushService fields = request.GoogleSmartTapPushServiceData;
		String payload = "";
		if (fields == null) {
			payload += "\u001f";
			payload += "\u001f";
			payload += "\u001f";
			payload += "\u001f";
			payload += "\u001f";
			payload += "\u001f";
			return payload;
		}

		payload += fields.Security;
		payload += "\u001f";
		payload += fields.GoogleSmartTapCap;
		payload += "\u001f";
		payload += fields.CollectID;
		payload += "\u001f";
		payload += serviceUsageList(fields.ServiceUsages);
		payload += "\u001f";
		payload += serviceUpdateList(fields.ServiceUpdates);
		payload += "\u001f";
		payload += newServiceList(fields.NewServices);
		payload += "\u001f";
		payload += fields.EndTap;
		return payload;
	}

	private static String vasFields(ManageRequest request) {
		String vasData = "";
		if ("1".equals(request.VASProgram)) {
			ManageRequest.ApplePayVAS values = request.ApplePayVASData;
			vasData += (values != null) ? values.MerchantID : "";
			vasData += "\u001f";
			vasData += values != null ? values.UrlMode : "";
			vasData += "\u001f";
			vasData += values != null ? values.Url : "";
			return vasData;
		}

		if ("2".equals(request.VASProgram)) {
			ManageRequest.GoogleSmartTap values = request.GoogleSmartTapData;
			vasData += values != null ? values.GoogleSmartTapCap : "";
			vasData += "\u001f";
			vasData += values != null ? values.CollectID : "";
			vasData += "\u001f";
			vasData += values != null ? values.StoreLocalID : "";
			vasData += "\u001f";
			vasData += values != null ? values.TerminalID : "";
			vasData += "\u001f";
			vasData += values != null ? values.MerchantName : "";
			vasData += "\u001f";
			vasData += values != null ? values.MerchantCategory : "";
			vasData += "\u001f";
			vasData += values != null ? values.ServiceType : "";
			vasData += "\u001f";
			vasData += values != null ? values.Security : "";
			vasData += "\u001f";
			vasData += values != null ? values.EndTap : "";
			vasData += "\u001f";
			vasData += values != null ? values.OseToPpse : "";
			return vasData;
		}
		return vasData;
	}

	private static String joinCustomData(ManageRequest request) {
		List<String> entries = request.CustomData;
		if (entries == null || entries.isEmpty()) {
			return "";
		}
		int total = entries.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < total; ++i) {
			sb.append(entries.get(i));
			if (i != total - 1) {
				sb.append("|");
			}
		}
		return sb.toString();
	}

	private static String amountFields(ManageRequest request) {
		String data = "";
		data += request.Amount;
		data += "\u001f";
		data += request.TipAmt;
		data += "\u001f";
		data += request.CashBackAmt;
		data += "\u001f";
		data += request.SurchargeAmt;
		data += "\u001f";
		data += request.TaxAmt;
		data += "\u001f";
		return trimTrailingUnitSeparators(data);
	}

	private static String extDataFields(ManageRequest request) {
		StringBuilder extData = new StringBuilder("");
		extData.append(MerchantFieldEncoder.encode(request.MultiMerchant));

		String cardType = BlankChecker.isBlank(request.AcceptedCardType) ?
				POSLinkCommon.readFromExt(request.ExtData, "CardTypeBitmap") :
				request.AcceptedCardType;
		if (!cardType.isEmpty()) {
			if (!extData.toString().contains("CARDTYPEBITMAP=")) {
				extData.append("CARDTYPEBITMAP=").append(cardType);
				extData.append("\u001f");
			}
		}

		String amountLine = BlankChecker.isBlank(request.AmountLine) ? POSLinkCommon.readFromExt(request.ExtData, "AmountLine") : request.AmountLine;
		if (!amountLine.isEmpty() && !extData.toString().contains("AMOUNTLINE=")) {
			extData.append("AMOUNTLINE=").append(amountLine);
			extData.append("\u001f");
		}

		String mmId = POSLinkCommon.readFromExt(request.ExtData, "MM_ID");
		if (!mmId.isEmpty() && !extData.toString().contains("MM_ID=")) {
			extData.append("MM_ID=").append(mmId);
			extData.append("\u001f");
		}

		String mmName = POSLinkCommon.readFromExt(request.ExtData, "MM_Name");
		if (!mmName.isEmpty() && !extData.toString().contains("MM_NAME=")) {
			extData.append("MM_NAME=").append(mmName);
			extData.append("\u001f");
		}

		String reportStatus = POSLinkCommon.readFromExt(request.ExtData, "ReportStatus");
		if (!reportStatus.isEmpty() && !extData.toString().contains("REPORTSTATUS=")) {
			extData.append("REPORTSTATUS=").append(reportStatus);
			extData.append("\u001f");
		}

		if (!BlankChecker.isBlank(request.ReceiptPrint)) {
			extData.append("RECEIPTPRINT=").append(request.ReceiptPrint);
			extData.append("\u001f");
		}

		StringBuilder cleaned = !"".equals(extData.toString()) ? new StringBuilder(trimTrailingUnitSeparators(extData.toString())) : extData;
		return cleaned.toString();
	}

	private static String promptFields(ManageRequest request) {
		String data = "";
		data += request.ExpiryDatePrompt;
		data += "\u001f";
		data += request.CVVPrompt;
		data += "\u001f";
		data += request.ZipCodePrompt;
		data += "\u001f";
		return data;
	}

	private static String edcTypeName(ManageRequest request) {
		int edcType = request.EDCType;
		if (edcType >= 0 && edcType < POSLinkCommon.edcTypeNames.length) {
			return POSLinkCommon.edcTypeNames[edcType];
		}
		return "";
	}

	public static String buildResourceFrame(int chunkIndex, String totalSize, String fileType, String version, String targetDevice) {
		StringBuilder frame = new StringBuilder();

		frame.append("A18").append("\u001c").append("1.61");
		frame.append("\u001c").append(chunkIndex * packetSize).append("\u001c");
		frame.append(totalSize).append("\u001c");
		frame.append(fileType).append("\u001c");
		frame.append(version).append("\u001c");
		frame.append(BlankChecker.isBlank(targetDevice) ? "0" : targetDevice);
		frame.append("\u0003");

		// LRC covers the frame body including ETX
		char lrcValue = POSLinkCommon.lrc(frame.toString());
		return "\u0002" + frame + lrcValue;
	}

	private static String expandUnitSeparator(String value) {
		if (value == null || value.isEmpty()) {
			return "";
		}
		return value.replace("[US]", String.valueOf('\u001f'));
	}

	private static String serviceUsageList(List<ManageRequest.GoogleSmartTapPushService.ServiceUsage> src) {
		int count = src.size();
		String value = "";
		if (count < 1)
			return "";
		for (int i = 0; i < src.size(); i++) {
			value += serviceUsageFields(src.get(i));
			if (!(i == src.size() - 1)) {
				value += "\u001d";
			}
		}
		return value;
	}

	private static String serviceUpdateList(List<ManageRequest.GoogleSmartTapPushService.ServiceUpdate> src) {
		int count = src.size();
		String value = "";
		if (count < 1)
			return "";
		for (int i = 0; i < src.size(); i++) {
			value += serviceUpdateFields(src.get(i));
			if (!(i == src.size() - 1)) {
				value += "\u001d";
			}
		}
		return value;
	}

	private static String newServiceList(List<ManageRequest.GoogleSmartTapPushService.NewService> src) {
		int count = src.size();
		String value = "";
		if (count < 1)
			return "";
		for (int i = 0; i < src.size(); i++) {
			value += newServiceFields(src.get(i));
			if (!(i == src.size() - 1)) {
				value += "\u001d";
			}
		}
		return value;
	}

	private static String serviceUsageFields(ManageRequest.GoogleSmartTapPushService.ServiceUsage serviceUsage) {
		String value = "";
		value += serviceUsage.UsageID;
		value += "\u001e";
		value += serviceUsage.State;
		value += "\u001e";
		value += serviceUsage.Title;
		value += "\u001e";
		value += serviceUsage.Describe;
		return value;
	}

	private static String serviceUpdateFields(ManageRequest.GoogleSmartTapPushService.ServiceUpdate serviceUpdate) {
		String value = "";
		value += serviceUpdate.UpdateID;
		value += "\u001e";
		value += serviceUpdate.UpdateOperation;
		value += "\u001e";
		value += serviceUpdate.UpdatePayload;
		return value;
	}

	private static String newServiceFields(ManageRequest.GoogleSmartTapPushService.NewService newService) {
		String value = "";
		value += newService.Type;
		value += "\u001e";
		value += newService.Title;
		value += "\u001e";
		value += newService.Uri;
		return value;
	}

	private static String trimTrailingUnitSeparators(String text) {
		int trimCount = 0;
		while (trimCount < text.length() && text.charAt(text.length() - 1 - trimCount) == '\u001f') {
			trimCount++;
		}
		return text.substring(0, text.length() - trimCount);
	}

	public static int packResource(ManageRequest request, List<String> frame, ResourceUploadInfo resFile) {
		ArrayList<String> resourceFrames = new ArrayList<String>();
		int ret = packResourceChunks(resourceFrames, request, resFile);
		if (ret < 0)
			return ret;
		frame.addAll(resourceFrames);
		return 0;
	}


	private static int packResourceChunks(ArrayList<String> resourceFrames, ManageRequest request, ResourceUploadInfo resFile) {
		int encodedBlockLimit = BlankChecker.toInt(resFile.maxPacketLength);
		// raw bytes that fit into the base64-encoded block limit
		int rawBlockLimit = encodedBlockLimit / 4 * 3;
		if (request == null) {
			LogStaticWrapper.getLog().e("packManage,request is null");
			return -998;
		}
		int transType = request.TransType;
		if (transType <= 0) {
			LogStaticWrapper.getLog().e("packManage,trans type not set");
			return -1000;
		}
		String transCode = lookupTransCode(transType);
		if (transCode.length() == 0) {
			LogStaticWrapper.getLog().e("packManage,trans type error");
			return -1004;
		}

		packetSize = rawBlockLimit;
		if ("A18".equals(transCode)) {
			ArrayList<String> packets = buildPackets(transCode, request);
			if (packets == null) {
				LogStaticWrapper.getLog().e("path error");
				return -995;
			} else if (packets.size() == 0) {
				LogStaticWrapper.getLog().e("read Data error");
				return -996;
			} else {
				for (int i = 0; i < packets.size(); i++) {
					resourceFrames.add(packets.get(i));
				}
			}
		} else {
			LogStaticWrapper.getLog().e("packManage,trans type not set");
			return -1000;
		}
		return 0;
	}



}
