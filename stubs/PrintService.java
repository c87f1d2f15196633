/*
 * Stand-in for the print service at upload.printservice.example, so the Print Station
 * can run on this machine (the real service can't be had here). Not the real service.
 *
 *   java stubs/PrintService.java PORT FOLDER
 *
 * FOLDER/service.properties names the accounts (photographers) and locations:
 *   account.ACC=Account Name
 *   location.LOC=Location Name
 * FOLDER/LOC/background.jpg  the location's print background (optional)
 * FOLDER/LOC/jobs/           photos waiting to print, one print job each; the name (no spaces) is its id and code
 * FOLDER/LOC/photos/         photos a customer can ask for at the kiosk by their code
 * Confirmed jobs move to FOLDER/LOC/printed/, failed ones to FOLDER/LOC/failed/ and FOLDER/errors.log.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PrintService {
    static File folder;
    static Properties names = new Properties();

    public static void main(String[] args) throws IOException {
        folder = new File(args[1]);
        try (FileReader r = new FileReader(new File(folder, "service.properties"))) {
            names.load(r);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", PrintService::handle);
        server.start();
        System.out.println("Print service stand-in on 127.0.0.1:" + args[0] + ", folder " + folder);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String loc = q.getOrDefault("locationid", "");
        File jobs = new File(new File(folder, loc), "jobs");
        File job = new File(jobs, q.getOrDefault("printjobid", "-"));
        try {
            if (path.startsWith("/imagebackground")) {
                sendFile(ex, new File(new File(folder, q.getOrDefault("locationcode", "")), "background.jpg"));
            } else if (path.startsWith("/photos/")) {
                String[] parts = path.split("/");
                sendFile(ex, new File(new File(new File(folder, parts[2]), "jobs"), parts[3]));
            } else if (path.startsWith("/prints/userjob")) {
                userJob(ex, q.getOrDefault("userjobcode", ""));
            } else if (!names.containsKey("location." + loc)) {
                send(ex, 403, "Unknown location code " + loc);
            } else if (!names.containsKey("account." + q.get("photographer"))) {
                send(ex, 403, "Unknown account " + q.get("photographer"));
            } else if (path.startsWith("/prints/getjob")) {
                String[] waiting = jobs.list();
                if (waiting == null || waiting.length == 0) {
                    send(ex, 404, "<response><message>No Print Jobs Available</message><accountname>"
                            + esc(names.getProperty("account." + q.get("photographer"))) + "</accountname><locationname>"
                            + esc(names.getProperty("location." + loc)) + "</locationname></response>");
                    return;
                }
                Arrays.sort(waiting);
                String id = waiting[0];
                send(ex, 200, "<printjob><print id=\"" + esc(id) + "\"><imageurl>http://" + ex.getRequestHeaders().getFirst("Host")
                        + "/photos/" + loc + "/" + id + "</imageurl><code>" + esc(id.replaceFirst("\\.[^.]*$", ""))
                        + "</code></print></printjob>");
            } else if (!job.isFile()) {
                send(ex, 404, "No such print job");
            } else if (path.startsWith("/prints/confirmjob")) {
                moveTo(job, "printed");
                send(ex, 200, "Print job confirmed");
            } else if (path.startsWith("/prints/errorjob")) {
                String line = loc + " " + job.getName() + ": " + q.get("message") + System.lineSeparator();
                Files.writeString(new File(folder, "errors.log").toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                System.out.print("Print job failed: " + line);
                moveTo(job, "failed");
                send(ex, 200, "Error recorded");
            } else {
                send(ex, 404, "Not found");
            }
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
        }
    }

    /** LOC~CODE: queue the location's photo with that code as a print job */
    static void userJob(HttpExchange ex, String userjobcode) throws IOException {
        String[] parts = userjobcode.split("~", 2);
        if (!names.containsKey("location." + parts[0])) {
            send(ex, 403, "Unknown location " + parts[0]);
            return;
        }
        String code = parts.length > 1 ? parts[1] : "";
        File[] photos = new File(new File(folder, parts[0]), "photos").listFiles();
        for (File photo : photos == null ? new File[0] : photos) {
            if (photo.getName().replaceFirst("\\.[^.]*$", "").replaceAll("[-_ ]", "~").equalsIgnoreCase(code)) {
                File jobs = new File(new File(folder, parts[0]), "jobs");
                jobs.mkdirs();
                Files.copy(photo.toPath(), new File(jobs, photo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                send(ex, 200, "Print job queued");
                return;
            }
        }
        send(ex, 404, "No photo found with code " + code.replace("~", "-"));
    }

    static void moveTo(File job, String dir) throws IOException {
        File to = new File(job.getParentFile().getParentFile(), dir);
        to.mkdirs();
        Files.move(job.toPath(), new File(to, job.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "No such image");
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(file.toPath(), os);
        }
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "application/xml" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
