/*
 * Background SwingWorker that polls the prints folder once a minute and prints each .jpg or .png
 * found there or in today's date subfolder. A printed file is then deleted or moved into a dated
 * folder beside the prints folder. For each file, printFileImage rereads the printer preferences
 * and sizes the image to the printer's default page at 300 dpi, optionally laying it on a
 * background image. It re-encodes the result as JPEG and saves a copy before printing. Printers
 * whose name contains "DS40" are driven through a PrinterJob with a Printable; the rest get a
 * DocPrintJob. A false return leaves the file in place, so it is retried on the next pass.
 */
package elrotro;

import common.CFile;
import common.CImage;
import common.CLog;
import common.CNetwork;
import common.CPrefs;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.SwingWorker;

/**
 * SwingWorker class that watches the prints folder and sends any new images found there to the printer.
 * The process will check for images to print every minute.
 */
public class PrintImageWorker extends SwingWorker<Void, String> {

	Image image = null;
	/**
	 * Looked up by printer name; stays null when no installed service matches.
	 */
	PrintService currentPrintService = null;

	/**
	 * "Not Set!" is the preference value that means no folder was chosen, so the default prints
	 * folder is used.
	 */
	String strPrintsFolder = CPrefs.getStringPref("printsfolder").equalsIgnoreCase("Not Set!") ? Config.DEFAULT_PRINTS_FOLDER : CPrefs.getStringPref("printsfolder");
	/**
	 * Starting values only; printFileImage reads these three preferences again before every file.
	 */
	String strPrinterName = CPrefs.getStringPref("printer_name");
	String strPaperSize = CPrefs.getStringPref("paper_size");
	String strPrintMethod = CPrefs.getStringPref("print_method");

	/**
	 * Handle when background job is complete
	 * 
	 */
	@Override
	protected void done() {

		CLog.verbose("Finished print image ...");
	}

	/**
	 * Process publish updates
	 * 
	 * @param messages
	 *            List message to process
	 */
	@Override
	protected void process(List<String> messages) {

		// Grab the most recent message to display (only display the most
		// recent)
		String msg = messages.get(messages.size() - 1);
		// process runs on the event thread, so calling updateStatus, which changes Swing labels,
		// is done on the right thread here.
		ElroTroWindow.updateStatus(msg);
		CLog.log("Print Image Status update: " + msg);
	}

	@Override
	protected Void doInBackground() throws Exception {

		CLog.log("Starting background thread to send image data to printer");
		// A first lookup at start; printFileImage looks the service up again for every file.
		currentPrintService = this.getSelectedPrintService(strPrinterName);
		boolean keepgoing = true;
		while (keepgoing) {
			// Read again on every pass, so a folder changed in preferences takes effect within a
			// minute.
			strPrintsFolder = CPrefs.getStringPref("printsfolder").equalsIgnoreCase("Not Set!") ? Config.DEFAULT_PRINTS_FOLDER : CPrefs.getStringPref("printsfolder");
			CLog.log("Current Print Service: " + strPrinterName);
			// Returning ends the worker; isDone() then becomes true, so
			// ElroTroWindow.startPrintImageWorker can start a new one.
			if (strPrintsFolder == null) {
				return null;
			}
			File fileDir = new File(strPrintsFolder);
			// A missing prints folder ends the worker instead of waiting for the folder to appear.
			if (!fileDir.exists()) {
                            return null;
                        }
			String strParentName = fileDir.getParent();
			// Sits beside the prints folder: "/data/prints" gives "/data/printedFolder".
			String strPrintedFolderName = strParentName + File.separator + "printedFolder";
			File printedFolder = new File(strPrintedFolderName);
			if (!printedFolder.exists()) {
				printedFolder.mkdir();
			}
			// listFiles returns null when the path cannot be listed; the checks below skip
			// printing in that case.
			File[] list = fileDir.listFiles();
			// PrintWorker saves downloads in today's date folder when usedatefolder is on
			File[] dated = new File(fileDir, CFile.currentDateFolder()).listFiles();
			// The date folder is merged in only when both listings succeeded. The date folder also
			// appears in the first listing, but the extension test below skips it.
			if (dated != null && list != null) {
				list = Stream.concat(Arrays.stream(list), Arrays.stream(dated)).toArray(File[]::new);
			}
			if (list != null && list.length > 0) {
				// The eight-digit yyyyMMdd day string names the subfolder that printed files are
				// moved into.
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String dayString = s.format(new Date());
				printedFolder = new File(strPrintedFolderName + File.separator + dayString);
				if (!printedFolder.exists()) {
					printedFolder.mkdir();
				}
				
				// Only names ending in .jpg or .png, in any letter case, are printed; other files
				// and subfolders are left alone.
				for (File list1 : list) {
					String strName = list1.getName();
					if (strName.toLowerCase().endsWith(".jpg") || strName.toLowerCase().endsWith(".png")) {
						CLog.log("Print File: " + (list1.getAbsolutePath()));
						if (!this.printFileImage(list1.getAbsolutePath())) {
							continue; // not printed: kept for the next pass
						}
						// A "deleteafter" value of 0 deletes the printed file; any other value
						// moves it into today's printed subfolder under the same name.
						if (CPrefs.getIntPref("deleteafter") == 0) {
							CFile.deleteFile(list1.getAbsolutePath());
						} else {
							String moveTo = printedFolder.getPath() + File.separator + strName;
							CFile.moveFile(list1.getAbsolutePath(), moveTo);
						}
					}
				}
			}
			// Waits 60000 ms, one minute, before scanning again.
			Thread.sleep(60000);
		}
		return null;
	}

