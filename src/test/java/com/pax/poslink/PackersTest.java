package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.internal.ResourceUploadInfo;
import com.pax.poslink.util.LogStaticWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class PackersTest {
    private static final String STX = "\u0002", ETX = "\u0003", FS = "\u001c";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int code(String[][] table, String code) {
        for (String[] row : table) {
            if (row[1].equals(code)) {
                return Integer.parseInt(row[0]);
            }
        }
        throw new AssertionError(code);
    }

    /** The XOR of the characters. */
    private static char lrc(String s) {
        char lrc = 0;
        for (char c : s.toCharArray()) {
            lrc ^= c;
        }
        return lrc;
    }

    private static String withLrc(String s) {
        return s + lrc(s);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    private File file(int size) throws Exception {
        File f = folder.newFile();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    @Test
    public void batchPacksAKnownTypeAndRefusesTheRest() {
        BatchRequest request = new BatchRequest();
        request.TransType = code(POSLinkCommon.transTypeCodes, "B00");
        ArrayList<String> frames = new ArrayList<>();
        assertEquals(0, BatchPacker.packBatch(request, frames));
        assertEquals(List.of(withLrc("B001.61")), frames);

        assertEquals(-998, BatchPacker.packBatch(null, frames));
        request.TransType = 0;
        assertEquals(-1000, BatchPacker.packBatch(request, frames));
        request.TransType = 999;
        assertEquals(-1004, BatchPacker.packBatch(request, frames));
    }

    @Test
    public void reportPacksAKnownTypeAndRefusesTheRest() {
        ReportRequest request = new ReportRequest();
        request.TransType = code(POSLinkCommon.reportTransTypeCodes, "R02");
        ArrayList<String> frames = new ArrayList<>();
        assertEquals(0, ReportPacker.packReport(request, frames));
        assertEquals(List.of(withLrc("R021.61")), frames);

        assertEquals(-998, ReportPacker.packReport(null, frames));
        request.TransType = 0;
        assertEquals(-1000, ReportPacker.packReport(request, frames));
        request.TransType = 999;
        assertEquals(-1004, ReportPacker.packReport(request, frames));
    }

    @Test
    public void manageFramesTheBodyOfItsCommandBetweenStxAndEtx() {
        ManageRequest request = new ManageRequest();
        request.TransType = code(POSLinkCommon.manageTransTypeCodes, "A06");
        request.Title = "Tip?";
        request.Button1 = "Yes";
        request.Button2 = "No";
        request.TimeOut = "300";
        ArrayList<String> frames = new ArrayList<>();
        assertEquals(0, ManageMessagePacker.packManage(request, frames));

        String body = "A06" + FS + "1.61" + FS + "Tip?" + FS + "Yes" + FS + "No" + FS + FS + FS + "300" + FS + "0" + ETX;
        assertEquals(List.of(STX + body + lrc(body)), frames);
    }

    @Test
    public void manageSplitsAFileByTheCommunicationType() throws Exception {
        ManageRequest request = new ManageRequest();
        request.TransType = code(POSLinkCommon.manageTransTypeCodes, "A18");
        request.FilePath = file(2500).getPath();
        request.FileType = "1";

        AbstractPosLink.currentCom = "TCP";
        ArrayList<String> frames = new ArrayList<>();
        assertEquals(0, ManageMessagePacker.packManage(request, frames));
        assertEquals(List.of("A18," + request.FilePath + ",1,0,3000"), frames);

        AbstractPosLink.currentCom = "HTTP";
        frames.clear();
        assertEquals(0, ManageMessagePacker.packManage(request, frames));
        assertEquals(3, frames.size());
        assertEquals("A18," + request.FilePath + ",1,0,1000", frames.get(2));

        request.FilePath = new File(folder.getRoot(), "missing.bin").getPath();
        assertEquals(-995, ManageMessagePacker.packManage(request, new ArrayList<>()));
    }

    @Test
    public void resourceUploadBuildsChunksFramesAndJson() throws Exception {
        ManageRequest request = new ManageRequest();
        request.TransType = code(POSLinkCommon.manageTransTypeCodes, "A18");
        request.FilePath = file(1000).getPath();
        request.FileType = "2";
        ResourceUploadInfo upload = new ResourceUploadInfo();
        upload.maxPacketLength = "400";
        List<String> chunks = new ArrayList<>();
        assertEquals(0, ManageMessagePacker.packResource(request, chunks, upload));
        // 400 Base64 characters carry 300 bytes: 1000 bytes need 4 chunks.
        assertEquals(4, chunks.size());
        assertEquals("A18," + request.FilePath + ",2,0", chunks.get(0));

        String frame = "A18" + FS + "1.61" + FS + "600" + FS + "1000" + FS + "2" + FS + "v1" + FS + "0" + ETX;
        assertEquals(STX + frame + lrc(frame), ManageMessagePacker.buildResourceFrame(2, "1000", "2", "v1", null));

        assertEquals("{\"version\":\"1.61\",\"request\":[{\"command\":\"UploadResourceFile\",\"properties\":"
                        + "{\"data\":\"QUI=\",\"offset\":\"600\",\"flag\":\"1\",\"packageType\":\"2\",\"targetDevice\":\"0\"}}]}",
                ManageMessagePacker.buildUploadJson("2", "600", "1", "QUI=", ""));

        String body = "PJ015000002" + "001" + "H" + "{}";
        assertEquals(STX + body + lrc(body), ManageMessagePacker.buildJsonFrame("{}", 1001, "H", true));
        assertEquals(body, ManageMessagePacker.buildJsonFrame("{}", 1001, "H", false));

        assertEquals("QUJD", ManageMessagePacker.readBase64Chunk(new ByteArrayInputStream("ABCDEF".getBytes()), 3));
    }

    @Test
    public void payloadGoesBase64EncodedInOneFrame() {
        PayloadRequest request = new PayloadRequest();
        request.Payload = "hello";
        ArrayList<String> frames = new ArrayList<>();
        assertEquals(0, PayloadPacker.packPayload(request, frames));
        assertEquals(List.of(withLrc("aGVsbG8=")), frames);
        assertEquals(-998, PayloadPacker.packPayload(null, frames));
    }

    private static final LogStaticWrapper.ILog QUIET = new LogStaticWrapper.ILog() {
        @Override
        public void e(String message) {
        }

        @Override
        public void v(String message) {
        }
    };

    @Test
    public void multipleCommandsPackEachRequestWithItsOwnPacker() {
        AbstractPosLink.currentCom = "TCP";
        BatchRequest batch = new BatchRequest();
        batch.TransType = code(POSLinkCommon.transTypeCodes, "B00");
        PayloadRequest payload = new PayloadRequest();
        payload.Payload = "hi";
        MultipleCommandsRequest request = new MultipleCommandsRequest();
        request.requests.add(batch);
        request.requests.add(payload);

        ArrayList<String> frames = new ArrayList<>();
        assertEquals(0, MultipleCommandsPacker.packMultipleCommands(request, frames, QUIET));
        String batchPart = b64("B001.61"), payloadPart = b64("aGk=");
        assertEquals(List.of(withLrc(batchPart + payloadPart)), frames);
        assertEquals("aGk=", new String(Base64.getDecoder().decode(payloadPart)));

        // A request that its own packer refuses fails the whole.
        batch.TransType = 999;
        assertEquals(-1004, MultipleCommandsPacker.packMultipleCommands(request, new ArrayList<>(), QUIET));
    }

    @Test
    public void multipleCommandsKeepEveryPacketWithinTheLimit() {
        AbstractPosLink.currentCom = "HTTP";
        MultipleCommandsRequest request = new MultipleCommandsRequest();
        StringBuilder whole = new StringBuilder();
        // The third request alone, twice Base64-encoded, is more than twice the limit.
        for (int i = 0; i < 3; i++) {
            PayloadRequest payload = new PayloadRequest();
            payload.Payload = String.valueOf(i).repeat(i < 2 ? 504 : 1200);
            request.requests.add(payload);
            whole.append(b64(Base64.getEncoder().encodeToString(payload.Payload.getBytes())));
        }
        ArrayList<String> frames = new ArrayList<>();
        assertEquals(0, MultipleCommandsPacker.packMultipleCommands(request, frames, QUIET));

        assertEquals(4, frames.size());
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < frames.size(); i++) {
            String frame = frames.get(i);
            assertEquals(frame.charAt(frame.length() - 1), lrc(frame.substring(0, frame.length() - 1)));
            String data = frame.substring(1, frame.length() - 1);
            assertEquals(i == frames.size() - 1 ? '0' : '1', frame.charAt(0));
            assertTrue(data.length() + " > 1000", data.length() <= 1000);
            joined.append(data);
        }
        assertEquals(whole.toString(), joined.toString());
    }
}
