package com.quaralia.mobileoa.actys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.model.MOAFlowInfoModel;

/**
 * 办理步骤时间轴
 */
public class MOATodoStepActivity extends MOABaseActivity {
	/**
	 * Page template with a single %s inside the list element, where setStepView puts the generated
	 * list items.
	 */
	String htmlpage = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
			+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
			+ "    <head>"
			+ "        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
			+ "        <title>时间轴 </title>"
			+ "        <script src=\"file:///android_asset/js/modernizr.custom.js\"></script>"
			+ "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/default.css\" />"
			+ "        <!--必要样式-->"
			+ "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/component.css\" />"
			+ "    </head>"
			+ "    <body>"
			+ "        <div class=\"container\">"
			+ "             <div class=\"main\">"
			+ "                 <ul id=\"ul\" class=\"cbp_tmtimeline\"> "
			+ "%s"
			+ "                </ul>"
			+ "             </div>"
			+ "         </div>" + "     </body> " + "</html>";
	/**
	 * One timeline entry with five %s slots: the datetime attribute, the date, the time, an h2
	 * heading that receives the opinion, and a paragraph that receives the user and activity text.
	 */
	String StepItem = "<li style=\"margin-bottom:5em;\">"
			+ "<time class=\"cbp_tmtime\" datetime=\"%s\"><span>%s</span><span>%s</span></time>"
			+ "<div class=\"cbp_tmicon cbp_tmicon-screen\"></div>"
			+ "<div class=\"cbp_tmlabel\">" + "<h2>%s</h2>"
			+ "<p style=\"font-size: 2.5em;margin-bottom: -0.2em;margin-top: -0.8em;\">%s</p>"
			+ "</div></li>";
	@InjectView(R.id.webStep)
	WebView webStep;
	int StepSize;
	MOATodoAction moaTodoAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moaTodoAction = new MOATodoAction(this);
		setLayout(R.layout.moa_todo_step);
		getNbBar().setNBTitle("步骤");
		setWebView();
		setStepView();
		webStep.loadDataWithBaseURL(null, htmlpage, "text/html", "utf-8", null);

	}

	public void setStepView() {
		if (MOATodoAction.Detail_flowinfoList != null) {
			String html = "";
			int size = MOATodoAction.Detail_flowinfoList.size();
			// Walks the list from last to first, so entries are written in reverse of their stored
			// order; with three steps, index 2 comes first and index 0 last.
			for (int i = size - 1; i >= 0; i--) {
				MOAFlowInfoModel flowMod = MOATodoAction.Detail_flowinfoList
						.get(i);

				String datetime = flowMod.HandleDateTime;
				String date = DateUtil.getDateStr(flowMod.HandleDateTime);
				String time = DateUtil.getTimeByDateTimeStr(flowMod.HandleDateTime);
				String opinon = flowMod.Opinion;
				// Produces text such as name[activity], with the handler's name followed by the
				// step's activity in brackets.
				String User = flowMod.HandleUserName + "["
						+ flowMod.ActivityName + "]";
				// Every value is escaped before it is inserted, so any markup characters in an
				// opinion or name show up as plain text.
				html = html
						+ String.format(StepItem, htmlText(datetime),
								htmlText(date), htmlText(time),
								htmlText(opinon), htmlText(User));

			}

			// Replaces the template's one placeholder with the concatenated items, so htmlpage now
			// holds the finished page.
			htmlpage = String.format(htmlpage, html);
			// Runs after escaping, so line breaks in the data turn into real br tags instead of
			// escaped text; the template itself has no newline characters.
			htmlpage = htmlpage.replace("\n", "<br>");
		}
	}

	/**
	 * A null value is passed through unchanged, and String.format then renders it as the text
	 * null.
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	// 设置webview的足迹时使用
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebView() {
		WebSettings settings = webStep.getSettings();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Picks the default zoom from the screen density: 120 gives CLOSE, 160 gives MEDIUM and
		// 240 gives FAR; any other density keeps the WebView's own default.
		if (mDensity == 120) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == 160) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 240) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		// The page template loads a script from the assets, and that script needs JavaScript
		// enabled.
		settings.setJavaScriptEnabled(true);
		settings.setDisplayZoomControls(false);
		// Together with overview mode on the next line, this scales the page to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);// 让Webview自适应

		webStep.setWebViewClient(new WebViewClient() {
			// Links open inside this same WebView and are not handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});

	}

}
