/* Stand-in for the frame demos' servers (FrmAction's OA service and the showcase's picture host), part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The frame login demo's SOAP UserLogin (ParasXml with LoginID and the password hash, checked against the
 * store's users) at FrmAction's fixed address, and the pictures of the showcase's fixed image host; both reached
 * through the proxy setting.
 */
final class FrameService {

	static final String OA_SERVICE = "oa.example/OAWebservice8V2/OAWebService.asmx";

	private final OfficeServer server;

	FrameService(OfficeServer server) {
		this.server = server;
		server.soapServices.computeIfAbsent(OA_SERVICE, k -> new OfficeServer.SoapService(OfficeServer.TEMPURI)).methods
				.put("UserLogin", this::userLogin);
		server.pages.put(Pattern.compile("img4\\.duitang\\.com/uploads/.+\\.jpe?g"), this::picture);
	}

	/** &lt;ReturnInfo&gt;&lt;Status/&gt;&lt;/ReturnInfo&gt;&lt;UserArea&gt;&lt;UserLogin&gt;True|False&lt;/UserLogin&gt;&lt;Description/&gt;&lt;/UserArea&gt;. */
	private String userLogin(Map<String, String> args) {
		JsonObject user = server.find("users", "LoginID", OfficeServer.paras(args, "LoginID"));
		boolean ok = user != null && OfficeServer.str(user, "Password").equals(OfficeServer.paras(args, "Password"));
		return "<ReturnInfo><Status>True</Status><Description></Description></ReturnInfo><UserArea>"
				+ OfficeServer.element("UserLogin", ok ? "True" : "False")
				+ OfficeServer.element("Description", ok ? "" : "用户名或密码错误") + "</UserArea>";
	}

	/** A JPEG of a solid square, coloured by its path. */
	private OfficeServer.Reply picture(Matcher path, Map<String, String> query) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(ImageIO.read(new ByteArrayInputStream(OfficeServer.png(path.group(), 224))), "jpg", out);
		return new OfficeServer.Reply(200, "image/jpeg", out.toByteArray());
	}
}
