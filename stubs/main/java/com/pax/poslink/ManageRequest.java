// Stand-in for the card-terminal library's manage request: the fields ManageMessagePacker reads.
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class ManageRequest extends BaseRequest {
    public int TransType;
    public int EDCType;
    public int Trans;
    public String AcceptedCardType, AccountNumber, Amount, AmountLine, AuthorizationCode, AutoUploadIntervalTime,
                BarcodeData, BarcodeType, BlockNo, BlockValue, Button1, Button2, Button3, Button4, ButtonColor1,
                ButtonColor2, ButtonColor3, ButtonKey1, ButtonKey2, ButtonKey3, ButtonType, CVVPrompt,
                CameraScanReader, CashBackAmt, CeilingAmountPerCardType, CheckBuffer, CheckMode,
                ContactEMVEntryFlag, ContactlessEntryFlag, ContinuousScreen, CurrencyCode, CurrencyExponent,
                DefaultValue, DeleteSAFConfirmation, DestinationKeyIndex, DestinationKeyType,
                DestinationKeyValue, DisplayMessage, DisplayMessage2, DurationInDays, ECRRefNum, EMVData,
                EmvKernelConfigurationSelection, EnableHardKey, EncryptionBitmap, EncryptionFlag,
                EncryptionKeySlot, EncryptionType, EndDateTime, ExpiryDatePrompt, ExtData,
                FallbackInsertEntryFlag, FallbackSwipeEntryFlag, FallbackToManualEntryFlag, FileName, FilePath,
                FileType, FrontCameraFlag, HALOPerCardType, HRefNum, HardKeyList, IconType, ImageDescription,
                ImageName, ImagePath, InputData, InputText, InputTextTitle, InputType, IssuerAuthenticationData,
                IssuerScript1, IssuerScript2, ItemData, ItemIndex, KSNFlag, KeySlot, KeyType, Label1,
                Label1Property, Label2, Label2Property, Label3, Label3Property, Label4, Label4Property,
                LastReceipt, LineItemAction, M1Command, MACKeySlot, MACKeyType, MACWorkMode, MAXAccountLength,
                MAXLength, MINAccountLength, MINLength, MagneticSwipeEntryFlag, ManualEntryFlag, MaxNumber,
                MerchantCategoryCode, MerchantDecision, Message1, Message2, NullPin, NullPinFlag,
                OnlineAuthorizationResult, PINBypass, PaddingChar, Password, PasswordType, PinAlgorithm,
                PinMaxLength, PinMinLength, PinpadType, PrintCopy, PrintData, RearCameraFlag, ReceiptPrint,
                RefNum, ResponseCode, SAFMode, SAFUploadMode, ScannerEntryFlag, SignatureBox, SourceKeyIndex,
                SourceKeyType, StartDateTime, SurchargeAmt, TLVType, TagList, TargetDevice, TaxAmt, TaxLine,
                Text, ThankYouMessage1, ThankYouMessage2, ThankYouTimeOut, ThankYouTitle, TimeOut, TipAmt,
                Title, Token, TokenCommand, TokenSN, TopDown, TotalCeilingAmount, TotalLine, TrackDataSentinel,
                TransactionCVMLimit, TransactionDate, TransactionSequenceNumber, TransactionTime, UpdateBlockNo,
                Upload, VASMode, VASProgram, VarName, VarName1, VarName2, VarName3, VarName4, VarValue,
                VarValue1, VarValue2, VarValue3, VarValue4, ZipCodePrompt;
    public List<String> CustomData;
    public MultiMerchant MultiMerchant;
    public CustomMACInformation CustomMACInformation;
    public ApplePayVAS ApplePayVASData;
    public GoogleSmartTap GoogleSmartTapData;
    public GoogleSmartTapPushService GoogleSmartTapPushServiceData;

    @Override
    protected BaseRequest pack() {
        return this;
    }

    public static class CustomMACInformation {
        public String KeyType, WorkMode, KeySlot, Data;
    }

    public static class ApplePayVAS {
        public String MerchantID, UrlMode, Url;
    }

    public static class GoogleSmartTap {
        public String GoogleSmartTapCap, CollectID, StoreLocalID, TerminalID, MerchantName,
                MerchantCategory, ServiceType, Security, EndTap, OseToPpse;
    }

    public static class GoogleSmartTapPushService {
        public String Security, GoogleSmartTapCap, CollectID, EndTap;
        public List<ServiceUsage> ServiceUsages = new ArrayList<>();
        public List<ServiceUpdate> ServiceUpdates = new ArrayList<>();
        public List<NewService> NewServices = new ArrayList<>();

        public static class ServiceUsage {
            public String UsageID, State, Title, Describe;
        }

        public static class ServiceUpdate {
            public String UpdateID, UpdateOperation, UpdatePayload;
        }

        public static class NewService {
            public String Type, Title, Uri;
        }
    }
}
