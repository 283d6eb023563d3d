/*
 * Packs five sample requests with the terminal library's packers and prints each return code and
 * the frames it built: a batch, a manage prompt, a report, a payload, and a batch plus payload
 * together. Each call gets a fresh frame list, so each printout shows only its own request's
 * frames. Control characters print as hex, so framing bytes stay visible.
 */
package com.pax.poslink;

import com.pax.poslink.util.LogStaticWrapper;

import org.junit.Test;

import java.util.ArrayList;

/**
 * Plays the terminal library's link class: hands requests to the packers and prints the frames they
 * build. Run it with: mvn -q test -Dtest=PackerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class PackerExample {

    @Test
    public void run() {
        // Packers read this static communication type, so it is set before any packing. It stays
        // set for anything that runs later in the same JVM.
        AbstractPosLink.currentCom = "TCP";
        BatchRequest batch = new BatchRequest();
        batch.TransType = code(POSLinkCommon.transTypeCodes, "B00");
        ArrayList<String> frames = new ArrayList<>();
        show("Batch B00", BatchPacker.packBatch(batch, frames), frames);

        ManageRequest manage = new ManageRequest();
        manage.TransType = code(POSLinkCommon.manageTransTypeCodes, "A06");
        manage.Title = "Add a tip?";
        manage.Button1 = "Yes";
        manage.Button2 = "No";
        manage.TimeOut = "300";
        // Java evaluates arguments left to right, so this assignment runs before the third
        // argument is read. That way show gets the same new list that packManage filled.
        show("Manage A06", ManageMessagePacker.packManage(manage, frames = new ArrayList<>()), frames);

        ReportRequest report = new ReportRequest();
        report.TransType = code(POSLinkCommon.reportTransTypeCodes, "R02");
        show("Report R02", ReportPacker.packReport(report, frames = new ArrayList<>()), frames);

        PayloadRequest payload = new PayloadRequest();
        payload.Payload = "{\"table\":12}";
        show("Payload", PayloadPacker.packPayload(payload, frames = new ArrayList<>()), frames);

        MultipleCommandsRequest multiple = new MultipleCommandsRequest();
        multiple.requests.add(batch);
        multiple.requests.add(payload);
        show("Batch and payload", MultipleCommandsPacker.packMultipleCommands(multiple, frames = new ArrayList<>(),
                LogStaticWrapper.getLog()), frames);
    }

    /**
     * Returns the first column, as an int, of the row whose second column equals the name. An
     * unknown name throws, so nothing is ever packed with a wrong code.
     */
    private static int code(String[][] table, String name) {
        for (String[] row : table) {
            if (row[1].equals(name)) {
                return Integer.parseInt(row[0]);
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static void show(String what, int returnCode, ArrayList<String> frames) {
        System.out.println(what + ": return code " + returnCode);
        for (String frame : frames) {
            StringBuilder line = new StringBuilder("  ");
            for (char c : frame.toCharArray()) {
                // Characters below 0x20 print as two hex digits in angle brackets, so STX prints
                // as <02> and FS as <1C>.
                line.append(c < 0x20 ? String.format("<%02X>", (int) c) : String.valueOf(c));
            }
            System.out.println(line);
        }
    }
}
