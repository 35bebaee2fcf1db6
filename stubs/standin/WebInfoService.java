/* Stand-in for the OA news (web info) and favourite methods, part of the office servers' stand-in (OfficeServer). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers its methods and pages on the server; they work on the server's store.
 * <ul>
 * <li>"webInfoCategories": the news categories (CategoryGuid, CategoryName, ParentCategoryGuid "" at the top,
 * IsTongzhiGongGao, OrderNumber).</li>
 * <li>"webInfos": the news items (InfoGuid, CategoryGuid, Title, PostUserGuid, InfoDate, InfoProperty "normal", "link"
 * (LinkUrl, served as a page from Content when it names this server's path /webinfo/link/…) or "attach", Content,
 * AttachGuids of files in "files", ReadBy the users who opened it).</li>
 * <li>"webInfoFeedbacks": the feedback on news items (FeedBackGuid, InfoGuid, UserGuid, FeedBackContent, BackTime).</li>
 * <li>"favoriteCategories": a user's favourite folders (CateGoryGuid, CateGoryName, ParentCategoryGuid, CategoryDes,
 * OrderNumber, UserGuid).</li>
 * <li>"favorites": the favourites (FavGuid, UserGuid, CategoryGuid, FavName, FavUrl, FavType "1" a mail of "mails",
 * "2" a news item of "webInfos", RelationGuid the mail's or news item's guid, FavTime); one per user and
 * RelationGuid.</li>
 * </ul>
 */
final class WebInfoService {

	static final String CATEGORIES = "webInfoCategories";
	static final String INFOS = "webInfos";
	static final String FEEDBACKS = "webInfoFeedbacks";
	static final String FAV_CATEGORIES = "favoriteCategories";
	static final String FAVORITES = "favorites";

	private final OfficeServer server;

	WebInfoService(OfficeServer server) {
		this.server = server;
		server.jsonMethods.put("Favorite_GetCategoryList_V6", this::favCategories);
		server.jsonMethods.put("Favorite_AddCategory_V6", this::addFavCategory);
		server.jsonMethods.put("Favorite_EditCategory_V6", this::editFavCategory);
		server.jsonMethods.put("Favorite_DeleteCategory_V6", this::deleteFavCategory);
		server.jsonMethods.put("Favorite_Add_V6", this::addFav);
		server.jsonMethods.put("Favorite_GetList_V6", this::favList);
		server.jsonMethods.put("Favorite_Delete_V6", this::deleteFav);
		server.jsonMethods.put("Favorite_HasCollect_V6", this::hasCollect);
		server.jsonMethods.put("WebInfo_GetCateGoryTree_V6", this::categoryTree);
		server.jsonMethods.put("WebInfo_GetView_V6", this::infoList);
		server.jsonMethods.put("WebInfo_GetDetail_V6", this::infoDetail);
		server.jsonMethods.put("WebInfo_GetFeedBackView_V6", this::feedbackList);
		server.jsonMethods.put("WebInfo_AddFeedBack_V6", this::addFeedback);
		server.pages.put(Pattern.compile("[^/]*/webinfo/link/([^/]+)"), this::linkPage);
	}

	// ---- news

	/** All categories by OrderNumber: CateGoryList[{CateGoryInfo:{…}}]. */
	private JsonObject categoryTree(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		List<JsonObject> rows = server.select(CATEGORIES, c -> true, "");
		rows.sort(Comparator.comparingInt(WebInfoService::order));
		JsonArray list = new JsonArray();
		for (JsonObject c : rows) {
			JsonObject item = new JsonObject();
			item.add("CateGoryInfo", OfficeServer.copy(c, "CategoryGuid", "CategoryName", "ParentCategoryGuid", "IsTongzhiGongGao"));
			list.add(item);
		}
		JsonObject area = new JsonObject();
		area.add("CateGoryList", list);
		return OfficeServer.ok(area);
	}

	/** Whether the category is the other one or below it. */
	private boolean within(String category, String ancestor) {
		for (int depth = 0; !category.isEmpty() && depth < 100; depth++) {
			if (category.equals(ancestor)) {
				return true;
			}
			category = OfficeServer.str(server.find(CATEGORIES, "CategoryGuid", category), "ParentCategoryGuid");
		}
		return false;
	}

