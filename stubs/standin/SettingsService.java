/* Stand-in for the OA personal methods, the update file and feedback, part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class SettingsService {

	private final OfficeServer server;

	SettingsService(OfficeServer server) {
		this.server = server;
	}
}
