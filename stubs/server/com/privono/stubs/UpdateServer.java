package com.privono.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the update server at http://updates.example: serves the files under a folder by
 * the request's path (404 for anything else) on a loopback port, and points the JVM's HTTP proxy
 * at itself, so the app's own URL reaches it unchanged.
 */
public class UpdateServer
        {
        public static HttpServer start(final File root) throws IOException
            {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange ->
                {
                File file = new File(root, exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody())
                    {
                    out.write(body);
                    }
                });
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            return server;
            }

        /** The files that the build gives as this stand-in's own. */
        public static HttpServer start() throws IOException
            {
            return start(new File(System.getProperty("update.root")));
            }
        }
