/* Stand-in for the OA mail methods, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class MailService {

	private final OfficeServer server;

	MailService(OfficeServer server) {
		this.server = server;
	}
}
