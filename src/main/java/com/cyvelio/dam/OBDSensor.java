package com.cyvelio.dam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Scanner;

/**
 * Reads vehicle speed from an OBD2 adapter over TCP on a worker thread and forwards each reading
 * to native code through PutOBDData.
 */
public class OBDSensor
{
    private long timestampSys;
    private float valueSpeed;

    /**
     * Stamps the reading with wall-clock milliseconds, not a time from the adapter; the int speed
     * is widened to float before it is passed on.
     */
    public void updateSpeed(int speed){
        timestampSys = System.currentTimeMillis();
        valueSpeed = speed;
        PutOBDData(timestampSys, valueSpeed);
    }

    // the adapter's address; the system properties dam.obd.host and dam.obd.port point it elsewhere
    static String adapterHost = System.getProperty("dam.obd.host", "192.168.0.10");
    static int adapterPort = Integer.getInteger("dam.obd.port", 35000);

    // The sensorWorker thread
    private OBDTask sensorWorker = null;

    // Start the worker thread
    public void StartSensor()
    {
        // A second start is a no-op while a worker exists. StopSensor clears the field, so a later
        // start creates a fresh thread.
        if (sensorWorker == null)
        {
            sensorWorker = new OBDTask(this);
            sensorWorker.start();
        }
    }

    // Stop the worker thread
    public void StopSensor()
    {
        if (sensorWorker != null)
        {
            // Stop only sets a flag. The worker exits after its current loop pass, so the thread
            // can still be running when this returns.
            sensorWorker.Stop();
            sensorWorker = null;
        }
    }

    // JNI function to send the data to the native library (C++)
    native void PutOBDData(long timestamp, float speed);

    private class OBDTask extends Thread
    {
        // parameters
        private String kOBDInitialCommand1 = "ATZ\r";           // Reset all
        private String kOBDInitialCommand2 = "ATP0\r";          // Set Protocol to Automatic
        private String kOBDIdentifierSpeed = "speed";            // Speed identifier
        private String kOBDSpeedPID = "0D";                     // Vehicle speed OBD PID
        private Boolean readyToSend = false;                    // Is the module ready to receive a command?
        private Boolean shouldStop = false;                     // Should we stop listening for data
        /**
         * This is never set to false, so no reset or speed request is written. The thread only
         * reads what the adapter sends on its own.
         */
        private boolean bOnlyReceiver = true;

        /**
         * Held weakly so a running worker does not keep the sensor alive. Once the sensor is
         * collected, readings are dropped.
         */
        private WeakReference<OBDSensor> mWeakListener;

        public OBDTask( OBDSensor listener ) {
            mWeakListener = new WeakReference<>( listener );
        }

        public void Stop()
        {
            synchronized (shouldStop)
            {
                shouldStop = true;
            }
        }

        /**
         * Only the "speed" identifier is forwarded, compared case-insensitively. An exception from
         * the listener is swallowed so the read loop keeps going.
         */
        public void sendNotification( String identifier, Integer data ) {

            if( identifier.equalsIgnoreCase( kOBDIdentifierSpeed ) ) {
                try {
                    OBDSensor listener = mWeakListener.get();
                    if(listener != null){
                        listener.updateSpeed(data);
                    }
                }catch (Exception e){}
            }
        }

