/* Stand-in for the OA todo (workflow) methods, the bus application service and the signing licence address, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class TodoService {

	private final OfficeServer server;

	TodoService(OfficeServer server) {
		this.server = server;
	}
}
