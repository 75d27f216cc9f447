package standin.camera;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * A stand-in for the diagnosis camera, for tests and tries. It listens on 127.0.0.1 only.
 *
 * Control, the transport of pc.LiteCamera: TCP port 7070, one client at a time. Both sides send
 * text lines in UTF-8, each ended by '\n'. A JPEG comes right after its header line
 * "FRAME <length>" or "SHOT <length>", as exactly that many bytes.
 *   on connect                  SERIAL:<serial>, BATTERY:<percent>
 *   SERIAL_REQ                  SERIAL:<serial>
 *   LED:<mode>                  LED_OK
 *   LED_OFF                     nothing
 *   PREVIEW_ON                  FRAME <length> and a JPEG, ten a second, until PREVIEW_OFF
 *   SHOT:<1|0>                  SHOT <length> and a JPEG
 *   MOISTURE                    IDLE:50000, then half a second later MOIST:<reading>
 *   GET_VAR:<name>              RSP_VAR:<name>,0,<value>, or RSP_ERR for an unknown name
 *   SET_VAR:<name>,<value>      RSP_VAR:<name>,0,<value>
 *   APSCAN_REQ                  AP_COUNT:<n>
 *   APINFO_REQ                  APINFO_RSP SSID:<ssid>,MAC:<mac>
 *   WIFI:<ssid>\t<pw>\t<enc>    nothing; kept for getWifiSsid, getWifiPassword, getWifiEncryption
 *   anything else               RSP_ERR
 *   sendKey(name)               KEY:<name>,UP
 *   sendBattery(percent)        BATTERY:<percent>
 * HTTP/1.0, one response per connection, on ports 80 and 8080:
 *   GET /aplist.txt             the access-point scan, laid out like iwinfo's
 *   GET /?action=stream         the images as multipart/x-mixed-replace MJPEG, ten frames a second
 *
 * The JPEGs are the given image files in turn. Run as a program:
 *   java -cp target/test-classes standin.camera.StandInCamera [image folder] [serial]
 * then type CAMERA, MODE, UP, DOWN, BATTERY <percent> or MOISTURE <reading>, one a line.
 */
public class StandInCamera {

    public static final int CONTROL_PORT = 7070;
    public static final String DEFAULT_SERIAL = "a1MABAFBC00123X";

    /** SSID, MAC, signal, quality out of 70, encryption. The first is the one joined. */
    private static final String[][] ACCESS_POINTS = {
        {"SalonAP", "00:11:22:33:44:55", "-60", "52", "WPA2 PSK (CCMP)"},
        {"GuestAP", "00:11:22:33:44:66", "-75", "35", "none"},
    };

    private final List<File> mImageFiles;
    private final String mSerial;
    private final int[] mPorts;
    private final List<byte[]> mImages = new ArrayList<byte[]>();
    private final List<ServerSocket> mServers = new ArrayList<ServerSocket>();
    private final Map<String, String> mVars = new HashMap<String, String>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean mRunning = false;
    private int mImageIndex = 0;
    private OutputStream mClient = null;
    private ScheduledFuture<?> mFrames = null;
    private volatile int mBattery = 80;
    private volatile int mMoisture = 30000;
    private volatile String mWifiSsid = null;
    private volatile String mWifiPassword = null;
    private volatile String mWifiEncryption = null;

    public StandInCamera(List<File> images, String serial) {
        this(images, serial, CONTROL_PORT, 80, 8080);
    }

    /**
     * A port of 0 takes any free one.
     */
    public StandInCamera(List<File> images, String serial, int controlPort, int httpPort, int streamPort) {
        mImageFiles = images;
        mSerial = serial;
        mPorts = new int[] {controlPort, httpPort, streamPort};
        mVars.put("poweroff_timer", "20");
        mVars.put("HAIR202_MAGCAL", "0.001875");
        mVars.put("HAIR203_MAGCAL", "0.001875");
    }

