/* Stand-in for the OA schedule and net disk methods, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class ScheduleDiskService {

	private final OfficeServer server;

	ScheduleDiskService(OfficeServer server) {
		this.server = server;
	}
}
