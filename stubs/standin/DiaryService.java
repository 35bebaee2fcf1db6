/* Stand-in for the work diary (EM) service and the zero report service, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class DiaryService {

	private final OfficeServer server;

	DiaryService(OfficeServer server) {
		this.server = server;
	}
}
