/*
 * Receives events for a print job and writes one line per event to the log. The event objects
 * themselves are not inspected.
 */
package elrotro;

import common.CLog;

import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;

/**
 * Logs what becomes of a print job.
 */
public class MyPrintJobListener implements PrintJobListener {

	@Override
	public void printDataTransferCompleted(PrintJobEvent pje) {
		CLog.log("Print data transfer completed");
	}

	@Override
	public void printJobCompleted(PrintJobEvent pje) {
		CLog.log("Print job completed");
	}

	@Override
	public void printJobFailed(PrintJobEvent pje) {
		CLog.log("Print job failed");
	}

	@Override
	public void printJobCanceled(PrintJobEvent pje) {
		CLog.log("Print job canceled");
	}

	@Override
	public void printJobNoMoreEvents(PrintJobEvent pje) {
		// Verbose writes to the log file only, unlike the other events, which also reach the
		// console.
		CLog.verbose("Print job: no more events");
	}

	@Override
	public void printJobRequiresAttention(PrintJobEvent pje) {
		CLog.log("Print job requires attention");
	}
}