    /**
     * Reads the images and opens the ports.
     */
    public void start() throws IOException {
        for (File file : mImageFiles) {
            mImages.add(Files.readAllBytes(file.toPath()));
        }
        mRunning = true;
        for (int i = 0; i < mPorts.length; i++) {
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPorts[i]));
            mServers.add(server);
            final boolean control = i == 0;
            startThread(new Runnable() {
                @Override
                public void run() {
                    accept(server, control);
                }
            });
        }
    }

    public void stop() throws IOException {
        mRunning = false;
        mTimer.shutdownNow();
        for (ServerSocket server : mServers) {
            server.close();
        }
        synchronized (this) {
            if (mClient != null) {
                mClient.close();
            }
        }
    }

    /**
     * Presses a button: name is CAMERA, MODE, UP or DOWN.
     */
    public void sendKey(String name) {
        send("KEY:" + name + ",UP", null);
    }

    public void sendBattery(int percent) {
        mBattery = percent;
        send("BATTERY:" + percent, null);
    }

    /**
     * The reading that follows IDLE:50000 on the next MOISTURE; -1 and -2 are the error codes.
     */
    public void setMoisture(int reading) {
        mMoisture = reading;
    }

    public String getWifiSsid() {
        return mWifiSsid;
    }

    public String getWifiPassword() {
        return mWifiPassword;
    }

    public String getWifiEncryption() {
        return mWifiEncryption;
    }

    private void accept(ServerSocket server, boolean control) {
        while (mRunning) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            if (control) {
                serveControl(socket);
            } else {
                startThread(new Runnable() {
                    @Override
                    public void run() {
                        serveHttp(socket);
                    }
                });
            }
        }
    }

    private void serveControl(Socket socket) {
        try (Socket s = socket) {
            synchronized (this) {
                mClient = s.getOutputStream();
            }
            send("SERIAL:" + mSerial, null);
            send("BATTERY:" + mBattery, null);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                onCommand(line);
            }
        } catch (IOException e) {
            // The client went away.
        }
        synchronized (this) {
            mClient = null;
            setFrames(false);
        }
    }

    private void onCommand(String line) {
        if (line.equals("SERIAL_REQ")) {
            send("SERIAL:" + mSerial, null);
        } else if (line.startsWith("LED:")) {
            send("LED_OK", null);
        } else if (line.equals("LED_OFF")) {
            return;
        } else if (line.equals("PREVIEW_ON") || line.equals("PREVIEW_OFF")) {
            setFrames(line.equals("PREVIEW_ON"));
        } else if (line.startsWith("SHOT:")) {
            byte[] jpeg = nextImage();
            send("SHOT " + jpeg.length, jpeg);
        } else if (line.equals("MOISTURE")) {
            send("IDLE:50000", null);
            mTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    send("MOIST:" + mMoisture, null);
                }
            }, 500, TimeUnit.MILLISECONDS);
        } else if (line.startsWith("GET_VAR:") && mVars.containsKey(line.substring(8))) {
            String name = line.substring(8);
            send("RSP_VAR:" + name + ",0," + mVars.get(name), null);
        } else if (line.startsWith("SET_VAR:") && line.contains(",")) {
            String[] nameValue = line.substring(8).split(",", 2);
            mVars.put(nameValue[0], nameValue[1]);
            send("RSP_VAR:" + nameValue[0] + ",0," + nameValue[1], null);
        } else if (line.equals("APSCAN_REQ")) {
            send("AP_COUNT:" + ACCESS_POINTS.length, null);
        } else if (line.equals("APINFO_REQ")) {
            send("APINFO_RSP SSID:" + ACCESS_POINTS[0][0] + ",MAC:" + ACCESS_POINTS[0][1], null);
        } else if (line.startsWith("WIFI:")) {
            String[] info = line.substring(5).split("\t", -1);
            mWifiSsid = info[0];
            mWifiPassword = info[1];
            mWifiEncryption = info[2];
        } else {
            send("RSP_ERR", null);
        }
    }

    private synchronized void setFrames(boolean on) {
        if (on && mFrames == null) {
            mFrames = mTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    byte[] jpeg = nextImage();
                    send("FRAME " + jpeg.length, jpeg);
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
        } else if (!on && mFrames != null) {
            mFrames.cancel(false);
            mFrames = null;
        }
    }

    /**
     * Sends a line, and the JPEG after it when there is one. Dropped when no client is connected.
     */
    private synchronized void send(String line, byte[] jpeg) {
        if (mClient == null) {
            return;
        }
        try {
            mClient.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            if (jpeg != null) {
                mClient.write(jpeg);
            }
            mClient.flush();
        } catch (IOException e) {
            // The control thread notices the closed connection.
        }
    }

    private synchronized byte[] nextImage() {
        byte[] jpeg = mImages.get(mImageIndex);
        mImageIndex = (mImageIndex + 1) % mImages.size();
        return jpeg;
    }

    private void serveHttp(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            String request = in.readLine();
            String header = request;
            while (header != null && !header.isEmpty()) {
                header = in.readLine();
            }
            String path = request == null ? "" : request.split(" ")[1];
            OutputStream out = s.getOutputStream();
            if (path.equals("/aplist.txt")) {
                byte[] body = apList().getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
            } else if (path.equals("/?action=stream")) {
                out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=frame\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                while (mRunning) {
                    byte[] jpeg = nextImage();
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(jpeg);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(100);
                }
            } else {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.flush();
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
    }

    private static String apList() {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < ACCESS_POINTS.length; i++) {
            String[] ap = ACCESS_POINTS[i];
            list.append(String.format("Cell %02d - Address: %s\n", i + 1, ap[1]));
            list.append("          ESSID: \"" + ap[0] + "\"\n");
            list.append("          Mode: Master  Channel: 6\n");
            list.append("          Signal: " + ap[2] + " dBm  Quality: " + ap[3] + "/70\n");
            list.append("          Encryption: " + ap[4] + "\n\n");
        }
        return list.toString();
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "StandInCamera");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Arguments: an image folder (its .jpg files are the frames and shots; a plain black JPEG
     * when absent) and a serial (DEFAULT_SERIAL when absent). Ends with standard input.
     */
    public static void main(String[] args) throws IOException {
        List<File> images = new ArrayList<File>();
        File[] files = args.length > 0 ? new File(args[0]).listFiles() : null;
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    images.add(file);
                }
            }
        }
        if (images.isEmpty()) {
            File plain = File.createTempFile("standin", ".jpg");
            plain.deleteOnExit();
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", plain);
            images.add(plain);
        }
        String serial = args.length > 1 ? args[1] : DEFAULT_SERIAL;

        StandInCamera camera = new StandInCamera(images, serial);
        camera.start();
        System.out.println("Stand-in camera " + serial + " on 127.0.0.1: control " + CONTROL_PORT
                + ", HTTP 80 and 8080, " + images.size() + " image(s).");
        System.out.println("Type CAMERA, MODE, UP, DOWN, BATTERY <percent> or MOISTURE <reading>.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (Arrays.asList("CAMERA", "MODE", "UP", "DOWN").contains(words[0])) {
                camera.sendKey(words[0]);
            } else if (words[0].equals("BATTERY") && words.length > 1) {
                camera.sendBattery(Integer.parseInt(words[1]));
            } else if (words[0].equals("MOISTURE") && words.length > 1) {
                camera.setMoisture(Integer.parseInt(words[1]));
            } else if (!words[0].isEmpty()) {
                System.out.println("Unknown: " + line);
            }
        }
        camera.stop();
    }
}