	private boolean printFileImage(String strFilePath) {

		// Preferences are reread per file, so a printer change applies to the very next image.
		strPrinterName = CPrefs.getStringPref("printer_name");
		strPaperSize = CPrefs.getStringPref("paper_size");
		strPrintMethod = CPrefs.getStringPref("print_method");

		currentPrintService = this.getSelectedPrintService(strPrinterName);
		
		// Takes the last three characters as the extension: "photo.png" gives "png". The caller
		// only passes .jpg and .png names.
		String strExt = strFilePath.substring(strFilePath.length() - 3);
		CLog.log("strExt=" + strExt);
		DocFlavor flavor;
		if (strExt.equalsIgnoreCase("PDF")) {
			flavor = DocFlavor.INPUT_STREAM.PDF;
		} else {
			if (strExt.equalsIgnoreCase("JPG")) {
				flavor = DocFlavor.INPUT_STREAM.JPEG;
			} else {
				if (strExt.equalsIgnoreCase("PNG")) {
					flavor = DocFlavor.INPUT_STREAM.JPEG; // every image is sent as JPEG (ImageIO.write below)
				} else {
					flavor = DocFlavor.INPUT_STREAM.TEXT_HTML_UTF_8;
				}
			}
		}
		
		// Create an instance of PrinterJob
		currentPrintService=this.getSelectedPrintService(strPrinterName);
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		try {
			// Point the job at the selected print service
			printerJob.setPrintService(currentPrintService);
		} catch (PrinterException ex) {
			CLog.logStackTrace(ex);
		}
		// Read the default page size of the printer (points, 72 per inch) and convert to 300 dpi pixels
		PageFormat pf = printerJob.defaultPage();
		Paper paper = pf.getPaper();
		double printerPageWidth = paper.getWidth();
		double printerPageHeight = paper.getHeight();
		double printerPageHeightInches  = (printerPageHeight / 72);
		double printerPageWidthInches = (printerPageWidth / 72);
		int printerPageWidthPixels = (int) Math.round(printerPageWidthInches * 300);
		int printerPageHeightPixels = (int) Math.round(printerPageHeightInches * 300);
		
		FileInputStream fis = null;
		String savepath = null;
		String saveprintedpath = null;
		FileInputStream backgroundFile = null;
		FileInputStream imageFile = null;
		BufferedImage printImage = null;
		
		// A "printbackground" path longer than ten characters counts as set; the image is then
		// placed onto that background at page size instead of only being oriented for the page.
		try {
			// Check if we need to print a background
			if (CPrefs.getStringPref("printbackground").length() > 10) {
				// Background set, construct image
				backgroundFile = new FileInputStream(CPrefs.getStringPref("printbackground"));
				imageFile =	new FileInputStream(strFilePath);
				printImage = CImage.backgroundImage(printerPageWidthPixels, printerPageHeightPixels, backgroundFile, imageFile);
				backgroundFile.close();
				imageFile.close();
			} else {
				imageFile =	new FileInputStream(strFilePath);
				printImage = CImage.checkOrientation(printerPageWidthPixels, printerPageHeightPixels, imageFile);
				imageFile.close();
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Every image is re-encoded as JPEG here, which is why PNG files also use the JPEG
			// flavor.
			ImageIO.write(printImage, "jpg", os);
			InputStream is = new ByteArrayInputStream(os.toByteArray());
			
			//save printed file for debug
			if (strPrintsFolder == null) return false;
			File fileDir = new File(strPrintsFolder);
			
			if (!fileDir.exists()) return false;
			String strParentName = fileDir.getParent();
			// Same folder the polling loop creates beside the prints folder.
			String strPrintedFolderName = strParentName + File.separator + "printedFolder";
			
			String imgfilename = CFile.getFileNameFromPath(strFilePath);
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String dayString = s.format(new Date());
			// The copy that gets printed is saved in the printedFolder root, named with an
			// 8-character prefix from CNetwork.generateCode and then the original file name.
			savepath = strPrintedFolderName + File.separator + CNetwork.generateCode(8) + "-" + imgfilename;
			// Where that copy ends up after a DocPrintJob submission: today's subfolder, named
			// "Printed-" plus the file name.
			saveprintedpath = strPrintedFolderName + File.separator + dayString + File.separator + "Printed-" + imgfilename;
			CLog.log("SavePath for Debug Image: " + savepath);
			CFile.saveInputStreamToFile(is, savepath, 0);
			// This stream of the saved JPEG copy is the document the DocPrintJob branch sends.
			fis = new FileInputStream(savepath);
			
		} catch (IOException ex) {
			// Any failure in building or saving the image returns false, so the caller leaves the
			// source file for the next pass.
			CLog.logStackTrace(ex);
			return false;
		} catch (Exception e) {
			CLog.logStackTrace(e);
			return false;
		}
		
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		// Declares the whole page, from the top-left corner, as printable, in inches.
		aset.add(new MediaPrintableArea(0.0f, 0.0f, (float) printerPageWidthInches, (float) printerPageHeightInches, MediaPrintableArea.INCH));
		aset.add(new JobName("PhotoTouch Print - " + strFilePath, null));
		
		// The final copy lets the anonymous Printable use the image.
		final BufferedImage pi = printImage;
		// DS40 printers are driven through a Printable instead of a DocPrintJob
		if (strPrinterName.contains("DS40")) {
			// Only page 0 exists. The image is drawn scaled to the page's width and height in
			// points, the 1/72-inch units of Java printing, so the 300-dpi image fills the page.
			printerJob.setPrintable(new Printable() {
				@Override
				public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
					if (pageIndex != 0) {
						return (NO_SUCH_PAGE);
					}
					graphics.drawImage(pi, 0, 0,
							(int)printerPageWidth, (int)printerPageHeight, null);
					return (PAGE_EXISTS);
				}
			});
			try {
				printerJob.print(aset);
			} catch (PrinterException e1) {
				e1.printStackTrace();
				return false;
			}
		} else {
			try {
				// If no service matched the name, currentPrintService is null, and this call
				// throws into the generic catch, which returns false.
				DocPrintJob pj = currentPrintService.createPrintJob();
				Doc doc = new SimpleDoc(fis, flavor, null);
				MyPrintJobListener pl = new MyPrintJobListener();
				pj.addPrintJobListener(pl);
				pj.print(doc, aset);
				// Close
				fis.close();
				// After the job is submitted, the saved copy is moved from the printedFolder root
				// into today's subfolder.
				CFile.moveFile(savepath, saveprintedpath);
			} catch (PrintException fe) {
				CLog.logStackTrace(fe);
				return false;
			} catch (Exception e) {
				CLog.logStackTrace(e);
				return false;
			}
		}		
		// True tells the caller to delete or move the source file.
		return true;
	}

	/**
	 * Compares names ignoring case and returns the first installed service that matches, or null
	 * if none does.
	 */
	private PrintService getSelectedPrintService(String strPrintService) {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService service : services) {
			if (service.getName().equalsIgnoreCase(strPrintService)) {
				return service;
			}
		}
		return null;
	}
	
	

}
