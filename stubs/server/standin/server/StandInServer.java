package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A stand-in for the vendor's server, for tests and tries. It listens on 127.0.0.1 only and
 * speaks plain HTTP; the app finds it through its SERVER_ADDRESS setting.
 *   GET /version               the newest app version, as text
 *   GET /certify?serial=S      the device's record in DeviceInfo's keys; certification is a
 *                              licence check, so this stand-in always refuses it ("Cer":0)
 *   GET /product/S.zip         the product images of device S: the files of the product folder
 *                              given to the stand-in, zipped
 *   GET /generate_204          204 No Content, the connectivity probe
 * Run as a program: java -cp target/test-classes standin.server.StandInServer PORT [VERSION] [PRODUCT_FOLDER]
 */
public class StandInServer {

    private final HttpServer mServer;
    private final String mVersion;
    private final File mProductFolder;

    public StandInServer(int port, String version, File productFolder) throws IOException {
        mVersion = version;
        mProductFolder = productFolder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/version")) {
            send(exchange, 200, mVersion.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/certify") && query != null && query.startsWith("serial=")) {
            String record = "{\"Serial\":\"" + query.substring("serial=".length()) + "\",\"Cer\":0}";
            send(exchange, 200, record.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/product/") && path.endsWith(".zip") && mProductFolder != null) {
            send(exchange, 200, zip(mProductFolder));
        } else if (path.equals("/generate_204")) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "2.0",
                args.length > 2 ? new File(args[2]) : null);
        server.start();
        System.out.println("stand-in server at " + server.getAddress());
    }
}
