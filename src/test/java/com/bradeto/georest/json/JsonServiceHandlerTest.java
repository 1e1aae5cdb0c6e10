/*
 * Starts a loopback HTTP server on a port the system picks, whose handler puts the request's query
 * string into a JSON body. The test checks that callWebService returns that body unchanged, with
 * origin and destination encoded in the order they were added. It also checks that the call
 * returns null, not an exception, once the server has stopped and the connection is refused.
 */
package com.bradeto.georest.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class JsonServiceHandlerTest {

	@Test
	public void getsTheBodyOfTheDirectionsQueryAndNullWhenRefused() throws Exception {
		// A directions service on loopback that answers with the query it received.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/maps/api/directions/json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// getQuery returns the decoded query, so the expected text holds whether or not
				// the client percent-encodes the commas.
				byte[] body = ("{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/json";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("origin", "18.52" + "," + "73.85"));
		params.add(new BasicNameValuePair("destination", "18.6" + "," + "73.9"));
		try {
			assertEquals("{\"query\":\"origin=18.52,73.85&destination=18.6,73.9\"}",
					new JsonServiceHandler().callWebService(url, params, 0));
		} finally {
			// Stopping in finally frees the port even when the first assertion fails; the null
			// check afterwards needs the server gone.
			server.stop(0);
		}
		assertNull(new JsonServiceHandler().callWebService(url, params, 0));
	}
}
