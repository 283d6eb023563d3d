/*
 * Holds the state and timing shared by a transaction process. Subclasses implement process(), read
 * requestsList, and record the response text, the response list and transResult. Deadlines are
 * counted in MTimer ticks: initTran must run first, because it resets the tick to 0 and sets end
 * and lastPackageEnd by dividing the configured timeouts by 100. Without a timer, both timeout
 * checks always return false. CancelTrans sets cancelFlag and close clears it.
 */
package com.pax.poslink;

import com.pax.poslink.internal.ProtocolConfig;
import com.pax.poslink.internal.ProtocolType;
import com.pax.poslink.internal.util.BlankChecker;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ProcessBase {
	protected ProcessTransResult transResult;
	protected ProtocolType protocolType;
	/**
	 * Starts at 45000. setProtocolType replaces it whenever the configured buffer size is
	 * non-zero.
	 */
	protected int PJ_DATA_SIZE;
	protected int end;
	protected int lastPackageEnd;
	private MTimer timer;
	protected int timeOut;
	protected int lastPackageTimeOut;
	protected ArrayList<String> requestsList;
	protected String response;
	protected List<String> responses;
	private LogStaticWrapper.ILog logger;
	protected int cancelFlag;
	protected static String PJ_HEADER_LENGTH = "";
	protected AbstractPosLink.ReportStatusListener reportStatusListener;
	protected int reportedStatus;
	protected boolean hasReportedStatus;

	public ProcessBase() {
		this.transResult = new ProcessTransResult();
		this.protocolType = ProtocolType.PROTOCOL_TYPE_OLD;
		this.PJ_DATA_SIZE = 45000;
		this.timeOut = -1;
		this.lastPackageTimeOut = -1;
		this.timer = null;
		this.end = -1;
		this.lastPackageEnd = -1;
		this.requestsList = new ArrayList();
		this.response = "";
		this.responses = new ArrayList();
		this.cancelFlag = 0;
		this.reportedStatus = -1;
		this.hasReportedStatus = false;
	}

	/**
	 * Uses wall-clock milliseconds, not timer ticks. It returns true only when the elapsed time is
	 * strictly greater than timeout.
	 */
	protected static boolean isTimeout(long startTick, int timeout) {
		long endTick = System.currentTimeMillis();
		return timeout < endTick - startTick;
	}

	public void CancelTrans() {
		this.cancelFlag = 1;
	}

	/**
	 * The status can be read once: reading clears the flag, so later calls return -1 until
	 * hasReportedStatus is set again.
	 */
	public int GetReportedStatus() {
		if (this.hasReportedStatus) {
			this.hasReportedStatus = false;
			return this.reportedStatus;
		} else {
			return -1;
		}
	}

	protected void addResponse(String res) {
		this.responses.add(res);
	}

	protected boolean checkNeedAbort(String response) {
		// A blank response never requests an abort.
		if (BlankChecker.isBlank(response)) {
			return false;
		} else {
			String[] fields = response.split("");
			return fields.length >= 3 && "".equals(fields[0]) && !"000000".equals(fields[2]);
		}
	}

	protected void clearResponses() {
		this.responses.clear();
	}

	public void close() throws IOException {
		this.cancelFlag = 0;
	}

	public LogStaticWrapper.ILog getLog() {
		// Falls back to the shared static logger when no logger has been set.
		return this.logger == null ? LogStaticWrapper.getLog() : this.logger;
	}

	public ArrayList<String> getRequestList() {
		return this.requestsList;
	}

	public String getResponse() {
		return this.response;
	}

	public List<String> getResponses() {
		return this.responses;
	}

	protected int getTimerTick() {
		return this.timer == null ? 0 : this.timer.getTick();
	}

	public ProcessTransResult getTransResult() {
		return this.transResult;
	}

	public void initTimer(MTimer timer, int nTimeOut) {
		this.timer = timer;
		this.timeOut = nTimeOut;
	}

	/**
	 * Sets the result to ERROR, so process() must set any other code explicitly. It also clears
	 * any pending reported status.
	 */
	protected void initTran() {
		this.transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
		this.reportedStatus = -1;
		this.hasReportedStatus = false;
		if (this.timer != null && this.timeOut != -1) {
			this.timer.setTick(0);
			// For example, a timeOut of 6000 makes end 60, counted from tick 0.
			this.end = this.timer.getTick() + this.timeOut/100;
		} else {
			// Without a timer, or with timeOut still -1, both end and timeOut become
			// Integer.MAX_VALUE.
			this.end = Integer.MAX_VALUE;
			this.timeOut = Integer.MAX_VALUE;
		}

		if (this.lastPackageTimeOut != -1) {
			// For example, setLastPackageRecvTimeout("1200") stores 120000 here, which gives a
			// lastPackageEnd of tick 1200.
			this.lastPackageEnd = this.lastPackageTimeOut /100;
		} else {
			// With no separate last-package timeout, the main deadline applies.
			this.lastPackageEnd = this.end;
		}

	}

	protected boolean isTimeout() {
		// Times out only once the tick passes end. When it does, it sets the TimeOut code and
		// message as a side effect.
		if (this.timer != null && this.end < this.timer.getTick()) {
			this.transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
			this.transResult.Msg = "TIME OUT";
			return true;
		} else {
			return false;
		}
	}

	protected boolean isTimeoutForLastPackage() {
		if (this.timer != null && this.lastPackageEnd < this.timer.getTick()) {
			this.transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
			this.transResult.Msg = "TIME OUT";
			return true;
		} else {
			return false;
		}
	}

	protected void packCancelCommand(StringBuffer sbCommand) {
		char lrc = POSLinkCommon.lrc("");
		String tmpStr = "" + lrc;
		sbCommand.append(tmpStr);
	}

	public void purgeAndCancel(MTimer timer) {
		// Replaces the stored timer even when the argument is null, which turns off the later
		// timeout checks.
		this.timer = timer;
		if (this.timer != null) {
			this.timer.purgeAndCancel();
		}

	}

	public abstract ProcessTransResult process() throws Exception;

	public void setLastPackageRecvTimeout(String timeOutChangeable) {
		int t = BlankChecker.toInt(timeOutChangeable);
		// A value outside 200 to 9999 becomes 1200 before it is multiplied by 100.
		if (t < 200 || t > 9999) {
			t = 1200;
		}

		this.lastPackageTimeOut = 100 * t;
	}

	public void setLog(LogStaticWrapper.ILog logger) {
		this.logger = logger;
	}

	public void setProtocolType(ProtocolConfig protocolConfig) {
		this.protocolType = protocolConfig.type;
		int bufferSize = BlankChecker.toInt(protocolConfig.bufferSize);
		if (bufferSize != 0) {
			// For example, a bufferSize of 4096 gives 4096 / 4 * 3 = 3072. A bufferSize of 0 keeps
			// the current size.
			this.PJ_DATA_SIZE = bufferSize / 4 * 3;
		}

	}

	public void setReportedStatusListener(AbstractPosLink.ReportStatusListener reportStatusListener) {
		this.reportStatusListener = reportStatusListener;
	}

	public void setRequestList(ArrayList<String> requestList) {
		// Stores the caller's list itself, so later changes to that list are seen here too.
		this.requestsList = requestList;
	}

	protected void setResponse(String response) {
		this.response = response;
	}

	public void setResponses(List<String> responses) {
		this.responses = responses;
	}

	protected void setTimerTick(int tick) {
		if (this.timer != null) {
			this.timer.setTick(tick);
		}

	}

	public void setTransResult(ProcessTransResult transResult) {
		this.transResult = transResult;
	}
}
