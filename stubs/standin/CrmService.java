/* Stand-in for the CRM web service, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class CrmService {

	private final OfficeServer server;

	CrmService(OfficeServer server) {
		this.server = server;
	}
}
