/*
 * Builds the whole demo server in one HttpServerBuilder chain, adds the file server only when a
 * folder is given, starts it and then blocks in join. Requests to /hello pass the authenticator's
 * check before the anonymous servlet writes the greeting. Each WebSocket on /echo gets its own
 * Echo, which writes every frame back on the socket it came from and closes that socket when the
 * write fails.
 */
import com.calnolio.base.crypto.Password;
import com.calnolio.file.DirectoryPath;
import com.calnolio.http.websocket.RWebSocket;
import com.calnolio.http.websocket.WWebSocket;
import com.calnolio.http_server.Address;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.http_server.HttpResponse;
import com.calnolio.http_server.HttpServer;
import com.calnolio.http_server.HttpServerBuilder;
import com.calnolio.http_server.HttpServlet;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.authentication.BasicAuthenticator;
import com.calnolio.http_server.portconfig.PortConfig;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Starts a server on localhost: a greeting at /hello behind Basic authentication (user "demo",
 * password "secret"), an echoing WebSocket at /echo and, given a folder, a file server over it.
 * Arguments: [port, default 8080] [folder to serve]. Runs until it is stopped.
 */
public final class HelloExample {
    public static void main(String[] args) throws Exception {
        // A first argument that is not a number makes parseInt throw before anything is started.
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final Password secret = Password.of("secret".toCharArray());
        final HttpServerBuilder builder = HttpServer.create()
            .addPort(PortConfig.usePort(port).bindToAddress(Address.LOCAL_HOST))
            .addServlet("/hello", new BasicAuthenticator("example", (user, password) -> user.equals("demo") && password.equals(secret)), new HttpServlet() {
                @Override
                public HttpResponse onGet(HttpRequest req) {
                    // The name comes from the request's URL properties, with world as the
                    // fallback, so a request whose properties hold name=Ada gets "Hello, Ada!"
                    // followed by a line break.
                    final String greeting = "Hello, " + req.urlProperties().getProperty("name", "world") + "!\n";
                    return HttpResponse.ok(tunnel -> tunnel.write(greeting.getBytes(StandardCharsets.UTF_8)));
                }
            })
            .addWebSocketFactory("/echo", Authenticator.grant(), Echo::new);
        if (args.length > 1) {
            builder.configureFileServer(DirectoryPath.of(Path.of(args[1])));
        }
        final HttpServer server = builder.start();
        // Index 0 is the only port configured here. The reported port is the one actually bound,
        // which DuplexConnectionTest relies on when it passes port 0.
        System.out.println("Listening on port " + server.getPortStates().get(0).port());
        server.join();
    }

    /** Sends every message back as it came. */
    private static final class Echo implements RWebSocket {
        @Override
        public void onConnect(WWebSocket socket) {
        }

        @Override
        public void onDisconnect(int statusCode, String reason) {
        }

        @Override
        public void onText(WWebSocket socket, String text) {
            try {
                socket.writeText(text);
            } catch (IOException e) {
                // A failed echo ends the connection with close code 1011 and the exception's
                // message as the reason, so the exception does not leave the callback.
                socket.close(1011, e.getMessage());
            }
        }

        @Override
        public void onBinary(WWebSocket socket, ByteBuffer binary) {
            try {
                socket.writeBinary(binary);
            } catch (IOException e) {
                socket.close(1011, e.getMessage());
            }
        }
    }
}
