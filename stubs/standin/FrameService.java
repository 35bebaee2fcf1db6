/* Stand-in for the frame demos' servers (FrmAction's OA service, the showcase's pictures, the test gateway), part of the office servers' stand-in (OfficeServer). */
package standin;

/** Registers its methods and pages on the server; they work on the server's store. */
final class FrameService {

	private final OfficeServer server;

	FrameService(OfficeServer server) {
		this.server = server;
	}
}
