/* Stand-in for the OA personal methods, the update file and feedback, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Registers its methods and pages on the server; they work on the server's store.
 * <ul>
 * <li>Personal_GetDetail_V6: the user's phones, e-mail and PhotoUrl.</li>
 * <li>PersonalMobile_Edit_V6, PersonalTelephoneOffice_Edit_V6, PersonalTelephoneHome_Edit_V6,
 * PersonalEmail_Edit_V6: change that field of the user.</li>
 * <li>PersonalPasswod_Edit_V6: LoginID and OldPwd (the hash the app sends) must match; NewPwd becomes the password.</li>
 * <li>PersonalPhoto_Edit_V6: the picture (base64 picContent, picContentType) is kept in the user's record as
 * Photo and PhotoType; ReadPhoto_V6 serves it from then on.</li>
 * <li>GET /mobileconfig/updateclient/&lt;AppGuid&gt;/android_phone.apk: the update package the update file names,
 * a zip made from the app's name, Version and UpdateInfo.</li>
 * </ul>
 * The platform's feedback call (uploadFeedback) is OfficeServer's.
 */
final class SettingsService {

	/** The fields of the user that Personal_GetDetail_V6 gives. */
	static final String[] DETAIL_FIELDS = { "Mobile", "Email", "TelephoneHome", "TelephoneOffice", "PhotoUrl" };

	private final OfficeServer server;

	SettingsService(OfficeServer server) {
		this.server = server;
		server.jsonMethods.put("Personal_GetDetail_V6", this::detail);
		server.jsonMethods.put("PersonalMobile_Edit_V6", p -> edit(p, "Mobile"));
		server.jsonMethods.put("PersonalTelephoneOffice_Edit_V6", p -> edit(p, "TelephoneOffice"));
		server.jsonMethods.put("PersonalTelephoneHome_Edit_V6", p -> edit(p, "TelephoneHome"));
		server.jsonMethods.put("PersonalEmail_Edit_V6", p -> edit(p, "Email"));
		server.jsonMethods.put("PersonalPasswod_Edit_V6", this::password);
		server.jsonMethods.put("PersonalPhoto_Edit_V6", this::photo);
		server.pages.put(Pattern.compile("/mobileconfig/updateclient/([^/]+)/android_phone\\.apk"), this::apk);
	}

	private JsonObject user(JsonObject paras) {
		return server.find("users", "UserGuid", OfficeServer.str(paras, "UserGuid"));
	}

	private JsonObject detail(JsonObject paras) {
		JsonObject user = user(paras);
		if (user == null) {
			return OfficeServer.refuse("用户不存在");
		}
		return OfficeServer.ok(OfficeServer.copy(user, DETAIL_FIELDS));
	}

	private JsonObject edit(JsonObject paras, String field) {
		JsonObject user = user(paras);
		if (user == null) {
			return OfficeServer.refuse("用户不存在");
		}
		if (field.equals("Mobile") && OfficeServer.str(paras, field).isEmpty()) {
			return OfficeServer.refuse("手机号码不能为空");
		}
		user.addProperty(field, OfficeServer.str(paras, field));
		return OfficeServer.ok(new JsonObject());
	}

	private JsonObject password(JsonObject paras) {
		JsonObject user = user(paras);
		if (user == null || !OfficeServer.str(user, "LoginID").equals(OfficeServer.str(paras, "LoginID"))) {
			return OfficeServer.refuse("用户不存在");
		}
		if (!OfficeServer.str(user, "Password").equals(OfficeServer.str(paras, "OldPwd"))) {
			return OfficeServer.refuse("旧密码错误");
		}
		user.addProperty("Password", OfficeServer.str(paras, "NewPwd"));
		return OfficeServer.ok(new JsonObject());
	}

	private JsonObject photo(JsonObject paras) {
		JsonObject user = user(paras);
		if (user == null) {
			return OfficeServer.refuse("用户不存在");
		}
		byte[] picture;
		try {
			// the app's base64 is broken into lines
			picture = Base64.getMimeDecoder().decode(OfficeServer.str(paras, "picContent"));
			if (ImageIO.read(new ByteArrayInputStream(picture)) == null) {
				return OfficeServer.refuse("图片格式不正确");
			}
		} catch (IllegalArgumentException | IOException e) {
			return OfficeServer.refuse("图片格式不正确");
		}
		user.addProperty("Photo", Base64.getEncoder().encodeToString(picture));
		user.addProperty("PhotoType", OfficeServer.str(paras, "picContentType"));
		user.addProperty("PhotoUrl", server.baseUrl() + OfficeServer.OA_PATH + "ReadPhoto_V6?UserGuid="
				+ OfficeServer.str(user, "UserGuid"));
		return OfficeServer.ok(new JsonObject());
	}

	/** The user's stored photo and its MIME type, or null when none was uploaded. */
	static OfficeServer.Reply storedPhoto(JsonObject user) {
		if (OfficeServer.str(user, "Photo").isEmpty()) {
			return null;
		}
		String type = OfficeServer.str(user, "PhotoType").replace(".", "").toLowerCase();
		return new OfficeServer.Reply(200, "image/" + (type.equals("jpg") ? "jpeg" : type),
				Base64.getDecoder().decode(OfficeServer.str(user, "Photo")));
	}

	/** The update package of a registered app: a zip holding a text with its name, version and update info. */
	private OfficeServer.Reply apk(Matcher path, Map<String, String> query) throws IOException {
		JsonObject app = server.find("apps", "AppGuid", path.group(1));
		if (app == null) {
			return new OfficeServer.Reply(404, OfficeServer.TEXT, "no such app: " + path.group(1));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("assets/update.txt"));
			zip.write((OfficeServer.str(app, "AppName") + " V" + OfficeServer.str(app, "Version") + "\n"
					+ OfficeServer.str(app, "UpdateInfo") + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return new OfficeServer.Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
	}
}
