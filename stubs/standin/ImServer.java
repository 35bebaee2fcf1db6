/* Stand-in for the instant messaging server: OpenApi, server time, file server and the message relay on the MQTT broker, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class ImServer {

	private final OfficeServer server;

	ImServer(OfficeServer server) {
		this.server = server;
	}
}