	/**
	 * A page of the items in CategoryGuid and below it (all when empty) whose title holds KeyWord, newest first:
	 * InfoList[{Info:{InfoGuid,Title,InfoDate,IsRead}}], IsRead "1" once the user opened it.
	 */
	private JsonObject infoList(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		String user = OfficeServer.str(paras, "UserGuid");
		String category = OfficeServer.str(paras, "CategoryGuid");
		String key = OfficeServer.str(paras, "KeyWord");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject i : server.select(INFOS, i -> (category.isEmpty() || within(OfficeServer.str(i, "CategoryGuid"), category))
				&& OfficeServer.str(i, "Title").contains(key), "InfoDate")) {
			JsonObject info = OfficeServer.copy(i, "InfoGuid", "Title", "InfoDate");
			info.addProperty("IsRead", OfficeServer.in(i, "ReadBy", user) ? "1" : "0");
			rows.add(info);
		}
		JsonObject area = new JsonObject();
		area.add("InfoList", OfficeServer.page(rows, paras, "Info"));
		return OfficeServer.ok(area);
	}

	/**
	 * The item InfoGuid, now read by the user: SigleInfoRecord{title,postUserName,infoDate,content,infoProperty,LinkUrl,
	 * AttachFiles[{SingleFile:{AttFileName,DownLoadUrl,isBigFile,AttachLength}}]} ("" without files).
	 */
	private JsonObject infoDetail(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		JsonObject i = server.find(INFOS, "InfoGuid", OfficeServer.str(paras, "InfoGuid"));
		if (i == null) {
			return OfficeServer.refuse("信息不存在");
		}
		if (!OfficeServer.in(i, "ReadBy", OfficeServer.str(paras, "UserGuid"))) {
			if (!i.has("ReadBy")) {
				i.add("ReadBy", new JsonArray());
			}
			i.getAsJsonArray("ReadBy").add(OfficeServer.str(paras, "UserGuid"));
		}
		JsonObject record = new JsonObject();
		record.addProperty("title", OfficeServer.str(i, "Title"));
		record.addProperty("postUserName",
				OfficeServer.str(server.find("users", "UserGuid", OfficeServer.str(i, "PostUserGuid")), "DisplayName"));
		record.addProperty("infoDate", OfficeServer.str(i, "InfoDate"));
		record.addProperty("content", OfficeServer.str(i, "Content"));
		record.addProperty("infoProperty", OfficeServer.str(i, "InfoProperty"));
		record.addProperty("LinkUrl", OfficeServer.str(i, "LinkUrl"));
		JsonArray files = new JsonArray();
		for (JsonElement guid : i.has("AttachGuids") ? i.getAsJsonArray("AttachGuids") : new JsonArray()) {
			JsonObject file = server.find(FileService.FILES, "AttachGuid", guid.getAsString());
			if (file != null) {
				JsonObject single = new JsonObject();
				single.addProperty("AttFileName", OfficeServer.str(file, "AttachName"));
				single.addProperty("DownLoadUrl", FileService.url(server, file));
				single.addProperty("isBigFile", "0");
				single.addProperty("AttachLength", String.valueOf(FileService.bytes(file).length));
				JsonObject item = new JsonObject();
				item.add("SingleFile", single);
				files.add(item);
			}
		}
		if (files.size() > 0) {
			record.add("AttachFiles", files);
		} else {
			record.addProperty("AttachFiles", "");
		}
		JsonObject area = new JsonObject();
		area.add("SigleInfoRecord", record);
		return OfficeServer.ok(area);
	}

	/** The item's feedback, oldest first: FeedBackList[{FeedBack:{FeedBackContent,UserGuid,DispName,BackTime}}]. */
	private JsonObject feedbackList(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		String info = OfficeServer.str(paras, "InfoGuid");
		if (server.find(INFOS, "InfoGuid", info) == null) {
			return OfficeServer.refuse("信息不存在");
		}
		List<JsonObject> rows = server.select(FEEDBACKS, f -> OfficeServer.str(f, "InfoGuid").equals(info), "BackTime");
		java.util.Collections.reverse(rows);
		JsonArray list = new JsonArray();
		for (JsonObject f : rows) {
			JsonObject back = OfficeServer.copy(f, "FeedBackContent", "UserGuid", "BackTime");
			back.addProperty("DispName",
					OfficeServer.str(server.find("users", "UserGuid", OfficeServer.str(f, "UserGuid")), "DisplayName"));
			JsonObject item = new JsonObject();
			item.add("FeedBack", back);
			list.add(item);
		}
		JsonObject area = new JsonObject();
		area.add("FeedBackList", list);
		return OfficeServer.ok(area);
	}

	/** Keeps the user's feedback FeedBackContent on InfoGuid. */
	private JsonObject addFeedback(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		if (server.find(INFOS, "InfoGuid", OfficeServer.str(paras, "InfoGuid")) == null) {
			return OfficeServer.refuse("信息不存在");
		}
		if (OfficeServer.str(paras, "FeedBackContent").trim().isEmpty()) {
			return OfficeServer.refuse("反馈信息不能为空");
		}
		JsonObject f = new JsonObject();
		f.addProperty("FeedBackGuid", UUID.randomUUID().toString());
		f.addProperty("InfoGuid", OfficeServer.str(paras, "InfoGuid"));
		f.addProperty("UserGuid", OfficeServer.str(paras, "UserGuid"));
		f.addProperty("FeedBackContent", OfficeServer.str(paras, "FeedBackContent"));
		f.addProperty("BackTime", OfficeServer.now());
		server.list(FEEDBACKS).add(f);
		return OfficeServer.ok(new JsonObject());
	}

	/** The page a link item points at (LinkUrl ending in /webinfo/link/&lt;InfoGuid&gt;): its title and Content. */
	private OfficeServer.Reply linkPage(Matcher path, Map<String, String> query) {
		JsonObject i = server.find(INFOS, "InfoGuid", path.group(1));
		if (i == null || !"link".equals(OfficeServer.str(i, "InfoProperty"))) {
			return new OfficeServer.Reply(404, OfficeServer.HTML, "<html><body>页面不存在</body></html>");
		}
		return new OfficeServer.Reply(200, OfficeServer.HTML, "<html><head><meta charset=\"utf-8\"><title>"
				+ OfficeServer.esc(OfficeServer.str(i, "Title")) + "</title></head><body><h3>"
				+ OfficeServer.esc(OfficeServer.str(i, "Title")) + "</h3>" + OfficeServer.str(i, "Content") + "</body></html>");
	}

	// ---- favourites

	private boolean noUser(JsonObject paras) {
		return server.find("users", "UserGuid", OfficeServer.str(paras, "UserGuid")) == null;
	}

	/** The user's folder of that guid, or null. */
	private JsonObject folder(String user, String guid) {
		for (JsonElement e : server.list(FAV_CATEGORIES)) {
			JsonObject c = e.getAsJsonObject();
			if (OfficeServer.str(c, "UserGuid").equals(user) && OfficeServer.str(c, "CateGoryGuid").equals(guid)) {
				return c;
			}
		}
		return null;
	}

	/** The user's favourite of that relation, or null. */
	private JsonObject favourite(String user, String relation) {
		for (JsonElement e : server.list(FAVORITES)) {
			JsonObject f = e.getAsJsonObject();
			if (OfficeServer.str(f, "UserGuid").equals(user) && OfficeServer.str(f, "RelationGuid").equals(relation)) {
				return f;
			}
		}
		return null;
	}

	private static int order(JsonObject o) {
		try {
			return Integer.parseInt(OfficeServer.str(o, "OrderNumber"));
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/** The user's folders by OrderNumber: CategoryList[{CategoryInfo:{…}}]. */
	private JsonObject favCategories(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		String user = OfficeServer.str(paras, "UserGuid");
		List<JsonObject> rows = server.select(FAV_CATEGORIES, c -> OfficeServer.str(c, "UserGuid").equals(user), "");
		rows.sort(Comparator.comparingInt(WebInfoService::order));
		JsonArray list = new JsonArray();
		for (JsonObject c : rows) {
			JsonObject item = new JsonObject();
			item.add("CategoryInfo", OfficeServer.copy(c, "CateGoryGuid", "CateGoryName", "ParentCategoryGuid", "CategoryDes"));
			list.add(item);
		}
		JsonObject area = new JsonObject();
		area.add("CategoryList", list);
		return OfficeServer.ok(area);
	}

	/** A new folder of the user (a name is needed); without OrderNumber it goes last. */
	private JsonObject addFavCategory(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		if (OfficeServer.str(paras, "CategoryName").trim().isEmpty()) {
			return OfficeServer.refuse("收藏夹名称不能为空");
		}
		JsonObject c = new JsonObject();
		c.addProperty("CateGoryGuid", UUID.randomUUID().toString());
		c.addProperty("UserGuid", OfficeServer.str(paras, "UserGuid"));
		int last = 0;
		for (JsonElement e : server.list(FAV_CATEGORIES)) {
			if (OfficeServer.str(e.getAsJsonObject(), "UserGuid").equals(OfficeServer.str(paras, "UserGuid"))) {
				last = Math.max(last, order(e.getAsJsonObject()) == Integer.MAX_VALUE ? 0 : order(e.getAsJsonObject()));
			}
		}
		setFolder(c, paras, String.valueOf(last + 1));
		server.list(FAV_CATEGORIES).add(c);
		JsonObject area = new JsonObject();
		area.addProperty("CategoryGuid", OfficeServer.str(c, "CateGoryGuid"));
		return OfficeServer.ok(area);
	}

	private static void setFolder(JsonObject c, JsonObject paras, String defaultOrder) {
		c.addProperty("CateGoryName", OfficeServer.str(paras, "CategoryName").trim());
		c.addProperty("CategoryDes", OfficeServer.str(paras, "txtCatDes"));
		c.addProperty("ParentCategoryGuid", OfficeServer.str(paras, "ParentCategoryGuid"));
		String order = OfficeServer.str(paras, "OrderNumber");
		c.addProperty("OrderNumber", order.isEmpty() ? defaultOrder : order);
	}

	/** Renames and re-describes the user's folder CategoryGuid. */
	private JsonObject editFavCategory(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		JsonObject c = folder(OfficeServer.str(paras, "UserGuid"), OfficeServer.str(paras, "CategoryGuid"));
		if (c == null) {
			return OfficeServer.refuse("收藏夹不存在");
		}
		if (OfficeServer.str(paras, "CategoryName").trim().isEmpty()) {
			return OfficeServer.refuse("收藏夹名称不能为空");
		}
		setFolder(c, paras, OfficeServer.str(c, "OrderNumber"));
		return OfficeServer.ok(new JsonObject());
	}

	/** Deletes the user's folder CategoryGuid with the favourites in it. */
	private JsonObject deleteFavCategory(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		String user = OfficeServer.str(paras, "UserGuid");
		JsonObject c = folder(user, OfficeServer.str(paras, "CategoryGuid"));
		if (c == null) {
			return OfficeServer.refuse("收藏夹不存在");
		}
		server.list(FAV_CATEGORIES).remove(c);
		server.list(FAVORITES).asList().removeIf(e -> OfficeServer.str(e.getAsJsonObject(), "UserGuid").equals(user)
				&& OfficeServer.str(e.getAsJsonObject(), "CategoryGuid").equals(OfficeServer.str(c, "CateGoryGuid")));
		return OfficeServer.ok(new JsonObject());
	}

	/** Puts the mail (FavType "1") or news item ("2") RelationGuid into the user's folder CategoryGuid. */
	private JsonObject addFav(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		String user = OfficeServer.str(paras, "UserGuid");
		String relation = OfficeServer.str(paras, "RelationGuid");
		String type = OfficeServer.str(paras, "FavType");
		if (folder(user, OfficeServer.str(paras, "CategoryGuid")) == null) {
			return OfficeServer.refuse("收藏夹不存在");
		}
		if (!("1".equals(type) && server.find("mails", "MailGuid", relation) != null
				|| "2".equals(type) && server.find("webInfos", "InfoGuid", relation) != null)) {
			return OfficeServer.refuse("收藏的内容不存在");
		}
		if (favourite(user, relation) != null) {
			return OfficeServer.refuse("已收藏");
		}
		JsonObject f = new JsonObject();
		f.addProperty("FavGuid", UUID.randomUUID().toString());
		f.addProperty("UserGuid", user);
		f.addProperty("CategoryGuid", OfficeServer.str(paras, "CategoryGuid"));
		f.addProperty("FavName", OfficeServer.str(paras, "FavName"));
		f.addProperty("FavUrl", OfficeServer.str(paras, "FavUrl"));
		f.addProperty("FavType", type);
		f.addProperty("RelationGuid", relation);
		f.addProperty("FavTime", OfficeServer.now());
		server.list(FAVORITES).add(f);
		return OfficeServer.ok(new JsonObject());
	}

	/** A page of the user's favourites in CategoryGuid (all when empty) whose name holds txtTitle, newest first. */
	private JsonObject favList(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		String user = OfficeServer.str(paras, "UserGuid");
		String category = OfficeServer.str(paras, "CategoryGuid");
		String key = OfficeServer.str(paras, "txtTitle");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : server.select(FAVORITES, f -> OfficeServer.str(f, "UserGuid").equals(user)
				&& (category.isEmpty() || OfficeServer.str(f, "CategoryGuid").equals(category))
				&& OfficeServer.str(f, "FavName").contains(key), "FavTime")) {
			rows.add(OfficeServer.copy(f, "FavGuid", "FavName", "FavType", "RelationGuid", "FavUrl", "CategoryGuid", "FavTime"));
		}
		JsonObject area = new JsonObject();
		area.add("FavoriteList", OfficeServer.page(rows, paras, "FavoriteInfo"));
		return OfficeServer.ok(area);
	}

	/** Removes the user's favourite of RelationGuid. */
	private JsonObject deleteFav(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		JsonObject f = favourite(OfficeServer.str(paras, "UserGuid"), OfficeServer.str(paras, "RelationGuid"));
		if (f == null) {
			return OfficeServer.refuse("未收藏");
		}
		server.list(FAVORITES).remove(f);
		return OfficeServer.ok(new JsonObject());
	}

	/** HasCollect "1" when the user has RelationGuid among the favourites, else "0". */
	private JsonObject hasCollect(JsonObject paras) {
		if (noUser(paras)) {
			return OfficeServer.refuse("用户不存在");
		}
		JsonObject area = new JsonObject();
		area.addProperty("HasCollect",
				favourite(OfficeServer.str(paras, "UserGuid"), OfficeServer.str(paras, "RelationGuid")) == null ? "0" : "1");
		return OfficeServer.ok(area);
	}
}
