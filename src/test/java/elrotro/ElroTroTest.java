/*
 * End-to-end tests that drive the running station through its static entry points and its windows.
 * A local HttpServer, set as the HTTP proxy, answers every request: the answers map links a path
 * fragment to a status and body, and requests records each request URI so a test can wait for one
 * exact call. Preferences are set through CPrefs before each action, and waitFor and showing poll
 * for the results of background workers and windows. The window and the workers are static and
 * shared between tests, so window() builds the station once and each test cancels the workers it
 * starts.
 */
package elrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import common.CFile;
import common.CPrefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The station's jobs as a user meets them: its windows under Xvfb, its workers against print
 * service answers served on this machine through the proxy settings, and the CUPS PDF printer.
 */
public class ElroTroTest {

    /**
     * One print with id 77 and code ABC-1; the id appears as printjobid=77 in the confirm and
     * error URLs the tests wait for, and the code as the ABC_1 prefix of the saved file.
     */
    static final String JOB_XML = "<printjob><print id=\"77\"><imageurl>http://upload.printservice.example/photos/ABC-1.jpg</imageurl><code>ABC-1</code></print></printjob>";
    static final File PRINTS = new File(Config.DEFAULT_PRINTS_FOLDER);
    /**
     * Sibling of the prints folder, where the printing tests expect the printed copies in a folder
     * per day.
     */
    static final File PRINTED = new File(PRINTS.getParent(), "printedFolder");
    /**
     * pdfs() counts the files here; a rise in the count shows that a job reached the PDF printer.
     */
    static final File PDF = new File(System.getenv("HOME"), "PDF");
    /**
     * Concurrent collections, because the server's handler thread writes them while the test
     * thread reads and clears them.
     */
    static final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startPrintService() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back below for the proxy
        // setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            // Default answer when no key is found in the path. The loop keeps the last matching
            // entry in an unordered map, so keys must not overlap for any one path.
            Object[] answer = {404, "Not here".getBytes()};
            for (Map.Entry<String, Object[]> e : answers.entrySet())
                if (ex.getRequestURI().getPath().contains(e.getKey()))
                    answer = e.getValue();
            byte[] body = (byte[]) answer[1];
            // For an empty body the length 0 makes HttpServer send a chunked response; closing the
            // exchange ends it with no bytes, which is the "no body" case the tests use.
            ex.sendResponseHeaders((Integer) answer[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Plain http requests go to this server whatever host the URL names, and the request URI
        // then holds the full URL, which is what the confirm, error and kiosk checks compare
        // against.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        CPrefs.startPref("/PT-ElroTro");
        // ACC1 and LOC1 reappear as photographer and locationid in the URLs the tests expect.
        CPrefs.setStringPref("account", "ACC1");
        CPrefs.setStringPref("location", "LOC1");
        PRINTS.mkdirs(); // the worker monitor watches an existing prints folder only
    }

    @Before
    public void waitingForJobs() {
        answers.clear();
        // Default answer for each test: no job, with the account and location names the window
        // test looks for.
        answers.put("getjob", answer(404, "<response><message>No Print Jobs Available</message><accountname>Test Account</accountname><locationname>Test Location</locationname></response>"));
        requests.clear();
    }

    @Test
    public void startShowsTermsOfUseUntilAcceptedAndMakesTheLog() throws Exception {
        // 1.2.6 is below the 1.2.7 that accepting stores, so the start shows the terms dialog.
        CPrefs.setStringPref("termsofuse", "1.2.6");
        // Deleted first, so a non-empty log proves this start wrote it.
        new File(Config.DEFAULT_LOG_FOLDER, "ElroTro.log").delete();
        ElroTro.main(new String[0]);
        waitFor("terms of use", () -> ElroTro.tou.isShowing());
        assertTrue(new File(Config.DEFAULT_LOG_FOLDER, "ElroTro.log").length() > 0);
        ElroTro.tou.dispose();
    }

    @Test
    public void acceptingTermsOpensTheWindowAndIsRemembered() throws Exception {
        CPrefs.setStringPref("termsofuse", "1.2.6");
        ElroTro.main(new String[0]);
        TOUDialog tou = ElroTro.tou;
        // invokeAndWait lets the click finish on the event thread before the preference and the
        // window are checked.
        EventQueue.invokeAndWait(() -> button(tou, "Accept").doClick());
        assertEquals("1.2.7", CPrefs.getStringPref("termsofuse"));
        assertTrue(ElroTro.sw.isShowing());
        // A second start after acceptance must reuse the dialog object, not make a new one.
        ElroTro.main(new String[0]);
        assertSame(tou, ElroTro.tou);
    }

    @Test
    public void windowMainGoesThroughTheStart() throws Exception {
        CPrefs.setStringPref("termsofuse", "1.2.6");
        // Kept so a newly made dialog can be told apart by identity.
        TOUDialog before = ElroTro.tou;
        ElroTroWindow.main(new String[0]);
        waitFor("terms of use", () -> ElroTro.tou != before && ElroTro.tou.isShowing());
        ElroTro.tou.dispose();
    }

    @Test
    public void windowShowsStatusNamesAndVersion() throws Exception {
        ElroTroWindow w = window();
        // Restarted so the worker polls again and reads the default answer set for this test.
        restartPrintWorker();
        waitFor("waiting status", () -> status().equals("Waiting for a Print Job"));
        waitFor("names", () -> hasLabel(w, "Test Account") && hasLabel(w, "Test Location"));
        assertTrue(hasLabel(w, "1.2.7"));
        // Cancelled so it does not keep polling into later tests.
        ElroTroWindow.pw.cancel(true);
    }

    @Test
    public void settingsSaveWhatTheJobsRead() throws Exception {
        ElroTroWindow w = window();
        // invokeLater lets the test thread go on to wait for the dialog instead of waiting for the
        // click handler to return.
        EventQueue.invokeLater(() -> button(w, "Settings").doClick());
        PreferencesDialog pd = showing(PreferencesDialog.class);
        // The test relies on the fields in the order account, location, prints folder, days.
        List<JTextField> fields = all(pd, JTextField.class);
        JComboBox<?> printers = all(pd, JComboBox.class).get(0);
        EventQueue.invokeAndWait(() -> {
            fields.get(0).setText("ACC2");
            fields.get(1).setText("LOC2");
            // PRINTS was built from the default folder, so this types the same path the assertion
            // below expects.
            fields.get(2).setText(PRINTS.getPath());
            fields.get(3).setText("3"); // typed into the days, not yet committed
            all(pd, JCheckBox.class).get(0).setSelected(true);
            printers.setSelectedItem("PDF");
            button(pd, "Save").doClick();
        });
        assertFalse(pd.isShowing());
        assertEquals("ACC2", CPrefs.getStringPref("account"));
        assertEquals("LOC2", CPrefs.getStringPref("location"));
        assertEquals("PDF", CPrefs.getStringPref("printer_name"));
        assertEquals(Config.DEFAULT_PRINTS_FOLDER, CPrefs.getStringPref("printsfolder"));
        assertTrue(CPrefs.getBoolPref("usedatefolder"));
        assertEquals(3, CPrefs.getIntPref("deleteafter"));
        // Restored because later tests expect ACC1 and LOC1 in the request URLs.
        CPrefs.setStringPref("account", "ACC1");
        CPrefs.setStringPref("location", "LOC1");
    }

    @Test
    public void fetchedJobIsSavedInTheDateFolderAndConfirmed() throws Exception {
        window();
        // Empties the prints folders so the single match below can only come from this run.
        CFile.deleteFolderContents(PRINTS.getPath());
        CPrefs.setStringPref("printer_name", "Not Set!"); // keeps the download in the prints folder
        CPrefs.setBoolPref("usedatefolder", true);
        byte[] photo = jpeg(800, 600);
        answers.put("getjob", answer(200, JOB_XML));
        answers.put("photos", answer(200, photo));
        answers.put("confirmjob", answer(200, "OK"));
        restartPrintWorker();
        // The exact confirm URL carries location, account and the job id 77 from JOB_XML.
        waitFor("confirm", () -> requests.contains("http://upload.printservice.example/prints/confirmjob/?locationid=LOC1&photographer=ACC1&printjobid=77"));
        ElroTroWindow.pw.cancel(true);
        // In today's date folder the expected name is the code with its dash as an underscore,
        // then an underscore, four word characters and .jpg; exactly one such file must hold the
        // served bytes unchanged.
        File[] saved = new File(PRINTS, CFile.currentDateFolder()).listFiles((d, n) -> n.matches("ABC_1_\\w{4}\\.jpg"));
        assertEquals(1, saved.length);
        assertArrayEquals(photo, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void printWorkerShowsRefusalsAndReportsBadDownloads() throws Exception {
        window();
        answers.put("getjob", answer(403, "Unknown location"));
        restartPrintWorker();
        // A 403 body is shown after "Error: ", and the stored account name goes back to "Not
        // Set!".
        waitFor("403 status", () -> status().equals("Error: Unknown location"));
        assertEquals("Not Set!", CPrefs.getStringPref("accountname"));

        answers.put("getjob", answer(500, "Server down"));
        restartPrintWorker();
        waitFor("unknown status", () -> status().equals("Unknown Response: Server down"));

        for (String body : new String[] {"Not found", ""}) { // 404 with no message, or no body: polling goes on
            requests.clear();
            answers.put("getjob", answer(404, body));
            restartPrintWorker();
            PrintWorker pw = ElroTroWindow.pw;
            // Once the poll has been seen, two seconds with the worker not done shows it went on
            // polling.
            waitFor("404 read", () -> requests.toString().contains("getjob"));
            Thread.sleep(2000);
            assertFalse(pw.isDone());
        }

        answers.put("getjob", answer(200, JOB_XML));
        for (byte[] bad : new byte[][] {jpeg(40, 30), new byte[60 * 1024]}) { // too small; not an image
            requests.clear();
            answers.put("photos", answer(200, bad));
            restartPrintWorker();
            // Each bad download must be reported through errorjob and never confirmed.
            waitFor("error report", () -> requests.contains("http://upload.printservice.example/prints/errorjob/?locationid=LOC1&photographer=ACC1&printjobid=77&message=Error+downloading+image"));
            assertFalse(requests.toString().contains("confirmjob"));
        }
        ElroTroWindow.pw.cancel(true);
    }

    @Test
    public void printWorkerPrintsAndKeepsACopy() throws Exception {
        window();
        readyToPrint();
        // A deleteafter of 1 keeps the photo itself in the printed folder alongside its Printed-
        // copy.
        CPrefs.setIntPref("deleteafter", 1);
        File photo = new File(PRINTS, CFile.currentDateFolder() + "/job6photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg(600, 400));
        // Counted first, so the wait can tell a new PDF from older ones.
        int before = pdfs();
        ElroTroWindow.startPrintImageWorker();
        waitFor("PDF", () -> pdfs() > before && !photo.exists());
        // The printed day folder is named yyyyMMdd, unlike the MM-dd-yyyy folder under prints.
        File day = new File(PRINTED, new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertTrue(new File(day, "Printed-job6photo.jpg").exists());
        assertTrue(new File(day, "job6photo.jpg").exists()); // kept for deleteafter days
        printImageWorker().cancel(true);
    }

    @Test
    public void photosThatDoNotPrintStayForTheNextPass() throws Exception {
        window();
        readyToPrint();
        CFile.deleteFolderContents(PRINTED.getPath());
        PRINTED.mkdirs();
        // A printer that does not exist makes every print fail.
        CPrefs.setStringPref("printer_name", "No Such Printer");
        File broken = new File(PRINTS, "broken.jpg");
        File photo = new File(PRINTS, "kept.jpg");
        // 1000 zero bytes are no image.
        Files.write(broken.toPath(), new byte[1000]);
        Files.write(photo.toPath(), jpeg(600, 400));
        ElroTroWindow.startPrintImageWorker();
        PrintImageWorker piw = printImageWorker();
        // A -kept.jpg file in the printed folder shows a print was tried; after two more seconds
        // both source files must still be there and the worker still running.
        waitFor("print tried", () -> PRINTED.list((d, n) -> n.endsWith("-kept.jpg")).length > 0);
        Thread.sleep(2000);
        assertTrue(broken.exists() && photo.exists());
        assertFalse(piw.isDone());
        piw.cancel(true);
    }

    @Test
    public void printTestImageFromTheFileMenu() throws Exception {
        ElroTroWindow w = window();
        readyToPrint();
        int before = pdfs();
        EventQueue.invokeAndWait(() -> {
            // Clicks the item of the first menu whose text matches.
            for (int i = 0; i < w.getJMenuBar().getMenu(0).getItemCount(); i++)
                if (w.getJMenuBar().getMenu(0).getItem(i).getText().equals("Print Test Image"))
                    w.getJMenuBar().getMenu(0).getItem(i).doClick();
        });
        // The test image passes through the prints folder as testprint.jpg and is gone once
        // printed.
        waitFor("PDF", () -> pdfs() > before && !new File(PRINTS, "testprint.jpg").exists());
        printImageWorker().cancel(true);
    }

    @Test
    public void kioskShowsErrorsInRedThenSuccessInGreen() throws Exception {
        ElroTroWindow w = window();
        EventQueue.invokeAndWait(() -> button(w, "Kiosk").doClick());
        KioskWindow kw = showing(KioskWindow.class);
        JTextField code = all(kw, JTextField.class).get(0);
        AbstractButton print = button(kw, "Print My Photo");
        // Index 1, because the prompt is the kiosk's first label and the message label its second.
        JLabel message = all(kw, JLabel.class).get(1);

        answers.put("userjob", answer(404, "No photo with that code"));
        EventQueue.invokeAndWait(() -> { code.setText("nope"); print.doClick(); });
        waitFor("error", () -> message.getText().equals("No photo with that code"));
        assertEquals(Config.RED, message.getForeground());
        // After each attempt the kiosk clears the code and enables the button again.
        waitFor("next customer", () -> print.isEnabled() && code.getText().isEmpty());

        answers.put("userjob", answer(404, "")); // no body
        EventQueue.invokeAndWait(() -> { code.setText("nope"); print.doClick(); });
        // With no body only some red, non-blank text is required.
        waitFor("error", () -> !message.getText().isBlank());
        assertEquals(Config.RED, message.getForeground());
        waitFor("next customer", () -> print.isEnabled() && code.getText().isEmpty());

        answers.put("userjob", answer(200, "Queued"));
        EventQueue.invokeAndWait(() -> { code.setText("kid-777"); print.doClick(); });
        waitFor("success", () -> message.getText().equals("Your Photo Will Print Shortly"));
        assertEquals(Config.GREEN, message.getForeground());
        // The code kid-777 is sent prefixed with LOC1, its dash shown as a tilde, and followed by
        // a fingerprint parameter.
        assertTrue(requests.toString().contains("/prints/userjob/?userjobcode=LOC1~kid~777&fingerprint="));
        kw.dispose();
    }

    /**
     * The timeout is above the 130-second wait below, so a failure reports what was awaited.
     */
    @Test(timeout = 200000)
    public void monitorRestartsThePrintWorkerAndPurgesOldPrints() throws Exception {
        window();
        File old = new File(PRINTED, "old.jpg");
        PRINTED.mkdirs();
        Files.write(old.toPath(), new byte[10]);
        // Three days old against a deleteafter of 2, so the purge must remove it.
        old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        CPrefs.setIntPref("deleteafter", 2);
        ElroTroWindow.pw.cancel(true);
        // Captured after cancelling, so a different pw shows the monitor started a new worker.
        PrintWorker stopped = ElroTroWindow.pw;
        waitFor("restart and purge", 130, () -> ElroTroWindow.pw != stopped && !old.exists());
        ElroTroWindow.pw.cancel(true);
    }

    @Test
    public void closingAsksAndNoKeepsTheStationRunning() throws Exception {
        ElroTroWindow w = window();
        // invokeLater, because the close request opens the dialog the test then waits for.
        EventQueue.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        ConfirmExitDialog d = showing(ConfirmExitDialog.class);
        EventQueue.invokeAndWait(() -> button(d, "No").doClick());
        assertFalse(d.isShowing());
        assertTrue(w.isShowing());
    }

    static ElroTroWindow window() {
        // Built once and shared; 1.2.7 marks the terms accepted, so the start goes straight to the
        // window.
        if (ElroTro.sw == null) {
            CPrefs.setStringPref("termsofuse", "1.2.7");
            ElroTro.main(new String[0]);
        }
        return ElroTro.sw;
    }

    static void restartPrintWorker() {
        // Cancelled first so only one worker polls at a time.
        if (ElroTroWindow.pw != null)
            ElroTroWindow.pw.cancel(true);
        ElroTroWindow.startPrintWorker();
    }

    static PrintImageWorker printImageWorker() throws Exception {
        // piw is private, so reflection reads the static field.
        Field f = ElroTroWindow.class.getDeclaredField("piw");
        f.setAccessible(true);
        return (PrintImageWorker) f.get(null);
    }

    static void readyToPrint() throws Exception {
        if (printImageWorker() != null)
            printImageWorker().cancel(true);
        CFile.deleteFolderContents(PRINTS.getPath());
        Thread.sleep(3000); // a cancelled worker ends the pass it is in
        CPrefs.setStringPref("printer_name", "PDF");
        // Sets the printer, background and deleteafter values the printing tests rely on.
        CPrefs.setStringPref("printbackground", "");
        CPrefs.setIntPref("deleteafter", 0);
    }

    static int pdfs() {
        // list gives null when the folder does not exist, which counts as no PDFs.
        String[] list = PDF.list();
        return list == null ? 0 : list.length;
    }

    static Object[] answer(int status, String body) {
        return answer(status, body.getBytes());
    }

    static Object[] answer(int status, byte[] body) {
        return new Object[] {status, body};
    }

    static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seed 1 makes every call with the same size produce the same bytes.
        Random random = new Random(1);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                img.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", os);
        return os.toByteArray();
    }

    static String status() {
        // The status text is taken to be the first text area in the window.
        return all(ElroTro.sw, JTextArea.class).get(0).getText();
    }

    static boolean hasLabel(Container c, String text) {
        return all(c, JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
    }

    static AbstractButton button(Container c, String text) {
        // findFirst().get() throws when no button has the text, failing the test at once.
        return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Searches depth first through every nested container, so components inside panels are
        // found too.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    static <T extends Window> T find(Class<T> type) {
        // getWindows also lists windows that were disposed, so only showing ones count.
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return type.cast(w);
        return null;
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        waitFor(what, 60, done);
    }

    static void waitFor(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
