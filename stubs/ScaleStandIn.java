/*
 * Stands in for a scale on the store network: the back end's function management pushes content to a scale
 * over TCP at the scale's IP and port, one line (the content as JSON) per message. The stand-in keeps and prints
 * each line it receives and acknowledges it with the line "OK".
 *   java stubs/ScaleStandIn.java PORT
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScaleStandIn {

    private final ServerSocket server;

    private final List<String> received = new CopyOnWriteArrayList<String>();

    public ScaleStandIn(int port) throws IOException {
        server = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException {
        new ScaleStandIn(Integer.parseInt(args[0])).start();
        System.out.println("Scale stand-in on port " + args[0]);
    }

    public void start() {
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
    }

    public void stop() throws IOException {
        server.close();
    }

    public List<String> getReceived() {
        return received;
    }

    private void serve(Socket socket) {
        try (Socket connection = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = connection.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                received.add(line);
                System.out.println("received from " + connection.getRemoteSocketAddress() + ": " + line);
                out.write("OK\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("connection ended: " + e);
        }
    }
}
