/* Stand-in for the OA news (web info) and favourite methods, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class WebInfoService {

	private final OfficeServer server;

	WebInfoService(OfficeServer server) {
		this.server = server;
	}
}
