package com.talvatia.solutionist.artistry2.pc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvatia.solutionist.artistry2.base.ACamera;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The diagnosis camera, reached over Wi-Fi at the host from getAddress.
 *
 * Transport: one TCP connection to port 7070 of the camera. Both sides send text lines in UTF-8,
 * each ended by '\n'. A JPEG comes right after its header line "FRAME <length>" (a preview
 * frame) or "SHOT <length>" (a shot), as exactly that many bytes.
 *
 * To the camera:
 *   SERIAL_REQ                          ask for the serial
 *   LED:<mode>                          the preview request, answered by LED_OK or LED_ERR
 *   LED_OFF                             LED off, no answer
 *   PREVIEW_ON, PREVIEW_OFF             start, stop the FRAME lines
 *   SHOT:<1|0>                          take a shot (requestAED), answered by SHOT
 *   MOISTURE                            answered by IDLE, then MOIST
 *   WIFI:<ssid>\t<password>\t<encryption>  join an access point (tab-separated)
 *   doQuery text, verbatim              e.g. GET_VAR:poweroff_timer, APSCAN_REQ
 * From the camera:
 *   SERIAL:<serial>, BATTERY:<percent>  handed on as messages; the battery level is also kept
 *   KEY:<CAMERA|MODE|UP|DOWN>,<DOWN|UP> a button
 *   LED_OK, LED_ERR                     preview ready, failed
 *   FRAME <length>, SHOT <length>       a JPEG follows
 *   IDLE:<baseline>, MOIST:<reading>    moisture; the reading is -1 (init error) or -2 (timeout)
 *                                       on failure
 *   any other line                      handed on as a message, verbatim
 */
public class LiteCamera extends ACamera {

    private static final String TAG = "LiteCamera";
    private static final int PORT = 7070;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Connects, sends and closes one task at a time, so commands go out in call order and never
     * from the main thread. Its thread ends by itself after a second without work.
     */
    private final ThreadPoolExecutor mWorker = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private volatile Socket mSocket = null;
    private volatile boolean mPingRunning = false;
    private volatile int mBattery = -1;

    /**
     * Must be built on the main thread. It does not connect; makeCameraPing does.
     */
    public LiteCamera(Context context) {
        mContext = context.getApplicationContext();
        mWorker.allowCoreThreadTimeOut(true);
    }

    /**
     * The camera's host, from the "CAMERA_ADDRESS" setting.
     */
    public static String getAddress(Context context) {
        return LitePreference.getString(context, "CAMERA_ADDRESS", "192.168.1.1");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Connects on the worker thread. The result reaches the main thread as CONNECTION_STATE_WIFI,
     * or CONNECTION_STATE_DISCONNECTED on failure; isPingRunning is true until then.
     */
    public void makeCameraPing() {
        if (mPingRunning) {
            return;
        }
        mPingRunning = true;

        final String address = getAddress(mContext);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT_MS);
                    mSocket = socket;
                } catch (IOException e) {
                    Log.e(TAG, "connect to " + address + " failed", e);
                    socket = null;
                }

                final Socket connected = socket;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPingRunning = false;
                        if (connected != null) {
                            // Started here, so its DISCONNECTED can only follow this WIFI.
                            startReader(connected);
                            setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI);
                        } else {
                            setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
                        }
                    }
                });
            }
        });
    }

    public boolean isPingRunning() {
        return mPingRunning;
    }

    /**
     * Closes the connection once the commands already given are sent. The reader then ends and
     * the state becomes CONNECTION_STATE_DISCONNECTED.
     */
    public void disconnect() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
            }
        });
    }

    /**
     * Drops the link after sendWiFiInfo, since the camera leaves this network.
     */
    public void disconnectAfterWifiChange() {
        disconnect();
    }

    /**
     * The last battery level the camera reported, in percent, or -1 before it did.
     */
    public int getBattery() {
        return mBattery;
    }

    @Override
    protected void afterConnectWifi() {
        send("SERIAL_REQ");
    }

    /**
     * The preview request. The camera answers with onPreviewReady or onPreviewFailed.
     */
    public void turnLED(int mode) {
        send("LED:" + mode);
    }

    public void turnOffLED() {
        send("LED_OFF");
    }

    @Override
    public void startPreview() {
        send("PREVIEW_ON");
    }

    @Override
    public void stopPreview() {
        send("PREVIEW_OFF");
    }

    /**
     * The JPEG arrives through onShot, on the main thread.
     */
    @Override
    public void takeShot(boolean requestAED) {
        send("SHOT:" + (requestAED ? 1 : 0));
    }

    @Override
    public void doMoisture() {
        send("MOISTURE");
    }

    /**
     * Sends the command verbatim. Replies come back through onMessageReceived. Every caller
     * passes false for flag, and it is not used.
     */
    public void doQuery(String command, boolean flag) {
        send(command);
    }

    public void doGetVar(String name) {
        doQuery("GET_VAR:" + name, false);
    }

    public void sendWiFiInfo(String ssid, String password, String encryption) {
        send("WIFI:" + ssid + "\t" + password + "\t" + encryption);
    }

    private void send(final String line) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = mSocket;
                if (socket == null) {
                    Log.v(TAG, "not connected, dropped : " + line);
                    return;
                }
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    Log.e(TAG, "send " + line, e);
                }
            }
        });
    }

    private void closeSocket() {
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
    }

    /**
     * Reads the camera's lines until the connection ends, then reports
     * CONNECTION_STATE_DISCONNECTED unless a newer connection has replaced this one.
     */
    private void startReader(final Socket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    String line;
                    while ((line = readLine(in)) != null) {
                        onLine(line, in);
                    }
                } catch (IOException e) {
                    Log.v(TAG, "connection ended : " + e);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close", e);
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (socket == mSocket) {
                                mSocket = null;
                                setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
                            }
                        }
                    });
                }
            }
        }, TAG + " reader").start();
    }

    private void onLine(String line, DataInputStream in) throws IOException {
        if (line.startsWith("FRAME ") || line.startsWith("SHOT ")) {
            final byte[] jpeg = new byte[Integer.parseInt(line.substring(line.indexOf(' ') + 1))];
            in.readFully(jpeg);
            if (line.startsWith("FRAME ")) {
                onPreview(jpeg);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onShot(jpeg);
                    }
                });
            }
        } else if (line.startsWith("KEY:")) {
            String[] key = line.substring(4).split(",");
            onKey(KEY_ID.valueOf("KEY_ID_MENU_" + key[0]), KEY_STATE.valueOf("KEY_STATE_" + key[1]));
        } else if (line.equals("LED_OK")) {
            onPreviewReady();
        } else if (line.equals("LED_ERR")) {
            onPreviewFailed();
        } else if (line.startsWith("IDLE:") || line.startsWith("MOIST:")) {
            final boolean idle = line.startsWith("IDLE:");
            final int value = Integer.parseInt(line.substring(line.indexOf(':') + 1));
            // On the main thread, like onShot: onMoisture also sends a broadcast, and onIdle goes
            // the same way to stay before it.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (idle) {
                        onIdle(value);
                    } else {
                        onMoisture(value);
                    }
                }
            });
        } else {
            if (line.startsWith("BATTERY:")) {
                mBattery = Integer.parseInt(line.substring(8));
            }
            onMessageReceived(line);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
