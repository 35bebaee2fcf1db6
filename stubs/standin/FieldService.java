/* Stand-in for attendance, trip plans, car query and leave messages, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class FieldService {

	private final OfficeServer server;

	FieldService(OfficeServer server) {
		this.server = server;
	}
}