        public void run()
        {
            Socket socket = null;

            try
            {
                // Connect to the OBD2 adapter
                writeToDebugFile("Connect to OBD2 ");
                socket = new Socket(adapterHost, adapterPort);

                // Reset and start listening for data from the OBD2
                if (!bOnlyReceiver) {
                    sendHello(socket);
                }
                // Lets the first request go out. sendCmd clears this flag, and a '>' prompt in a
                // reply sets it again.
                readyToSend = true;

                // the loop where the data requests are sent
                writeToDebugFile("Start requesting data ");
                boolean bShouldStop = false;
                while (!bShouldStop)
                {
                    // send a data request command
                    if (!bOnlyReceiver) {
                        sendCmd(socket, kOBDSpeedPID);
                    }

                    // sleep 30 ms
                    Thread.sleep(30);

                    // the data reading code
                    readData(socket);

                    synchronized (shouldStop)
                    {
                        bShouldStop = shouldStop;
                    }
                }

                socket.close();

                writeToDebugFile("Stop requesting data ");
            }
            catch (Exception e)
            {
                // Any connect, I/O or parse error ends the thread for good. sensorWorker still
                // refers to it, so StartSensor does nothing until StopSensor is called.
                writeToDebugFile("Sensor error: " + e.getMessage());
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {}
                }
            }

            writeToDebugFile("Thread stopped ");
        }

        // Sends the initial configuration commands to the OBD2
        private void sendHello(Socket socket) throws IOException, InterruptedException {
            OutputStream outputStream = socket.getOutputStream();
            writeToDebugFile("Send initial command 1 ");
            outputStream.write(kOBDInitialCommand1.getBytes());
            outputStream.flush();
            Thread.sleep(1000);
            writeToDebugFile("Send initial command 2 ");
            outputStream.write(kOBDInitialCommand2.getBytes());
            outputStream.flush();
            Thread.sleep(1000);
        }

        // Method to send data requests to the OBD2
        private void sendCmd(Socket socket, String pid) throws IOException {
            // Sends at most one request until a prompt is seen. The message is "01", the PID and
            // "1", e.g. "010D1\r" for speed.
            if (readyToSend) {
                readyToSend = false;
                OutputStream outputStream = socket.getOutputStream();
                String msg = "01" + pid + "1\r";
                outputStream.write(msg.getBytes());
                writeToDebugFile("Send command: " + msg);
                outputStream.flush();
            }
        }

        // Method to parse the input stream and extract the PID and data
        private boolean parseResponse(String line) {
            boolean cont = true;
            if (line.indexOf('>') != -1) {
                readyToSend = true;
                cont = false;
            } else if (line.length() < 8) {
                return cont;
            } else {
                if (line.startsWith("41")) {
                    String pid = line.substring(3, 5);
                    String data = line.substring(6, 8);
                    if (pid.equalsIgnoreCase(kOBDSpeedPID)) {
                        // The data is read as hex, e.g. "3C" becomes "0x3C", which is 60.
                        Integer speed = Integer.decode("0x" + data.split(" ")[0]);
                        sendNotification(kOBDIdentifierSpeed, speed);
                        writeToDebugFile("Speed received: " + speed.toString());
                    }
                }
                return cont;
            }

            return false;
        }

        // Method to extract the data from the input stream
        private String extractDataFromStream(InputStream in) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while (true) {
                nRead = in.read(data, 0, data.length);
                if (nRead == -1) {
                    break;
                }
                buffer.write(data, 0, nRead);
                // the adapter keeps the connection open: take what has arrived so far
                if (in.available() <= 0) {
                    break;
                }
            }
            buffer.flush();
            byte[] byteArray = buffer.toByteArray();
            return new String(byteArray, "US-ASCII");
        }

        // Method that parsers the input stream
        private void readData(Socket socket) throws Exception {
            InputStream in = socket.getInputStream();
            // Nothing is read when no bytes are buffered, so a quiet adapter costs only the 30 ms
            // pause.
            if (in.available() > 0) {
                String response = extractDataFromStream(in);
                writeToDebugFile("Read from stream: " + response);
                Scanner scanner = new Scanner(response);
                boolean cont = true;
                // Parsing stops at the first prompt line; later lines in the same chunk are
                // ignored.
                while (scanner.hasNextLine() && cont) {
                    String line = scanner.nextLine();
                    cont = parseResponse(line);
                }
            }
        }

        // Method for debug purposes
        private void writeToDebugFile(String msg) {
        }

        private void writeToDebugFile(byte[] data)
        {
        }
    }
}
