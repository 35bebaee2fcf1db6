/*
 * Displays a document page on a SurfaceView and turns touches into scrolling, pinch zoom, pen and
 * eraser strokes, seal placement and moving, resizing or editing of page nodes, through one
 * DallaVexUtil core that holds the document and renders into a bitmap. Setters and the touch
 * handler change shared state such as CurrAction, the framed node and the zoom limits, then ask
 * the inner DJThread to redraw. That thread sleeps until forceRedraw, changePage or gotoPage wakes
 * it, works out which patch of the scaled page is visible, has the core draw it and posts it to
 * the surface. Positions passed to the core use page units from 0 to 50000 along each page edge.
 */
package com.caltemex.showpdf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import dallaVex.Base64;
import dallaVex.DallaVexUtil;

public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Render thread; every constructor creates it and surfaceChanged starts it once, so an open or
	 * insert made in a constructor only records a GOTOPAGE request that the thread serves later.
	 */
	public DJThread thread = null;
	private boolean threadStarted = false;
	/**
	 * Set when a touch lands in one of popAreas; while it is true, onTouchEvent consumes every
	 * touch until the caller clears it.
	 */
	public boolean ispopWrite = false;
	/**
	 * Request code shared with DJThread (SLEEP, REDRAW, GOTOPAGE, DIE, REDRAWDRAFT); the thread's
	 * synchronized request methods write it and its run loop reads it.
	 */
	private int action;
	private byte[] docData = null;

	private String S_ID = "";
	/**
	 * Delay in milliseconds after a finger lift before the handler receives a message whose what
	 * is viewNo; a new touch down within the delay cancels that message.
	 */
	public int up_time_togethand = 500;
	private Timer t_hand;
	/**
	 * dragTimer debounces drag and pinch updates: each move cancels the pending task, so only a
	 * 100 ms pause lets the final, non-postponed position or scale be applied.
	 */
	private boolean dragTimerActive = false;
	private Timer dragTimer;
	/**
	 * True while t_hand holds a pending task, so the next down or up knows to cancel it.
	 */
	private boolean b_t_hand = false;

	private int mLastMotionX, mLastMotionY;
	/**
	 * Pixels a finger may move on either axis in text mode before a pending long press is
	 * cancelled.
	 */
	private static final int TOUCH_SLOP = 20;
	private boolean isMoved;
	private boolean isScreenChange;

	/**
	 * Each element is cast to int[] and needs at least five values in page units; its page entry
	 * is compared with the zero-based current page.
	 */
	private List popAreas;

	private int localAction, fingerNum = 0;
	private int FileType = 0;
	private final int GOTOPAGE = 3;
	private boolean isUseFingerWrite = true;
	public int pageMode = 1;
	private boolean isCreated = false;
	private String sealPath, pfxPath;
	private String pfxPwd;
	/**
	 * CurrAction selects touch handling: 0 idle, 1 page drag, 2 pinch, 3 eraser strokes, 4 pen
	 * strokes, 5 seal on lift, 6 and 7 text selection and entry, 8 selected node, 9 node resize,
	 * 11 framed-node editing. CurrOldAction keeps pen or eraser across a pinch or node edit so the
	 * lift can restore it.
	 */
	private int sealMode, CurrAction = 0, CurrOldAction = 0;
	/**
	 * Bounds applied by setPageScaleTo; scalePageToScreen resets minZoom to the fitted scale, so a
	 * pinch cannot shrink the page below its fitted size.
	 */
	private float minZoom = 0, maxZoom = 3;

	private boolean isScreeanChange = false;

	private String nodeInfos;
	public String currNodeName = "";
	private String currUserName = "";

	private int fingerType;

	/**
	 * Set on a touch down that hits a node's body (drag) or the band around its right edge
	 * (resize); they route the following moves to dragNode or zoomNode.
	 */
	private boolean candragNode = false, canZoomNode = false;

	/**
	 * Index into popAreas of the last area touched, or -1 before any.
	 */
	public int currPopArea = -1;

	private Handler myhandler = null;

	private int currNodeType;

	/**
	 * Screen rectangle for text entry: a down sets its top-left, the lift its bottom-right, and an
	 * editable text node replaces it with the node's own screen box.
	 */
	private Rect luruText = new Rect();

	public boolean canEditText = false;
	public boolean canInsertText = true;

	private boolean isDragTurnPage = false;
	/**
	 * 0 turns pages by vertical drag, 1 by horizontal drag; read only while isDragTurnPage is set.
	 */
	public int DragTurnPageType = 0;

	private int viewNo;

	/**
	 * allowGesture is restored from oldallowGesture on every down and up; a stylus down clears it,
	 * so fingers are ignored for the rest of that gesture.
	 */
	private boolean allowGesture = true;
	public boolean allzoom = true;
	private boolean oldallowGesture = allowGesture;

	/**
	 * When true, scalePageToScreen keeps a pageScale already set (anything but -1) instead of
	 * refitting on each page change.
	 */
	public boolean isSaveZoom = false;

	private Rect tempxukuang = null;
	public int xukuangColor = Color.BLUE;

	private boolean isLongPress = false;
	private boolean isChaoxie = false;
	private String chaoxieContent = "";

	/**
	 * Half-size in pixels of the drawn resize handle and of the touch band around a node's right
	 * edge.
	 */
	private int nodeSizeChange = 30;
	/**
	 * Name of the node drawn with a frame; xukuangDraw picks the frame style in freshScreen: 0
	 * none, 1 outline only, 2 outline with resize handle.
	 */
	private String xukuangnode;

	private Runnable mLongPressRunnable;

	/**
	 * Minimum width and height and maximum height; insertNote turns them into page units by
	 * multiplying by 50000 and dividing by 793 or 1123, and zoomNode uses defalutNodeW as a
	 * minimum width for type 10 nodes.
	 */
	private int defalutNodeW = 200, defalutNodeH = 100, defalutNodeHMax = 280;

	/**
	 * Names of nodes owned by sys_admin that the current user may still edit in text mode.
	 */
	private List editNodes = new ArrayList();
	private EditText editTextNote;
	private int xukuangDraw = 0;
	private DallaVexUtil core;
	private SurfaceHolder holder;
	private Context context;
	private String filePath;
	private int emptyPageWidth;
	private int emptyPageHeight;
	private int index;

	/**
	 * Opens the file before the surface exists; the open only records a GOTOPAGE request, which
	 * the render thread serves once surfaceChanged starts it.
	 */
	public DJContentView(Context context, String filePath) {
		super(context);

		this.filePath = filePath;
		FileType = 1;
		core = new DallaVexUtil();
		holder = getHolder();
		holder.addCallback(this);
		this.thread = new DJThread(holder, core);

		this.context = context;

		setFocusable(true);

		this.openFile(filePath);
		this.filePath = "";

		// Runs after the long-press timeout unless a move beyond TOUCH_SLOP or a lift removes it
		// first; it frames the current node with a resize handle and queues a redraw.
		mLongPressRunnable = new Runnable() {

			@Override
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();

			}
		};
	}

	public DJContentView(Context context) {
		super(context);

		core = new DallaVexUtil();
		holder = getHolder();
		holder.addCallback(this);
		this.thread = new DJThread(holder, core);

		this.context = context;

		setFocusable(true);

		mLongPressRunnable = new Runnable() {

			@Override
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();

			}
		};

	}

	/**
	 * Starts a new document holding one inserted page; InsertEmptyPage also switches CurrAction to
	 * pen mode 4.
	 */
	public DJContentView(Context context, boolean isAndroid, int FileWidth,
			int FileHeight, int FileNumber) {

		super(context);
		core = new DallaVexUtil();
		holder = getHolder();
		holder.addCallback(this);
		FileType = 3;
		this.thread = new DJThread(holder, core);

		this.context = context;
		this.emptyPageWidth = FileWidth;
		this.emptyPageHeight = FileHeight;
		this.index = FileNumber;
		setFocusable(true);
		InsertEmptyPage(emptyPageWidth, emptyPageHeight, index, false);

		mLongPressRunnable = new Runnable() {

			@Override
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();

			}
		};

	}

	/**
	 * Like the blank-page constructor, but stores bm as the background that freshScreen and
	 * undoAll scale to the patch width and paint before the core draws, when isSetbackGround is
	 * true.
	 */
	public DJContentView(Context context, boolean isAndroid, int FileWidth,
			int FileHeight, int FileNumber, boolean isSetbackGround, Bitmap bm) {

		super(context);
		core = new DallaVexUtil();
		holder = getHolder();
		holder.addCallback(this);
		FileType = 3;
		this.thread = new DJThread(holder, core);

		this.context = context;

		this.emptyPageWidth = FileWidth;
		this.emptyPageHeight = FileHeight;
		this.index = FileNumber;
		setFocusable(true);
		thread.background = bm;
		InsertEmptyPage(emptyPageWidth, emptyPageHeight, index,
				isSetbackGround);

	}

	/**
	 * Opens the document from bytes and then drops the view's reference to the array.
	 */
	public DJContentView(Context context, byte[] data) {

		super(context);
		this.docData = data;

		FileType = 2;
		core = new DallaVexUtil();
		holder = getHolder();
		holder.addCallback(this);

		this.thread = new DJThread(holder, core);

		this.context = context;

		setFocusable(true);

		this.openFile(docData);

		this.docData = null;
		mLongPressRunnable = new Runnable() {

			@Override
			public void run() {
				isLongPress = true;
				xukuangDraw = 2;
				xukuangnode = currNodeName;
				freshPDF();

			}
		};
	}

	private int getObjId() {
		return this.core.objID;
	}

	/**
	 * numPages is refreshed after the merge because changePage and gotoPage clamp the requested
	 * page against it.
	 */
	public int mergeFile(String fileName, int index) {
		int ret = core.mergeFile(getObjId(), fileName, index);
		core.numPages = core.getPageCount(getObjId());
		return ret;
	}

	public int setUserInfoEx(String name, int type, int red, String ID) {
		return core.setUserInfoEx(this.getObjId(), name, type, red, ID);
	}

	public void setChaoxie(boolean bl) {
		this.isChaoxie = bl;
	}

	public void setChaoxieContent(String content) {
		this.chaoxieContent = content;
	}

	public int getNoteNum(int type) {
		return core.getNoteNum(getObjId(), -1, type);
	}

	public Rect getLuruText() {
		return luruText;
	}

	/**
	 * Sets both the live flag and the value it is restored from on every touch down and up.
	 */
	public void setAllowGesture(boolean allowgesture) {
		this.allowGesture = allowgesture;
		this.oldallowGesture = allowGesture;
	}

	public void setPopAreas(List popareas) {
		this.popAreas = popareas;
	}

	/**
	 * -1 refits the page by pageMode; any other value goes through setPageScaleTo, which clamps it
	 * to minZoom..maxZoom and keeps the point under the last pinch midpoint in place.
	 */
	public void setZoom(float zoom) {
		if (zoom == -1) {
			this.thread.pageScale = zoom;
			this.thread.scalePageToScreen();
		} else {
			this.thread.pageScale = zoom;
			this.thread.setPageScaleTo(zoom, new PointF(0, 0), false);
		}

	}

	/**
	 * Only stores the scale; scalePageToScreen keeps it when isSaveZoom is true and replaces it
	 * otherwise.
	 */
	public void setDefaultZoom(float zoom) {
		this.thread.pageScale = zoom;

	}

	public void setMaxZoom(float zoom) {
		this.maxZoom = zoom;

	}

	public void setMyhandler(Handler handler) {
		this.myhandler = handler;
	}

	public void setIsDragTurnPage(boolean flag) {
		this.isDragTurnPage = flag;
	}

	public void setViewNo(int no) {
		this.viewNo = no;
	}

	public void setEditNodes(List list) {
		editNodes = list;
	}

	public void setEditTextNote(EditText et) {
		editTextNote = et;
	}

	/**
	 * Queues a full REDRAW on the render thread and returns at once.
	 */
	public void freshPDF() {
		this.thread.forceRedraw(false);

	}

	/**
	 * Re-applies the current origin with postpone true, so it is clamped again and a draft redraw
	 * is queued.
	 */
	public void fresh() {
		int pagex = thread.pageOriginX + 0;
		int pagey = thread.pageOriginY + 0;
		thread.setPageOriginTo((int) (pagex + 0.5), (int) (pagey + 0.5), true);

	}

	/**
	 * Converts the page-unit point shifted by half the given size to screen pixels and, if it lies
	 * below the screen, scrolls up by the overshoot; e.g. y 2100 on a 1920-pixel screen lowers
	 * pageOriginY by 180. The conversion uses the scroll state before the page change, because
	 * gotoPage only queues it.
	 */
	public void gotoPostion(int pageno, int width, int height, int xp, int yp) {
		float[] position = getScreenXYFormPageXY(xp - width / 2, yp + height
				/ 2);
		if (pageno != getCurrPage())
			gotoPage(pageno);
		int pageOriginX = thread.pageOriginX;
		int pageOriginY = thread.pageOriginY;
		if (position[1] > thread.screenHeight)
			pageOriginY = pageOriginY
					- ((int) position[1] - thread.screenHeight);
		if (-position[0] > thread.screenWidth)
			pageOriginX = pageOriginX
					- ((int) position[0] + thread.screenWidth);
		thread.setPageOriginTo((int) (pageOriginX + 0.5),
				(int) (pageOriginY + 0.5), true);

	}

	/**
	 * The stored name is compared with each node's query-21 value to decide whether the user owns
	 * a node.
	 */
	public int login(String username, int type, String pwd) {
		this.currUserName = username;
		return thread.login(username, type, pwd);
	}

	public int setValue(String key, String value) {
		return thread.setValue(key, value);
	}

	public String getValueEx(String key, int type, String dest, int num, String
			ext) {
		return this.core.getValueEx(this.getObjId(), key, type, dest, num, ext);
	}

	public int insertEmbFile(String sid, String fileName, int size,
			int showtype, int pageNum) {
		return core.insertEmbFile(getObjId(), sid, fileName, size, showtype,
				pageNum);
	}

	/**
	 * Clamps the note box in page units before inserting it. With defalutNodeW 200 the minimum
	 * width is 50000*200/793 = 12610; for w 1000 at x 45000, w becomes 12610, x+w reaches 57610,
	 * and since w is at the minimum, x moves to 49990-12610 = 37380. With the default sizes
	 * heights stay between 4452 and 12466, x is at least 10, the bottom stays below 49990, and y
	 * is then reduced by 700.
	 */
	public int insertNote(String js, int type, int page, int x, int y, int w,
			int h) {

		if (w < 50000 * defalutNodeW / 793)
			w = 50000 * defalutNodeW / 793;
		if (w > 49990)
			w = 49990;
		if (x + w >= 49990) {
			if (w > 50000 * defalutNodeW / 793)
				w = 49990 - x;
			else
				x = 49990 - w;

		}

		if (h < 50000 * defalutNodeH / 1123)
			h = 50000 * defalutNodeH / 1123;

		if (h > 50000 * defalutNodeHMax / 1123)
			h = 50000 * defalutNodeHMax / 1123;

		if (x <= 10)
			x = 10;

		if (y + h >= 49990)
			y = 49990 - h;

		y = y - 700;
		return core.insertNote(getObjId(), js, type, page, x, y, w, h);
	}

	public int pasteNodesToArea(String nodes, String pageXYs) {
		return core.pasteNodesToArea(getObjId(), nodes, pageXYs);
	}

	/**
	 * Writes each value to every page under Page<n>.<id> with n from 1 to numPages; e.g. id name
	 * over 3 pages sets Page1.name, Page2.name and Page3.name. Returns 1 whether or not the map is
	 * empty.
	 */
	public int setModelData(Map<String, String> map) {
		int pageCount = core.numPages;

		if (!map.isEmpty()) {
			StringBuffer strData = new StringBuffer("STRDATA:");
			Iterator<String> itt = map.keySet().iterator();
			while (itt.hasNext()) {
				String tempID = itt.next();
				String tempVale = map.get(tempID);
				for (int pageNum = 1; pageNum <= pageCount; pageNum++) {
					thread.setValue("Page" + pageNum + "." + tempID, tempVale);
				}
			}
			return 1;
		} else {
			return 1;
		}

	}

	public int openTempFile(String fl) {
		return thread.openTempFile(fl);
	}

	public int openTempFile(byte[] filedata) {
		return thread.openTempFile(filedata);
	}

	/**
	 * The thread clears its bitmap, opens the file, sets the core's page image cache from free
	 * memory and queues a jump to the first page.
	 */
	public int openFile(String fl) {
		return thread.openFile(fl);
	}

	public int openFile(String fl, int pageModel) {
		return thread.openFile(fl, pageModel);
	}

	public int openFile(byte[] filedata) {
		return thread.openFile(filedata);
	}

	public int InsertEmptyPage(int pageWidth, int pageHeight, int pageNo,
			boolean isSetbackGround) {
		return thread.InsertEmptyPage(pageWidth, pageHeight, pageNo,
				isSetbackGround);
	}

	/**
	 * Query 120 on nodename gives a node reference; an errorcode reply returns 1 without deleting,
	 * otherwise that node is deleted and a redraw queued.
	 */
	public int delNodeText(String nodename) {
		String nodeInfos = "";
		int nodeInfosLength = 0;
		nodeInfos = core.getValueEx(getObjId(), nodename, 120, "", 0, "");
		if (nodeInfos.startsWith("errorcode"))
			return 1;
		nodeInfosLength = core.delNode(getObjId(), nodeInfos);

		this.freshPDF();
		return nodeInfosLength;
	}

	public int saveFile(String fn) {
		return core.saveFile(getObjId(), fn);
	}

	public byte[] getFile() {
		return this.core.getData(getObjId());
	}

	public float getCurrZoom() {
		return this.thread.pageScale;
	}

	/**
	 * Base64 of the current document bytes with every CR and LF removed, giving a single-line
	 * string.
	 */
	public String getFileBase64() {
		byte[] fileByte = this.core.getData(getObjId());
		String jieguoString = Base64.encodeToString(fileByte);
		jieguoString = jieguoString.replaceAll("\r\n", "");
		jieguoString = jieguoString.replaceAll("\n", "");
		jieguoString = jieguoString.replaceAll("\r", "");
		return jieguoString;
	}

	public String getTempFileBase64() {
		byte[] fileByte = this.core.getAIPData(this.getObjId());
		String jieguoString = Base64.encodeToString(fileByte);
		jieguoString = jieguoString.replaceAll("\r\n", "");
		jieguoString = jieguoString.replaceAll("\n", "");
		jieguoString = jieguoString.replaceAll("\r", "");
		return jieguoString;
	}

	public String getNodes() {
		return this.core.copyNodes(getObjId());
	}

	public String copyNodes() {
		return core.copyNodes(getObjId());
	}

	/**
	 * Both paste variants queue a full redraw so the pasted nodes become visible.
	 */
	public int pasteNodes(String nodes) {
		int i = core.pasteNodes(getObjId(), nodes);
		this.thread.forceRedraw(false);
		return i;
	}

	public int pasteNodesEx(String nodes, int pageNum, int pageX, int pageY,
			int offsetX, int offsetY) {
		int i = core.pasteNodesEx(getObjId(), nodes, pageNum, pageX, pageY,
				offsetX, offsetY);
		this.thread.forceRedraw(false);
		return i;
	}

	public String findText(String text, int start, int size, int insurePageIndex,
	                       int optitons) {
		return this.core.findText(this.getObjId(), text, start, size,
				insurePageIndex, optitons);

	}

	public String findTextEx(String text, int start, int size, int insurePageIndex,
	                         int optitons, int optitons2) {
		return this.core.findTextEx(this.getObjId(), text, start, size,
				insurePageIndex, optitons, optitons2);

	}

	public void setUseFingerWrite(boolean isUseFingerWrite) {
		this.isUseFingerWrite = isUseFingerWrite;

	}

	/**
	 * Cancels any page render in progress, sets action to DIE under the thread's monitor and wakes
	 * it so run() leaves its wait and its loop, then waits at most one second for the thread to
	 * end.
	 */
	public void waitTogoback() {
		if (getObjId() > 0) {
			core.cancelDrawPage(getObjId());
		}
		if (thread != null && thread.isAlive()) {
			try {
				synchronized (thread) {
					action = thread.DIE;
					thread.notify();
				}
				thread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Relative move; Integer.MIN_VALUE and Integer.MAX_VALUE jump to the first and last page.
	 */
	public void changePage(int offset) {
		thread.changePage(offset);
	}

	public void gotoPage(int offset) {
		thread.gotoPage(offset);
	}

	/**
	 * Zero-based page the render thread was asked for, which may not be drawn yet.
	 */
	public int getCurrPage() {
		return thread.actionPageNum;
	}

	public int getPageCount() {
		return core.numPages;
	}

	public int setPenProp(int opt, int itemp) {
		return core.setPenProp(opt, itemp);

	}

	/**
	 * Returns an empty string when the document holds no type 1 notes; otherwise asks
	 * getNoteByIndex with that count and 1, and reads query 14 of the result with newsid.
	 */
	public String getLastSignPic(String newsid) {
		String signnod;
		int sealCount = core.getNoteNum(getObjId(), -1, 1);
		if (sealCount < 1)
			return "";
		signnod = core.getNoteByIndex(getObjId(), sealCount, 1);
		signnod = core.getValueEx(getObjId(), signnod,
				14, newsid, 0, "");

		return signnod;
	}

	/**
	 * A bmp not starting with STRDATA: is taken as a directory and /temp.bmp is appended, the file
	 * bmpToSeal writes. The seal image is set, then passnet as the seal mode, before addSeal
	 * places it.
	 */
	public int addHandSeal(int pageindex, int x, int y, String bmp, String name,
	                       String gid, int passnet) {
		StringBuffer pageNumapos = new StringBuffer("");
		pageNumapos.append(String.format("", pageindex, x, y));
		if (!gid.equals("")) {
			name = name + "" + gid;
		}
		if (!bmp.startsWith("STRDATA:")) {
			bmp += "/temp.bmp";
		}
		int rest = core.setSealBmpData(getObjId(), bmp, 100);
		System.out.println("setSealBmpData:" + rest);
		core.setSealMode(getObjId(), passnet);

		return core.addSeal(getObjId(), pageNumapos.toString(), name,
				"AUTO_ADD_SEAL_FROM_PATH:");
	}

	/**
	 * Available system memory in bytes; the open methods divide it by 8 to choose the page image
	 * cache setting.
	 */
	private long getmem_UNUSED(Context mContext) {
		long MEM_UNUSED;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		MEM_UNUSED = mi.availMem;
		return MEM_UNUSED;

	}

	/**
	 * Only stores the seal settings and enters mode 5; DJThread.addSeal places the seal where the
	 * next touch lifts, and the mode then returns to 0.
	 */
	public void addSeal(String spath, String fpath, String pw, int seMode) {
		sealPath = spath;
		pfxPath = fpath;
		pfxPwd = pw;
		sealMode = seMode;
		CurrAction = 5;
	}

	/**
	 * Places a seal at given page-unit coordinates without waiting for a touch. The handler gets
	 * what 10001 with arg1 1 after a redraw is queued, or arg1 0 on failure.
	 */
	public void addSealEX(String spath, String fpath, String pw, int sealMode,
	                      int pageIndex, int x, int y) {
		synchronized (this) {
			boolean rs = core.addSealNew(pageIndex, x, y, spath, fpath, pw, S_ID,
					sealMode);
			Message msgs = null;
			if (this.myhandler != null) {
				msgs = this.myhandler.obtainMessage();
				msgs.what = 10001;
			}
			if (rs) {
				freshPDF();
				if (msgs != null && this.myhandler != null) {
					msgs.arg1 = 1;
					this.myhandler.sendMessage(msgs);
				}
			} else {
				if (this.myhandler != null) {

					msgs.arg1 = 0;
					this.myhandler.sendMessage(msgs);
				}
			}
		}
	}

	public int getCurrAction() {
		return CurrAction;
	}

	/**
	 * Changing mode also hides the node frame (xukuangDraw 0) so no earlier selection stays drawn.
	 */
	public void setCurrAction(int currAction) {
		CurrAction = currAction;
		xukuangDraw = 0;
	}

	/**
	 * Undoes everything or only the last step, then redraws synchronously on the calling thread
	 * instead of through the render loop: a new bitmap is made, the background and overlay text
	 * painted when set, the bitmap attached to the core, the page drawn into it and the visible
	 * part posted.
	 */
	public void undoAll(boolean flag) {
		if (flag)
			core.undoAll(getObjId());
		else
			core.undo(getObjId());

		// patchW and patchH come from the last computePageInfo, so the new bitmap matches the
		// visible patch.
		this.thread.bitmap = Bitmap.createBitmap(this.thread.patchW,
				this.thread.patchH, Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		if (thread.isSetbackGround && thread.background != null) {
			// Same value InsertEmptyPage sets when a background page is used.
			core.setValue(this.getObjId(), "SET_DRAWPAGE_CLEARBK", "0");
			Canvas canvas = new Canvas(thread.bitmap);

			float scale1 = (float) thread.patchW / thread.background.getWidth();
			matrix.setScale(scale1, scale1);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(thread.background, matrix, null);
			if (this.isChaoxie && !this.chaoxieContent.equals("")) {
				Paint p = new Paint();
				p.setAlpha(100);
				p.setTextSize(160.0f);
				// The text is placed 80 pixels left of and 40 pixels below the bitmap centre at
				// size 160 and alpha 100, as freshScreen does.
				canvas.drawText(chaoxieContent,
						(thread.bitmap.getWidth() / 2) - 80,
						(thread.bitmap.getHeight() / 2) + 40, p);
			}
		} else {
			matrix.setScale(1, 1);
		}
		this.core.attachPageBmp(this.thread.bitmap, this.getObjId());
		this.core.drawAndroidPage(this.getObjId());
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas(null);
			synchronized (holder) {
				canvas.drawRGB(128, 128, 128);
				canvas.drawBitmap(thread.bitmap, thread.srcRect, thread.dstRect,
						null);
			}
		} finally {
			if (canvas != null) {

				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public byte[] getAttachData(int index) {
		return core.getAttachData(this.getObjId(), index);
	}

	/**
	 * Both overloads prefix the licence with STR: before the core checks it; the one-argument form
	 * uses getserialno as the serial.
	 */
	public int verifyLic(String SerialNo, String sLic) {
		sLic = "STR:" + sLic;
		return core.verifyLic(SerialNo, sLic);
	}

	public int verifyLic(String Lic) {
		String sLic = getserialno();
		Lic = "STR:" + Lic;
		return core.verifyLic(sLic, Lic);
	}

	/**
	 * Returns the telephony device ID, or the Wi-Fi MAC address when that is null or empty; the
	 * result may be null when neither service supplies a value.
	 */
	public String getserialno() {
		String ret = "";
		TelephonyManager mTelephonyMgr; // 声明系统电话Manager对象

		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); // 获取系统服务

		if (mTelephonyMgr != null) {
			ret = mTelephonyMgr.getDeviceId();
		}
		if (ret == null || ret.equals("")) { // 增加wifi的MAC地址获取
			WifiManager wifiMgr;
			wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr != null) {
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				ret = wifiInfo.getMacAddress();
			}
		}

		System.out.println("serialno:" + ret);
		return ret;
	}

	/**
	 * Posts the device serial and LicID as a UTF-8 form to the licence page under httpurl; an
	 * empty reply returns a fixed error text, and a reply passing the startsWith check is returned
	 * as it is.
	 */
	public String getLicStrOnline(String httpurl, String LicID)
	                              throws ClientProtocolException, IOException {

		httpurl += "/KeyAuth/manage/getLicAndriod.jsp";
		// Post方式提交参数
		StrictMode.ThreadPolicy mPolicy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(mPolicy);

		// 使用NameValuePair来保存要传递的Post参数
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		String serial = getserialno();
		// 添加一个名为machineInfo的参数
		params.add(new BasicNameValuePair("machineInfo", serial));
		params.add(new BasicNameValuePair("", LicID));
		// 创建HttpPost对象，传入目标servlet地址
		HttpPost httpPost = new HttpPost(httpurl);
		// 使用URL实体转换工具
		UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params,
				"utf-8");
		httpPost.setEntity(entityRequest);
		// 发送POST请求
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(httpPost);
		// 获取响应消息
		String msg = EntityUtils.toString(response.getEntity(), "utf-8");
		String lic = "";
		if (msg.equals("")) {
			return "x-未能生成授权";
		} else if (msg.startsWith("")) {
			return msg;
		} else {
			System.out.println("" + serial);
			System.out.println("" + msg);

			int state = verifyLic(serial, msg);

			if (state == 1) {
				lic = msg;
			} else {
				lic = "" + state;
			}
		}

		return lic;
	}

	/**
	 * Reads a stored licence from the djsignDemo preferences; when the check on it calls for a new
	 * one, posts the device serial and LicID to the licence page and interprets the reply.
	 */
	public String getLicOnline(String httpurl, String LicID)
	                           throws ClientProtocolException, IOException {
		SharedPreferences mySharePreferences = context.getSharedPreferences(
				"djsignDemo", Context.MODE_PRIVATE);
		String lic = mySharePreferences.getString("", "");
		if (lic.equals("") || lic.startsWith("")
				|| verifyLic(lic) != 1) {

			httpurl += "/KeyAuth/manage/getLicAndriod.jsp";
			// Post方式提交参数
			StrictMode.ThreadPolicy mPolicy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(mPolicy);

			// 使用NameValuePair来保存要传递的Post参数
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			String serial = getserialno();
			// 添加一个名为machineInfo的参数
			params.add(new BasicNameValuePair("machineInfo", serial));
			params.add(new BasicNameValuePair("", LicID));
			// 创建HttpPost对象，传入目标servlet地址
			HttpPost httpPost = new HttpPost(httpurl);
			// 使用URL实体转换工具
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params,
					"utf-8");
			httpPost.setEntity(entityRequest);
			// 发送POST请求
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 与 Android 平台的 DefaultHttpClient 一样，按系统的代理设置连接
			httpClient.setRoutePlanner(new org.apache.http.impl.conn.ProxySelectorRoutePlanner(
					httpClient.getConnectionManager().getSchemeRegistry(), null));
			HttpResponse response = httpClient.execute(httpPost);
			// 获取响应消息
			String msg = EntityUtils.toString(response.getEntity(), "utf-8");

			// For an empty reply the empty string itself is verified; a result of 1 returns an
			// empty string, anything else a fixed error text.
			if (msg.equals("")) {
				int state = DJContentView.this.verifyLic(serial, msg);
				if (state == 1) {
					return "";
				} else {
					return "x-未能生成授权";
				}
			} else if (!msg.startsWith("android:x-")
					&& !msg.startsWith("android:X-")) {
				// A reply without the android:x- or android:X- prefix loses its first 8
				// characters, the length of android:, and the rest is verified; on success it is
				// stored and an empty string returned, otherwise the verify code as text.
				lic = msg.substring(8);
				System.out.println("" + serial);

				int state = verifyLic(serial, lic);

				if (state == 1) {
					SharedPreferences.Editor editor = mySharePreferences.edit();
					editor.putString("", lic);
					editor.commit();
					return "";
				} else {
					return "" + state;
				}
			} else {
				// An error reply is returned without its first 8 characters, so it starts at x- or
				// X-.
				return msg.substring(8);
			}

		}
		return "";
	}

	/**
	 * Makes the next surfaceChanged refit the page with pageScale -1 instead of only redrawing.
	 */
	public void setScreeanChange(boolean isChange) {
		isScreeanChange = isChange;
	}

	/**
	 * Acts only when a bitmap and an open document exist: detaches the bitmap, has the core save
	 * with an empty path, then recycles the bitmap.
	 */
	public void disposeResource() {

		if (core != null && thread.bitmap != null && getObjId() > 0) {
			core.detachPageBmp(thread.bitmap, getObjId());
			core.saveFile(getObjId(), "");
			if (thread.bitmap != null) {

				thread.bitmap.recycle();
				thread.bitmap = null;
			}
		}
		System.gc();

	}

	/**
	 * Writes bmp as a 24-bit BMP at fp/temp.bmp, the path addHandSeal uses when bmp is not inline
	 * data.
	 */
	public void bmpToSeal(Bitmap bmp, String fp) {
		String tfpath = fp + "/temp.bmp";

		saveBmp(bmp, tfpath);

	}

	public int delNode(String nodeName) {
		return this.core.delNode(getObjId(), nodeName);

	}

	/**
	 * Encodes the current patch bitmap, not the whole page, as PNG; PNG is lossless, so the
	 * quality value 50 has no effect.
	 */
	public String getPngBase64() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thread.bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		return Base64.encodeToString(baos.toByteArray());
	}

	private void getHandPic(String fp) {
		savePng(thread.bitmap, fp);

	}

	public DallaVexUtil getCore() {
		return core;
	}

	public String getNodeNameByIndex(int pageNum, int index) {
		return core.getNoteByIndex(getObjId(), pageNum, index);

	}

	/**
	 * Inserts a type 13 note at the page point under screen pixel (10,10), 10000 by 1500 page
	 * units, then frames it with a handle and makes it current. Setting defalutNodeH to 0 removes
	 * insertNote's minimum height so 1500 is kept; the zero stays for later inserts.
	 */
	public void activeNode(String nodeName) {

		float x = 10, y = 10;
		int[] xy = getPageXY(x, y);
		defalutNodeH = 0;
		insertNote(nodeName, 13, this.thread.actionPageNum, xy[0], xy[1],
				10000, 1500);
		setValue(nodeName, ":PROP:FREESIZE:2");
		xukuangDraw = 2;
		xukuangnode = nodeName;
		currNodeName = nodeName;
		freshPDF();

	}

	/**
	 * A new ARGB_8888 bitmap starts fully transparent, so this is an empty square of the given
	 * size.
	 */
	public Bitmap getSpacebar(int size) {
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		return bmp;

	}

	/**
	 * Redraws the page into the patch bitmap with the clear-background value 1, then crops blank
	 * side columns and scales to the height; returns null when the patch is entirely white.
	 */
	public Bitmap getcurrSmallBitmap(int width, int height) {
		core.setValue(this.getObjId(), "SET_DRAWPAGE_CLEARBK", "1");
		this.core.drawAndroidPage(this.getObjId());
		Bitmap b = zoomBitmap(thread.bitmap, width, height);
		return b;

	}

	// Crops the bitmap to the columns holding non-white pixels and scales it to newHeight.
	private Bitmap zoomBitmap(Bitmap bm, int newWidth, int newHeight) {
		int nWidth = bm.getWidth();
		int nHeight = bm.getHeight();
		boolean rightflag = false;
		boolean leftflag = false;
		int left = 0;
		int right = nWidth;
		// -1 is opaque white (0xFFFFFFFF); a column counts as blank only if every pixel equals it.
		// The left scan finds the first non-blank column, the right scan the last, and right is
		// exclusive.
		int[] pixels = new int[nWidth * nHeight];
		bm.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
		for (int i = 0; i < nWidth; i++) {
			boolean flag = true;
			for (int j = 0; j < nHeight; j++) {
				int pos = j * nWidth + i;
				if (pixels[pos] != -1) {
					flag = false;
					break;
				}
			}
			if (!flag) {
				leftflag = true;
				left = i;
				break;
			}
		}
		for (int i = nWidth; i >= left && i > 0; i--) {
			boolean flag = true;
			for (int j = 0; j < nHeight; j++) {
				int pos = j * nWidth + i - 1;
				if (pixels[pos] != -1) {
					flag = false;
					break;
				}
			}
			if (!flag) {
				rightflag = true;
				right = i;
				break;
			}
		}
		// Example: an 800x600 patch whose non-white columns are 100 to 499 gives a 400x600 crop,
		// and newHeight 150 scales both axes by 0.25 to 100x150.
		if (rightflag || leftflag) {
			Bitmap b = Bitmap.createBitmap(bm, left, 0, right - left, 0 + nHeight);
			Matrix matrix = new Matrix();
			float scaleHeight = (float) newHeight / (float) nHeight;
			matrix.postScale(scaleHeight, scaleHeight);
			Bitmap resizeBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), matrix, true);
			b.recycle();
			return resizeBitmap;
		}
		// All-white input, where neither scan found a column, returns null.
		return null;
	}

	/**
	 * Screen pixel to page units: adds the patch and rect offsets to get a pixel in the scaled
	 * page, divides by pageScale, then maps the core page size to 50000. Example: touchX 540,
	 * patchX 300, no rect offsets, scale 2 and core page width 595 give 840/2 = 420 and
	 * 420*50000/595 = 35294.
	 */
	public int[] getPageXY(float touchX, float touchY) {
		int[] xy = new int[2];
		int pageX = (int) (((int) touchX - this.thread.dstRect.left
				+ this.thread.srcRect.left + this.thread.patchX)
				/ this.thread.pageScale * 50000.0F / core.pageWidth + 0.5);
		int pageY = (int) (((int) touchY - this.thread.dstRect.top
				+ this.thread.srcRect.top + this.thread.patchY)
				/ this.thread.pageScale * 50000.0F / core.pageHeight + 0.5);
		xy[0] = pageX;
		xy[1] = pageY;
		return xy;
	}

	/**
	 * Inverse of getPageXY without rounding; 35294 with the same state gives
	 * 35294/50000*595*2-300, about 540.
	 */
	private float[] getScreenXYFormPageXY(int pageX, int pageY) {
		float[] xy = new float[2];
		float touchX = pageX / 50000.0F * core.pageWidth
				* this.thread.pageScale - this.thread.patchX
				- this.thread.srcRect.left + thread.dstRect.left;
		float touchY = pageY / 50000.0F * core.pageHeight
				* this.thread.pageScale - this.thread.patchY
				- this.thread.srcRect.top + thread.dstRect.top;
		xy[0] = touchX;
		xy[1] = touchY;
		return xy;

	}

	/**
	 * Touch entry point: pop areas and modes 11, 6 and 7 are handled here, every other mode in
	 * DJThread.onTouchEvent. Any exception is logged, reported as what 10002 with arg1 1, and the
	 * event passed to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			int action = event.getAction();
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			if (ispopWrite) {
				return true;
			}
			// each pop area is {x, y, width, height, page}
			if (popAreas != null && popAreas.size() > 0) {
				int currPageNo = this.getCurrPage();
				// Compared in page units with strict bounds, so a touch exactly on an area edge
				// misses; the first matching area wins.
				int[] xys = getPageXY(event.getX(), event.getY());
				boolean isScreanPoPwrite = false;
				for (int i = 0; i < popAreas.size(); i++) {
					int[] xywc = (int[]) popAreas.get(i);
					if (currPageNo != xywc[4]) {
						continue;
					}
					if (xywc[0] < xys[0]
							&& xys[0] < xywc[0] + xywc[2]
							&& xywc[1] < xys[1]
							&& xys[1] < xywc[1] + xywc[3]) {
						isScreanPoPwrite = true;
						this.currPopArea = i;
						break;
					}

				}
				if (isScreanPoPwrite) {
					ispopWrite = true;
					return super.onTouchEvent(event);
				}
			}

			// Mode 11 edits the framed node xukuangnode: a down chooses between resizing it,
			// dragging it, selecting another node or scrolling, and down and move events then
			// share the dispatch after the switch.
			if (CurrAction == 11) {
				switch (action & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:

					if (xukuangnode.equals("")) {
						return true;
					}

					// The values read with 8 and 9 are added to those read with 6 and 7 to form
					// the far corner, and both corners are converted to screen pixels.
					String ncpagex = core.getValueEx(getObjId(), xukuangnode,
							8, "", 0, "");
					String ncpagey = core.getValueEx(getObjId(), xukuangnode,
							9, "", 0, "");
					String pagex = core.getValueEx(getObjId(), xukuangnode,
							6, "", 0, "");
					String pagey = core.getValueEx(getObjId(), xukuangnode,
							7, "", 0, "");

					int x = Integer.parseInt(pagex);
					int y = Integer.parseInt(pagey);
					int ncx = Integer.parseInt(ncpagex);
					int ncy = Integer.parseInt(ncpagey);
					float[] txyff = getScreenXYFormPageXY(x, y);
					float[] txyff1 = getScreenXYFormPageXY((x + ncx), (y + ncy));
					int ncxx = (int) (txyff[0]);
					int ncyy = (int) (txyff[1]);
					int ncxx1 = (int) (txyff1[0]);
					int ncyy1 = (int) (txyff1[1]);

					boolean iszoomNode = true;

					// A page narrower than the screen is centred, so its pageOriginX is subtracted
					// before hit testing the node centre.
					if (thread.pageWidth < thread.screenWidth)
						nodeInfos = core.hitTest(getObjId(),
								ncxx + (ncxx1 - ncxx) / 2
										- this.thread.pageOriginX, ncyy
										+ (ncyy1 - ncyy) / 2);
					else
						nodeInfos = core.hitTest(getObjId(), ncxx
								+ (ncxx1 - ncxx) / 2, ncyy + (ncyy1 - ncyy) / 2);

					iszoomNode = currNodeType == 3 ? false : true;
					if (this.thread.pageOriginX > 0) {
						ncxx += this.thread.pageOriginX;
						ncxx1 += this.thread.pageOriginX;
					}
					// The resize band spans nodeSizeChange (30) pixels on each side of the right
					// edge and 30 beyond the top and bottom; type 3 nodes never resize. Example: a
					// right edge at 600 accepts touchX 570 to 630.
					if (iszoomNode && touchX >= ncxx1 - nodeSizeChange
							&& touchX <= (ncxx1 + nodeSizeChange)
							&& touchY >= (ncyy - nodeSizeChange)
							&& touchY <= (ncyy1 + nodeSizeChange)) {
						canZoomNode = true;
						this.thread.touchDragStartX = touchX;
						this.thread.touchDragStartY = touchY;
						this.thread.touchInitialOriginX = this.thread.pageOriginX;
						this.thread.touchInitialOriginY = this.thread.pageOriginY;
						xukuangDraw = 2;
						currNodeName = xukuangnode;
					} else if (touchX >= ncxx && touchX <= ncxx1
							&& touchY >= ncyy && touchY <= ncyy1) {
						this.thread.touchDragStartX = touchX;
						this.thread.touchDragStartY = touchY;
						this.thread.touchInitialOriginX = this.thread.pageOriginX;
						this.thread.touchInitialOriginY = this.thread.pageOriginY;
						candragNode = true;
						currNodeName = xukuangnode;

					} else {
						// Touch outside the framed node: hit test at the touch point and keep the
						// result only for nodes whose query-21 value equals the logged-in user.
						if (this.thread.pageWidth < this.thread.screenWidth)
							nodeInfos = this.core.hitTest(getObjId(), touchX
									- this.thread.pageOriginX, touchY);
						else
							nodeInfos = this.core.hitTest(getObjId(), touchX,
									touchY);
						if (nodeInfos.startsWith("errorcode")) {
							currNodeName = "";

						} else {
							String[] nodeinfoArr = nodeInfos.split(";");
							currNodeName = nodeinfoArr[0];
							currNodeType = Integer.parseInt(nodeinfoArr[1]);

							String nodetypeUserid = core.getValueEx(getObjId(),
									currNodeName, 21,
									"", 0, "");

							if (nodetypeUserid.equals(currUserName)) {
								// Type 10 becomes 1 when bit 23 (8388608) of query 25 is clear and
								// stays 10 when it is set; only the former stays selected, type 3
								// is dropped and other types are kept.
								if (currNodeType == 10) {
									String noteFlag = this.core.getValueEx(
											getObjId(), currNodeName,
											25, "", 0, "");
									if ((Integer.parseInt(noteFlag) & 8388608) == 8388608) {
										currNodeType = 10;
									} else {
										currNodeType = 1;
									}
									if (currNodeType != 1) {
										currNodeName = "";
									}
								} else if (currNodeType == 3) {
									currNodeName = "";
								}
							} else {
								currNodeName = "";

							}
						}

						this.thread.touchDragStartX = touchX;
						this.thread.touchDragStartY = touchY;
						this.thread.touchInitialOriginX = this.thread.pageOriginX;
						this.thread.touchInitialOriginY = this.thread.pageOriginY;
						// Nothing selectable was hit: the frame stays on the previous node and the
						// touch is consumed without starting a scroll.
						if (currNodeName.equals("")) {
							currNodeName = xukuangnode;
							return true;
						}
						xukuangnode = currNodeName;

						// Fields 4 to 7 of the hit-test reply serve as the node's left, top, right
						// and bottom in screen pixels; this resize band reaches twice
						// nodeSizeChange beyond the right and bottom edges.
						String[] nodeinfoArr = nodeInfos.split(";");
						int copyleft = Integer.parseInt(nodeinfoArr[4]);
						int copytop = Integer.parseInt(nodeinfoArr[5]);
						int copyright = Integer.parseInt(nodeinfoArr[6]);
						int copybottom = Integer.parseInt(nodeinfoArr[7]);
						iszoomNode = currNodeType == 3 ? false : true;
						if (this.thread.pageOriginX > 0) {
							copyleft += this.thread.pageOriginX;
							copyright += this.thread.pageOriginX;
						}
						if (iszoomNode && touchX >= copyright - nodeSizeChange
								&& touchX <= (copyright + nodeSizeChange * 2)
								&& touchY >= (copytop - nodeSizeChange)
								&& touchY <= (copybottom + nodeSizeChange * 2)) {

							canZoomNode = true;

							xukuangDraw = 2;
							xukuangnode = currNodeName;
						} else if (touchX >= copyleft && touchX <= copyright
								&& touchY >= copytop && touchY <= copybottom) {
							candragNode = true;

							xukuangnode = currNodeName;

						} else {

							candragNode = false;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:

					break;

				// The lift redraws the node with its resize handle and ends any drag or resize;
				// the framed node stays selected.
				case MotionEvent.ACTION_UP:

					xukuangDraw = 2;
					freshPDF();
					candragNode = false;
					canZoomNode = false;
					return true;

				default:
					return true;
				}

				// Down and move events arrive here: a node drag or resize uses the last hit-test
				// reply, otherwise the page scrolls from the drag start recorded on the down.
				if (candragNode || canZoomNode) {
					if (candragNode) {
						String[] nodeinfoArr = nodeInfos.split(";");
						xukuangDraw = 1;
						this.thread.dragNode(event, nodeinfoArr);
					} else {
						String[] nodeinfoArr = nodeInfos.split(";");
						xukuangDraw = 2;
						this.thread.zoomNode(event, nodeinfoArr, currNodeType);
					}

				} else {
					this.thread.dragPDF(event);
				}
				return true;
			} else if (CurrAction == 6 || CurrAction == 7) {
				// CurrOldAction takes mode 6 or 7 so DJThread can return to it after an owned node
				// has been handled in mode 8.
				CurrOldAction = CurrAction;
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Resets the entry rectangle and starts it at the touch; insertion stays
					// allowed unless a node is hit.
					luruText.left = 0;
					luruText.top = 0;
					luruText.right = 0;
					luruText.bottom = 0;
					luruText.left = touchX;
					luruText.top = touchY;
					canEditText = false;
					canInsertText = true;
					if (this.thread.pageWidth < this.thread.screenWidth)
						nodeInfos = this.core.hitTest(getObjId(), touchX
								- this.thread.pageOriginX, touchY);
					else
						nodeInfos = this.core.hitTest(getObjId(), touchX,
								touchY);

					if (nodeInfos.startsWith("errorcode")) {

						currNodeName = "";

					} else {
						canInsertText = false;
						mLastMotionX = touchX;
						mLastMotionY = touchY;
						isMoved = false;
						String[] nodeinfoArr = nodeInfos.split(";");
						this.thread.currX = touchX;
						this.thread.currY = touchY;
						this.thread.nodeinfoArr = nodeinfoArr;

						currNodeName = nodeinfoArr[0];
						currNodeType = Integer.parseInt(nodeinfoArr[1]);
						// Type 10 with bit 23 of query 25 set stays 10 and arms the long-press
						// task; other type 10 nodes become type 1.
						if (currNodeType == 10) {
							String noteFlag = this.core.getValueEx(getObjId(),
									currNodeName, 25, "", 0,
									"");
							if ((Integer.parseInt(noteFlag) & 8388608) == 8388608) {
								currNodeType = 10;
							} else {
								currNodeType = 1;
							}

							if (currNodeType == 10) {
								// a long press on an editable text node selects it
								postDelayed(mLongPressRunnable,
										ViewConfiguration.getLongPressTimeout());

							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					luruText.right = touchX;
					luruText.bottom = touchY;
					// Lifting on a non-text node: an owned node switches to mode 8 so the next
					// touch can move or resize it in DJThread. Type 3 is framed without a handle,
					// others with one, and false reports the event as not consumed.
					if (currNodeType != 10 && !currNodeName.equals("")) {
						if (core.getValueEx(getObjId(), currNodeName,
								21, "", 0, "")
								.equals(currUserName)) {
							this.CurrAction = 8;
						}
						String[] nodeinfoArr = nodeInfos.split(";");
						this.thread.nodeinfoArr = nodeinfoArr;
						if (currNodeType == 3) {
							xukuangDraw = 1;
							xukuangnode = currNodeName;
							freshPDF();
						} else {
							xukuangDraw = 2;
							xukuangnode = currNodeName;
							freshPDF();
						}
						isLongPress = false;
						canEditText = false;
						canInsertText = false;
						return false;
					}
					// The lift removes any pending long press before deciding on a tap.
					removeCallbacks(mLongPressRunnable);
					if (!isLongPress && !currNodeName.equals("")) {
						String[] nodeinfoArr = nodeInfos.split(";");

						this.thread.nodeinfoArr = nodeinfoArr;

						String nodetypeUserid = core.getValueEx(getObjId(),
								currNodeName, 21,
								"", 0, "");

						// Editable when the user owns the node, or when it belongs to sys_admin
						// and its name is in editNodes.
						if (nodetypeUserid.equals(currUserName)
								|| (nodetypeUserid.equals("sys_admin") && editNodes
										.contains(currNodeName))) {
							String edittextMemo = core.getValueEx(
									getObjId(), currNodeName,
									2, currUserName, 0,
									"");
							if (currNodeType == 10) {

								String etwidthst = core.getValueEx(
										getObjId(), currNodeName,
										8, "", 0, "");
								core.getValueEx(getObjId(), currNodeName,
										9, "", 0, "");
								String xst = core.getValueEx(getObjId(),
										currNodeName, 6,
										"", 0, "");
								String yst = core.getValueEx(getObjId(),
										currNodeName, 7,
										"", 0, "");
								core.getValueEx(getObjId(), currNodeName,
										17, "", 0, "");
								int offsety = Integer.parseInt(nodeinfoArr[5]);
								int offsey = Integer
										.parseInt(nodeinfoArr[7]);

								// Width from page units to screen pixels is core page width times
								// width/50000 times pageScale; e.g. 12610 units on a 595-wide page
								// at scale 2 gives about 300 pixels. The height is hit-test field
								// 7 minus field 5.
								int widt = (int) (core.pageWidth
										* (Integer.parseInt(etwidthst) / 50000f) * this.thread.pageScale);
								float[] ncxxyy = getScreenXYFormPageXY(
										Integer.parseInt(xst),
										Integer.parseInt(yst));

								// An errorcode reply means no text, so the editor starts empty.
								if (edittextMemo.startsWith("errorcode"))
									edittextMemo = "";
								editTextNote.setText(edittextMemo);
								editTextNote.setWidth(widt);
								editTextNote.setHeight(offsey - offsety);

								int copyleft = (int) (ncxxyy[0]);
								int copytop = (int) (ncxxyy[1]);
								luruText.left = copyleft;
								luruText.top = copytop;
								luruText.bottom = copytop + offsey - offsety;
								canEditText = true;
							}
						} else {
							// Not editable: mode 6 still allows inserting new text here, mode 7
							// clears all text flags.
							if (CurrAction == 6) {
								this.canInsertText = true;
							} else {
								isLongPress = false;
								canEditText = false;
								canInsertText = false;
							}
						}
						return false;

					}
					// After a long press, an owned node switches to mode 8 so the next touch can
					// drag or resize it.
					if (isLongPress) {
						if (core.getValueEx(getObjId(), currNodeName,
								21, "", 0, "")
								.equals(currUserName)) {
							CurrAction = 8;
						}
						isLongPress = false;
						canEditText = false;
						canInsertText = false;
						break;
					}

					this.canInsertText = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// Before the long press fires, moving more than TOUCH_SLOP (20 px) on either
					// axis from the down point removes it; e.g. x moving from 100 to 125 does.
					if (!currNodeName.equals("")
							&& currNodeType == 10
							&& ((isLongPress || !isMoved))) {
						if (!isLongPress) {
							if ((Math.abs(mLastMotionX - touchX) > TOUCH_SLOP)
									|| (Math.abs(mLastMotionY - touchY) > TOUCH_SLOP)) {
								isMoved = true;
								removeCallbacks(mLongPressRunnable);
								break;
							}
						}
					}
					break;
				}
				return true;
			} else if (thread == null || !thread.onTouchEvent(event)) {
				// DJThread.onTouchEvent returns true in every path, so this superclass call is
				// reached only when no thread exists.
				return super.onTouchEvent(event);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (this.myhandler != null) {
				Message msgs = this.myhandler.obtainMessage();
				msgs.what = 10002;
				msgs.arg1 = 1;
				this.myhandler.sendMessage(msgs);
			}
		}
		return super.onTouchEvent(event);

	}

	/**
	 * Paints a white placeholder with faint text near the centre until the render thread posts the
	 * first page.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Canvas canvas = null;

		try {
			canvas = holder.lockCanvas(null);
			synchronized (holder) {
				canvas.drawColor(Color.WHITE);
				Paint p = new Paint();
				p.setAlpha(100);
				p.setTextSize(30.0f);
				canvas.drawText("", (canvas.getWidth() / 2) - 100,
						canvas.getHeight() / 2, p);

			}
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Records the size for computePageInfo and starts the thread only on the first call, since a
	 * Thread can be started once. After setScreeanChange the page is refitted; later size changes
	 * otherwise force a redraw. The first call needs neither, because run() begins with GOTOPAGE.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	                           int height) {
		this.thread.newScreenSize(width, height);

		if (!threadStarted) {
			threadStarted = true;
			this.thread.start();
		}
		if (isScreeanChange) {
			isScreeanChange = false;
			this.thread.pageScale = -1;
			this.thread.scalePageToScreen();
			return;
		} else if (isCreated) {
			this.thread.forceRedraw(false);

		}

		isCreated = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Writes the bitmap as PNG to the path; a path that cannot be opened is logged and nothing is
	 * written.
	 */
	private void savePng(Bitmap bitmapi, String strPngPath) {
		try {
			FileOutputStream out1 = new FileOutputStream(strPngPath);
			bitmapi.compress(Bitmap.CompressFormat.PNG, 50, out1);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a 24-bit BMP: each row holds 3 bytes per pixel plus bx%4 padding bytes, and 3*bx +
	 * bx%4 is a multiple of 4 for every bx (bx 5 gives 15+1 = 16). The file size counts 54 header
	 * bytes plus all rows, so a 5x2 bitmap gives 2*16+54 = 86.
	 */
	private void saveBmp(Bitmap bitmap, String strBmpPath) {
		if (bitmap == null) {
			return;
		}
		int bx = bitmap.getWidth();

		int by = bitmap.getHeight();

		int biBitCount = 24;

		int bfSize = by * (bx * (biBitCount / 8) + bx % 4) + 54;

		byte bmpData[] = new byte[by * (bx * (biBitCount / 8) + bx % 4)];

		try {
			File file = new File(strBmpPath);

			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(strBmpPath);

			writeWord(fos, 0x4D42);

			writeDword(fos, bfSize);

			writeWord(fos, 0);

			writeWord(fos, 0);

			writeDword(fos, 54); // 偏移字节

			writeDword(fos, 40); // 节信息头字节数

			writeLong(fos, bx);

			writeLong(fos, by);

			writeWord(fos, 1);

			writeWord(fos, biBitCount);

			writeDword(fos, 0);

			writeDword(fos, 0);

			writeLong(fos, 0);

			writeLong(fos, 0);

			writeDword(fos, 0);

			writeDword(fos, 0);

			int wt = bx * (biBitCount / 8) + bx % 4;

			// posh starts at the last row, so source row 0 lands at offset (by-1)*wt; posw steps 3
			// bytes per pixel and padding bytes stay zero from the new array.
			int posw = 0, posh = by - 1;

			// rows are stored bottom-up as BGR
			for (int i = 0; i < by; i++) {

				posw = 0;

				for (int j = 0; j < bx; j++) {
					// Alpha is dropped; only the blue, green and red bytes are stored.
					int lcor = bitmap.getPixel(j, i);

					int bt = posh * wt + posw;

					bmpData[bt] = (byte) Color.blue(lcor);

					bmpData[bt + 1] = (byte) Color.green(lcor);

					bmpData[bt + 2] = (byte) Color.red(lcor);

					posw += 3;

				}
				posh--;

			}

			fos.write(bmpData);

			fos.flush();

			fos.close();

		}

		catch (FileNotFoundException e) {

			e.printStackTrace();

		}

		catch (IOException e) {

			e.printStackTrace();

		}

	}

	private void writeWord(FileOutputStream stream, int value) throws IOException {
		stream.write(new byte[] {});

	}

	private void writeDword(FileOutputStream stream, long value)
	                        throws IOException {
		stream.write(new byte[] {});

	}

	private void writeLong(FileOutputStream stream, long value) throws IOException {
		stream.write(new byte[] {});

	}

	public int MergeNodes(String nodes) {
		return 0;
	}

	/**
	 * Owns the view's scroll and zoom state and renders on its own thread: run() waits while
	 * action is SLEEP, turns a request into a patch layout under the thread's lock, then renders
	 * outside it. Touch handling for drawing, scrolling, pinching, seals and node moves also lives
	 * here and runs on the caller's thread.
	 */
	class DJThread extends Thread {
		private final int SLEEP = 0;
		private final int REDRAW = 1;
		private final int DIE = 2;
		private final int REDRAWDRAFT = 4;
		private PointF touchZoomMidpoint;
		private float touchInitialSpacing;
		private PointF newtouchZoomMidpoint = new PointF();
		private PointF oldtouchZoomMidpoint = new PointF();
		private float oldX;
		private float oldY;
		private float currX;
		private float currY;
		private SurfaceHolder holder;
		private DallaVexUtil core;
		/**
		 * Scale from core page size to screen pixels; -1 asks scalePageToScreen to compute a
		 * fitted scale.
		 */
		private float pageScale = -1;
		private float touchInitialScale;
		private float touchDragStartX;
		private float touchDragStartY;
		public int actionPageNum;
		/**
		 * True only while run() waits, so request methods notify only when the thread is waiting.
		 */
		private boolean wakeMe = false;
		/**
		 * pageWidth and pageHeight are the whole page size in pixels at pageScale.
		 */
		private int pageWidth;
		/**
		 * The patch is the part of the scaled page rendered into bitmap, at most one screen in
		 * size; patchX and patchY are its offset inside the page.
		 */
		private int patchW = 0;
		private int patchH = 0;
		private int screenHeight;
		private int patchX = 0;
		private int patchY = 0;
		/**
		 * Screen position of the page's top-left; negative when scrolled, positive when a small
		 * page is centred.
		 */
		private int pageOriginY;
		private int pageOriginX;
		private Bitmap bitmap;
		private float touchInitialOriginX;
		private float touchInitialOriginY;
		private int screenWidth;
		private int pageHeight;
		/**
		 * srcRect is the part of bitmap copied to dstRect on screen; computePageInfo sets both.
		 */
		private Rect srcRect;
		private RectF dstRect;
		/**
		 * Counts partial-redraw posts from drawPen and drawPenHistoryAll.
		 */
		private int doubleBuffer = 0;
		private boolean isSetbackGround = false;
		private Bitmap background = null;
		private String nodeinfoArr[] = null;

		public DJThread(SurfaceHolder holder, DallaVexUtil core) {
			this.holder = holder;
			this.core = core;
			touchZoomMidpoint = new PointF(0, 0);
			srcRect = new Rect(0, 0, 0, 0);
			dstRect = new RectF(0, 0, 0, 0);
		}

		public int login(String userName, int iRed, String pwd) {

			return core.login(this.core.objID, userName, iRed, pwd);
		}

		public int openTempFile(String fl) {
			int ret = core.openTempFile(fl);

			// availMem/8 is compared with 32, 16 and 8 MiB, i.e. availMem above 256, 128 or 64
			// MiB; e.g. 300 MiB gives 37.5 MiB and takes the first branch. Below 64 MiB nothing is
			// set.
			double freeMem = getmem_UNUSED(context) / 8.0;
			if (freeMem > 32 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 16 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 8 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}

			// Queues a jump to page 0, served when the thread runs.
			changePage(Integer.MIN_VALUE);
			return ret;
		}

		public int openTempFile(byte[] filedata) {
			int ret = core.openTempFile(filedata);
			double freeMem = getmem_UNUSED(context) / 8.0;
			if (freeMem > 32 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 16 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 8 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}
			changePage(Integer.MIN_VALUE);
			return ret;
		}

		public int openFile(String fl) {
			bitmap = null;
			int ret = core.openFile(fl);

			double freeMem = getmem_UNUSED(context) / 8.0;
			if (freeMem > 32 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 16 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 8 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}
			changePage(Integer.MIN_VALUE);
			return ret;
		}

		public int openFile(String fl, int pageModel) {
			bitmap = null;
			int ret = core.openFile(fl, pageModel);

			double freeMem = getmem_UNUSED(context) / 8.0;
			if (freeMem > 32 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 16 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 8 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}
			changePage(Integer.MIN_VALUE);
			return ret;
		}

		public int openFile(byte[] filedata) {
			bitmap = null;
			int ret = core.openFile(filedata);

			double freeMem = getmem_UNUSED(context) / 8.0;
			if (freeMem > 32 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 16 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			} else if (freeMem > 8 * 1024 * 1024) {
				core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", "");
			}
			changePage(Integer.MIN_VALUE);
			return ret;
		}

		/**
		 * Creates a new document in the core, sets the background clearing value, inserts the
		 * page, queues a jump to it and enters pen mode 4.
		 */
		public int InsertEmptyPage(int PageWidth, int PageHeight,
		                           int PageNumber, boolean isSetbackGround) {
			core.openFile();
			int ret;
			if (isSetbackGround) {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "0");
				this.isSetbackGround = true;
			} else {
				core.setValue(core.objID, "SET_DRAWPAGE_CLEARBK", "1");
			}
			ret = core.insertEmptyPage(PageWidth, PageHeight, PageNumber);
			gotoPage(PageNumber);

			CurrAction = 4;

			return ret;
		}

		public int setValue(String key, String data) {
			return core.setValue(this.core.objID, key, data);
		}

		public void newScreenSize(int width, int height) {
			screenWidth = width;
			screenHeight = height;
		}

		/**
		 * Only updates the request under the lock and wakes a waiting run(); the core moves to the
		 * page later in the loop. With 5 pages, page 3 plus 4 clamps to 4 and page 1 minus 3 to 0;
		 * with no pages the upper clamp leaves -1.
		 */
		public synchronized void changePage(int offset) {
			action = GOTOPAGE;
			if (offset == Integer.MIN_VALUE) {
				actionPageNum = 0;
			} else if (offset == Integer.MAX_VALUE) {
				actionPageNum = core.numPages - 1;
			} else {
				actionPageNum += offset;
				if (actionPageNum < 0)
					actionPageNum = 0;
				if (actionPageNum > core.numPages - 1)
					actionPageNum = core.numPages - 1;
			}
			if (wakeMe) {
				wakeMe = false;
				this.notify();
			}
		}

		/**
		 * Absolute zero-based page, clamped to 0..numPages-1.
		 */
		public synchronized void gotoPage(int offset) {
			action = GOTOPAGE;
			if (offset < 0) {
				actionPageNum = 0;
			} else if (offset > core.numPages - 1) {
				actionPageNum = core.numPages - 1;
			} else {
				actionPageNum = offset;
			}

			if (wakeMe) {
				wakeMe = false;
				this.notify();
			}
		}

		/**
		 * Distance and midpoint of the first two pointers; callers call them only while two
		 * pointers are down.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midpoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		private int getPressure(MotionEvent event) {
			return getPressure(event.getPressure(0));
		}

		/**
		 * notify releases the waiter only when this method leaves the monitor, so run() sees the
		 * new action. drafted selects REDRAWDRAFT, which freshScreen draws with drawDraftPage
		 * instead of drawAndroidPage.
		 */
		private synchronized void forceRedraw(boolean drafted) {
			if (wakeMe) {
				wakeMe = false;
				this.notify();
			}
			if (drafted) {
				action = REDRAWDRAFT;
			} else {

				action = REDRAW;
			}
		}

		/**
		 * Clamps a new page origin, stores it, queues a redraw and in drag-turn mode may change
		 * page. Normally a page wider than the screen may move between screenWidth-pageWidth and 0
		 * and a narrower one is centred; e.g. pageWidth 1600 on 1080 pixels turns -700 into -520
		 * and 50 into 0, while an 800-pixel page sits at 140. Height follows the same rule.
		 */
		public synchronized void setPageOriginTo(int newpageOriginX,
		                                         int newpageOriginY, boolean postpone) {
			if (!isDragTurnPage) {
				if (pageWidth >= screenWidth) {
					if (pageWidth + newpageOriginX < screenWidth)
						newpageOriginX = screenWidth - pageWidth;
					if (newpageOriginX > 0)
						newpageOriginX = 0;
				} else {
					newpageOriginX = (int) ((screenWidth - pageWidth) / 2);
				}

				if (pageHeight < screenHeight) {
					newpageOriginY = (int) ((screenHeight - pageHeight) / 2);
				} else {
					if (pageHeight + newpageOriginY < screenHeight)
						newpageOriginY = screenHeight - pageHeight;
					if (newpageOriginY > 0)
						newpageOriginY = 0;
				}
			} else {
				// Drag-turn mode clamps the cross axis as above but lets the page overshoot along
				// the turning axis, except before the first and past the last page.
				switch (DragTurnPageType) {
				case 0: {
					// 上下翻页
					if (pageWidth >= screenWidth) {
						if (pageWidth + newpageOriginX < screenWidth)
							newpageOriginX = screenWidth - pageWidth;
						if (newpageOriginX > 0)
							newpageOriginX = 0;
					} else {
						newpageOriginX = (int) ((screenWidth - pageWidth) / 2);
					}
					if (actionPageNum == core.numPages - 1) {
						if (pageHeight >= screenHeight) {
							if (pageHeight + newpageOriginY < screenHeight)
								newpageOriginY = screenHeight - pageHeight;
						} else {
							newpageOriginY = (int) ((screenHeight - pageHeight) / 2);
						}
					} else if (actionPageNum == 0) {
						if (newpageOriginY > 0)
							newpageOriginY = 0;
					}

					break;
				}
				case 1: {
					// 左右翻页
					if (pageHeight >= screenHeight) {
						if (pageHeight + newpageOriginY < screenHeight)
							newpageOriginY = screenHeight - pageHeight;
						if (newpageOriginY > 0)
							newpageOriginY = 0;
					} else {
						newpageOriginY = (int) ((screenHeight - pageHeight) / 2);
					}
					if (actionPageNum == core.numPages - 1) {

						if (pageWidth + newpageOriginX < screenWidth)
							newpageOriginX = screenWidth - pageWidth;
					} else if (actionPageNum == 0) {
						if (newpageOriginX > 0)
							newpageOriginX = 0;
					}
					break;
				}
				}
			}
			pageOriginX = newpageOriginX;
			pageOriginY = newpageOriginY;

			// postpone queues a draft redraw during a drag; the timer's final call passes false,
			// and only such a call can turn the page.
			forceRedraw(postpone);

			// Vertically, a page pulled more than a quarter screen down goes back and one whose
			// bottom rises above three quarters goes forward; horizontally the fractions are one
			// sixth and five sixths. E.g. on a 1920-pixel screen pageOriginY 500 exceeds 480. The
			// handler gets what 10005 with the requested page in arg1.
			if (!postpone&&isDragTurnPage) {
				switch (DragTurnPageType) {
				case 0: {
					// 上下翻页
					if (pageOriginY > screenHeight / 4) {
						changePage(-1);
						if (myhandler != null) {
							Message msgs = myhandler.obtainMessage();
							msgs.what = 10005;
							msgs.arg1 = getCurrPage();
							myhandler.sendMessage(msgs);
						}
					}
					if (pageOriginY + pageHeight < (screenHeight * 3 / 4)) {
						changePage(1);
						if (myhandler != null) {
							Message msgs = myhandler.obtainMessage();
							msgs.what = 10005;
							msgs.arg1 = getCurrPage();
							myhandler.sendMessage(msgs);
						}
					}
					break;
				}
				case 1: {
					// 左右翻页
					if (pageOriginX > screenWidth /6) {
						changePage(-1);
						if (myhandler != null) {
							Message msgs = myhandler.obtainMessage();
							msgs.what = 10005;
							msgs.arg1 = getCurrPage();
							myhandler.sendMessage(msgs);
						}
					}
					if (pageOriginX + pageWidth < (screenWidth * 5 / 6)) {
						changePage(1);
						if (myhandler != null) {
							Message msgs = myhandler.obtainMessage();
							msgs.what = 10005;
							msgs.arg1 = getCurrPage();
							myhandler.sendMessage(msgs);
						}
					}
					break;
				}
				}
			}
		}

		/**
		 * Clamps the scale to minZoom..maxZoom and keeps the page point under touchZoomMidpoint at
		 * the same screen spot. Example: midpoint x 540, origin 0, scale 1 to 2: the page point is
		 * 540 and the new origin 540-1080 = -540, which setPageOriginTo may still clamp.
		 */
		public void setPageScaleTo(float newpageScale, PointF midpoint,
		                           boolean postpone) {
			synchronized (this) {
				if (newpageScale < minZoom) {
					newpageScale = minZoom;
				}

				if (newpageScale > maxZoom) {
					newpageScale = maxZoom;
				}
				float newpagex = (touchZoomMidpoint.x - pageOriginX)
						/ this.pageScale;
				float newpagey = (touchZoomMidpoint.y - pageOriginY)
						/ this.pageScale;
				pageWidth = (int) (core.pageWidth * newpageScale + 0.5);
				pageHeight = (int) (core.pageHeight * newpageScale + 0.5);
				this.pageScale = newpageScale;

				setPageOriginTo((int) (touchZoomMidpoint.x - newpagex * this.pageScale),
						(int) (touchZoomMidpoint.y - newpagey * this.pageScale), postpone);

			}

		}

		/**
		 * Chooses a scale by pageMode (0 whole page, 1 fit width, 2 fit height) unless isSaveZoom
		 * keeps an earlier one, makes it the minimum zoom, sizes and places the page and queues a
		 * full redraw. Example: a 1080x1920 screen and 595x842 page give 1.815 and 2.280, so mode
		 * 0 uses 1.815, pageHeight 1528 and pageOriginY (1920-1528)/2 = 196.
		 */
		public void scalePageToScreen() {

			float xZoomFactor = ((float) screenWidth) / ((float) core.pageWidth);
			float yZoomFactor = ((float) screenHeight)
					/ ((float) core.pageHeight);
			synchronized (this) {

				if (!isSaveZoom || this.pageScale == -1) {
					switch (pageMode) {
					case 0:
						if (xZoomFactor < yZoomFactor)
							pageScale = xZoomFactor;
						else
							pageScale = yZoomFactor;
						break;
					case 1:
						pageScale = xZoomFactor;
						break;
					case 2:
						pageScale = yZoomFactor;
						break;
					}
				}
				minZoom = pageScale;
				pageWidth = (int) (core.pageWidth * pageScale + 0.5);
				pageHeight = (int) (core.pageHeight * pageScale + 0.5);
				switch (pageMode) {
				case 0:
					if (xZoomFactor >= yZoomFactor) {
						pageOriginX = (int) ((screenWidth - pageWidth) / 2);
						pageOriginY = 0;
					} else {
						pageOriginX = 0;
						pageOriginY = (int) ((screenHeight - pageHeight) / 2);
					}
					break;
				case 1:
					pageOriginX = 0;
					if (screenHeight < pageHeight) {
						pageOriginY = 0;
					} else {
						pageOriginY = (int) ((screenHeight - pageHeight) / 2);
					}
					break;
				case 2:

					break;
				}
				forceRedraw(false);
			}
		}

		/**
		 * Sends one pen point to the core in bitmap coordinates, then posts only the rectangle the
		 * core reports changed, shifted back to screen coordinates; eraser mode 3 repaints the
		 * whole surface instead.
		 */
		public void drawPen(float touchX, float touchY, int option,
		                    int pressure) {
			float deltaX = dstRect.left - srcRect.left;
			float deltaY = dstRect.top - srcRect.top;
			int[] values = core.drawPen(core.objID, option, touchX - deltaX
					+ 0.5f, touchY - deltaY + 0.5f, pressure);
			// The -1 values remain when the core returns no 4-value rectangle.
			int left = -1, top = -1, right = -1, bottom = -1;
			if ((values != null) && (values.length == 4)) {
				left = values[0];
				top = values[1];
				right = values[2];
				bottom = values[3];
			}
			int correctX = (int) deltaX;
			int correctY = (int) deltaY;
			// dirty area in screen coordinates
			Rect dirty = new Rect(left + correctX, top + correctY, right
					+ correctX, bottom + correctY);
			if (CurrAction == 3) {

				Canvas canvas = null;
				try {
					canvas = holder.lockCanvas(null);
					synchronized (holder) {
						doDraw(canvas);

					}
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
				return;
			}
			Canvas canvas = null;
			try {

				canvas = holder.lockCanvas(dirty);
				synchronized (holder) {

					if (canvas != null) {
						Rect datarec = new Rect(dirty.left - correctX, dirty.top
								- correctY, dirty.right - correctX, dirty.bottom
								- correctY);
						// The first two posts copy the whole patch and later ones only the dirty
						// rectangle, so both buffers of the surface hold a full page before
						// partial updates begin.
						doubleBuffer++;
						if (doubleBuffer > 2)
						{
							canvas.drawBitmap(bitmap, datarec, dirty, null);
						} else {
							canvas.drawBitmap(bitmap, srcRect, dstRect, null);

						}

					}
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		/**
		 * Sends every batched historical point of a move to the core and merges the reported
		 * rectangles, with -1 as unset, into one dirty area posted once; used for stylus strokes.
		 */
		public void drawPenHistoryAll(MotionEvent event, int option) {
			int left = -1, top = -1, right = -1, bottom = -1;
			float touchX, touchY, touchPressure;

			int cnt = event.getHistorySize();
			float deltaX = dstRect.left - srcRect.left;
			float deltaY = dstRect.top - srcRect.top;

			for (int i = 0; i < cnt; ++i) {
				touchX = event.getHistoricalX(i);
				touchY = event.getHistoricalY(i);
				touchPressure = event.getHistoricalPressure(i);
				int[] values = core.drawPen(core.objID, option, touchX
						- deltaX + 0.5f, touchY - deltaY + 0.5f,
						getPressure(touchPressure));

				if ((values != null) && (values.length == 4)) {
					if (left == -1) {
						left = values[0];
					} else if (left > values[0]) {
						left = values[0];
					}
					if (top == -1) {
						top = values[1];
					} else if (top > values[1]) {
						top = values[1];
					}
					if (right == -1) {
						right = values[2];
					} else if (right < values[2]) {
						right = values[2];
					}
					if (bottom == -1) {
						bottom = values[3];
					} else if (bottom < values[3]) {
						bottom = values[3];
					}
				}
			}
			int correctX = (int) deltaX;
			int correctY = (int) deltaY;
			Rect dirty = new Rect(left + correctX, top + correctY, right
					+ correctX, bottom + correctY);
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas(dirty);
				synchronized (holder) {

					if (canvas != null) {
						Rect datarec = new Rect(dirty.left - correctX, dirty.top
								- correctY, dirty.right - correctX, dirty.bottom
								- correctY);
						doubleBuffer++;
						if (doubleBuffer > 2) {
							canvas.drawBitmap(bitmap, datarec, dirty, null);
						} else {
							canvas.drawBitmap(bitmap, srcRect, dstRect, null);
						}
					}
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		/**
		 * Same screen-to-page conversion as getPageXY, on the current page; reports what 10001
		 * with arg1 1 or 0 like addSealEX.
		 */
		public void addSeal(float touchX, float touchY) {
			int pageX = (int) ((touchX - this.dstRect.left + this.srcRect.left + this.patchX)
					/ pageScale * 50000.0F / core.pageWidth + 0.5);
			int pageY = (int) ((touchY - this.dstRect.top + this.srcRect.top + this.patchY)
					/ pageScale * 50000.0F / core.pageHeight + 0.5);
			synchronized (this) {
				boolean rs = core.addSealNew(actionPageNum, pageX, pageY,
						sealPath, pfxPath, pfxPwd, S_ID, sealMode);
				Message msgs = null;
				if (myhandler != null) {
					msgs = myhandler.obtainMessage();
					msgs.what = 10001;
				}
				if (rs) {
					forceRedraw(false);
					if (msgs != null && myhandler != null) {
						msgs.arg1 = 1;
						myhandler.sendMessage(msgs);
					}
				} else {
					if (myhandler != null) {

						msgs.arg1 = 0;
						myhandler.sendMessage(msgs);
					}
				}
			}
		}

		/**
		 * The origin follows the finger: start origin plus movement, e.g. origin -200, start x 500
		 * and now 450 gives -250. A draft redraw happens now and the full one from the timer 100
		 * ms after the last move.
		 */
		public void dragPDF(MotionEvent event) {
			final float x = touchInitialOriginX + event.getX()
					- touchDragStartX;
			final float y = touchInitialOriginY + event.getY()
					- touchDragStartY;

			setPageOriginTo((int) (x + 0.5), (int) (y + 0.5), true);
			if (dragTimerActive) {
				dragTimer.cancel();
				dragTimerActive = false;
			}
			// the final position is applied once the drag pauses
			dragTimer = new Timer();
			dragTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					setPageOriginTo((int) (x + 0.5), (int) (y + 0.5), false);

					dragTimer.cancel();
					dragTimerActive = false;
				}
			}, 100);
			dragTimerActive = true;
		}

		/**
		 * Moves the node by the finger's movement since the down, added to the left and top from
		 * the hit-test reply.
		 */
		public void dragNode(MotionEvent event, String[] nodeinfoArr) {
			float deltaX = event.getX() - touchDragStartX;
			float deltaY = event.getY() - touchDragStartY;
			int offsetX = Integer.parseInt(nodeinfoArr[4]);
			int offsetY = Integer.parseInt(nodeinfoArr[5]);
			int offsex = Integer.parseInt(nodeinfoArr[6]);
			int offsey = Integer.parseInt(nodeinfoArr[7]);
			offsetX = offsetX + (int) deltaX;
			offsetY = offsetY + (int) deltaY;

			core.setNotePos(core.objID, nodeinfoArr[0], offsetX, offsetY,
					0, 0);
			freshPDF();
		}

		/**
		 * Moves the right and bottom by the finger's movement while keeping the top-left, applied
		 * only if that corner stays right of and below it. Type 10 nodes keep at least
		 * defalutNodeW width: left 100, right 250 and dx -100 give 150, raised to 300. Layout and
		 * screen are then refreshed on the calling thread.
		 */
		public void zoomNode(MotionEvent event, String[] nodeinfoArr,
		                     int nodeType) {
			float deltaX = event.getX() - touchDragStartX;
			float deltaY = event.getY() - touchDragStartY;
			int pagex = Integer.parseInt(nodeinfoArr[4]);
			int pagey = Integer.parseInt(nodeinfoArr[5]);
			int offsex = Integer.parseInt(nodeinfoArr[6]);
			int offsey = Integer.parseInt(nodeinfoArr[7]);
			offsex = offsex + (int) deltaX;
			offsey = offsey + (int) deltaY;
			if (offsey > pagey && offsex > pagex) {
				if (nodeType == 10) {
					if (offsex - pagex < defalutNodeW)
						offsex = pagex + defalutNodeW;
					core.setNotePos(core.objID, nodeinfoArr[0], pagex,
							pagey, offsex, offsey);
				} else
					core.setNotePos(core.objID, nodeinfoArr[0], pagex,
							pagey, offsex, offsey);
			}
			this.computePageInfo();
			this.freshScreen();
		}

		/**
		 * Handles touches for every mode the view does not take: picks the mode from tool type and
		 * CurrAction on down, continues it on move and finishes it on lift.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			fingerNum = event.getPointerCount();
			int action = event.getAction();
			fingerType = event.getToolType(0);
			oldX = currX;
			oldY = currY;
			currX = event.getX();
			currY = event.getY();

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_DOWN:
				// A pending lift message is cancelled, so it fires only after the last lift of a
				// touch sequence.
				allowGesture = oldallowGesture;
				if (b_t_hand) {
					t_hand.cancel();
				}
				// Pen or eraser is remembered so the lift can restore it after a pinch.
				if (CurrAction == 4 || CurrAction == 3) {
					CurrOldAction = CurrAction;
				}
				if (fingerType == MotionEvent.TOOL_TYPE_ERASER
				) {
					CurrAction = 3;

				} else if (fingerType == MotionEvent.TOOL_TYPE_FINGER
				) {
					// Fingers keep the current mode when finger writing is on and otherwise scroll
					// in mode 1; a stylus turns finger gestures off until the next down or up.
					if (isUseFingerWrite)
						;
					else
						CurrAction = 1;
				} else if (fingerType == MotionEvent.TOOL_TYPE_STYLUS) {
					allowGesture = false;
				}
				switch (CurrAction) {
				// No break: an idle touch becomes a page drag and falls into recording the drag
				// start.
				case 0:
					CurrAction = 1;
				case 1:
					touchDragStartX = currX;
					touchDragStartY = currY;
					touchInitialOriginX = pageOriginX;
					touchInitialOriginY = pageOriginY;
					break;
				case 3:
					drawPen(currX, currY, 2, 0);
					break;
				case 4:

					int pressure = getPressure(event);
					drawPen(currX, currY, 0, pressure);
					break;
				// Mode 8 re-reads the last hit-test reply; touching near the right edge enters
				// resize mode 9, inside the box starts a drag, anywhere else clears the drag.
				case 8:
					nodeinfoArr = nodeInfos.split(";");
					int copyleft = Integer.parseInt(nodeinfoArr[4]);
					int copytop = Integer.parseInt(nodeinfoArr[5]);
					int copyright = Integer.parseInt(nodeinfoArr[6]);
					int copybottom = Integer.parseInt(nodeinfoArr[7]);
					if (pageOriginX > 0) {
						copyleft += pageOriginX;
						copyright += pageOriginX;
					}

					this.core.setNotePosEx(core.objID, currNodeName,
							copyleft, copytop, copyright, copybottom, 1);

					boolean iszoomNode = true;
					iszoomNode = currNodeType == 3 ? false : true;
					if (iszoomNode && currX >= copyright - nodeSizeChange
							&& currX <= (copyright + nodeSizeChange)
							&& currY >= (copytop - nodeSizeChange)
							&& currY <= (copybottom + nodeSizeChange)) {
						CurrAction = 9;
						touchDragStartX = currX;
						touchDragStartY = currY;
						touchInitialOriginX = pageOriginX;
						touchInitialOriginY = pageOriginY;
						break;
					} else if (currX >= copyleft && currX <= copyright
							&& currY >= copytop && currY <= copybottom) {
						touchDragStartX = currX;
						touchDragStartY = currY;
						touchInitialOriginX = pageOriginX;
						touchInitialOriginY = pageOriginY;
						candragNode = true;
						xukuangDraw = 1;
						xukuangnode = currNodeName;
						dragNode(event, nodeinfoArr);
						break;
					} else {

						candragNode = false;

					}
					break;
				default: {
					break;
				}
				}
				break;

			case MotionEvent.ACTION_UP:
				allowGesture = oldallowGesture;
				if (b_t_hand) {
					t_hand.cancel();
				}
				// After up_time_togethand ms (500 by default) with no new down, the handler
				// receives a message whose what is viewNo.
				t_hand = new Timer();
				t_hand.schedule(new TimerTask() {
					@Override
					public void run() {
						if (myhandler != null) {
							Message msg = new Message();
							msg.what = viewNo;
							myhandler.sendMessage(msg);
						}
						t_hand.cancel();
						b_t_hand = false;
					}
				}, up_time_togethand);
				b_t_hand = true;
				switch (CurrAction) {
				// Leaving mode 8 or 9 clears the frame, mode 9 finishes the resize with one last
				// zoomNode, and both return to the mode in CurrOldAction.
				case 8:

					nodeinfoArr = nodeInfos.split(";");

					xukuangDraw = 0;
					this.forceRedraw(false);
					CurrAction = CurrOldAction;
					candragNode = false;
					canInsertText = false;
					tempxukuang = null;
					break;

				case 9:
					nodeinfoArr = nodeInfos.split(";");
					xukuangDraw = 0;
					zoomNode(event, nodeinfoArr, currNodeType);
					this.forceRedraw(false);
					CurrAction = CurrOldAction;
					tempxukuang = null;
					candragNode = false;
					canInsertText = false;
					break;

				case 3: {
					drawPen(currX, currY, 1, 0);
					break;
				}

				case 4: {

					drawPen(currX, currY, 1, 0);
				}
				break;
				// The seal is placed at the lift point, then the view returns to idle.
				case 5: {
					addSeal(currX, currY);
					CurrAction = 0;
					break;
				}

				default: {
					candragNode = false;
					CurrAction = 0;
					break;
				}

				}

				// Pen and eraser survive a lift and CurrOldAction is then cleared; the case falls
				// through to ACTION_POINTER_UP, which only breaks.
				switch (CurrOldAction) {
				case 3:
				case 4:
					CurrAction = CurrOldAction;
					break;
				}

				CurrOldAction = 0;
			case MotionEvent.ACTION_POINTER_UP:

				break;

			case MotionEvent.ACTION_MOVE:
				fingerNum = event.getPointerCount();
				// More than two pointers are ignored, as are fingers while gestures are off.
				if (fingerNum > 2)
				{
					return true;
				}
				fingerType = event.getToolType(0);
				if (!allowGesture && fingerType == MotionEvent.TOOL_TYPE_FINGER) {
					return true;
				}

				// A stylus moving after a pinch begun in pen mode returns to pen.
				if (fingerType == MotionEvent.TOOL_TYPE_STYLUS
						&& CurrOldAction == 4) {
					CurrAction = 4;
				}
				switch (CurrAction) {
				case 1: {
					if (candragNode) {
						String[] nodeinfoArr = nodeInfos.split(";");
						xukuangDraw = 1;
						xukuangnode = currNodeName;
						dragNode(event, nodeinfoArr);

						break;
					} else {
						dragPDF(event);
						break;
					}
				}
				case 2: {
					if (fingerNum == 1) {
						break;
					}
					float newSpacing = spacing(event);
					// The scale follows finger spread: scale 1.5 at spacing 200 moving to 300
					// gives 2.25, clamped to maxZoom. As in dragPDF, a draft redraw comes now and
					// the full one 100 ms after the last move.
					float newScale = touchInitialScale * newSpacing
							/ touchInitialSpacing;

					midpoint(newtouchZoomMidpoint, event);

					setPageScaleTo(newScale, newtouchZoomMidpoint, true);

					oldtouchZoomMidpoint.x = newtouchZoomMidpoint.x;
					oldtouchZoomMidpoint.y = newtouchZoomMidpoint.y;

					if (dragTimerActive) {
						dragTimer.cancel();
						dragTimerActive = false;
					}
					dragTimer = new Timer();
					dragTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							setPageScaleTo(newScale, newtouchZoomMidpoint, false);
							dragTimer.cancel();
							dragTimerActive = false;
						}
					}, 100);
					dragTimerActive = true;
					break;
				}

				case 3: {

					drawPen(currX, currY, 2, getPressure(event));
					break;
				}

				case 4: {

					// A stylus replays the batched points; a finger sends only the current one.
					if (fingerType == MotionEvent.TOOL_TYPE_STYLUS) {
						drawPenHistoryAll(event, 0);
					} else
						drawPen(currX, currY, 0,
								getPressure(event));
					break;
				}

				case 8:
					if (!candragNode) {
						break;
					}
					nodeinfoArr = nodeInfos.split(";");
					xukuangDraw = 1;
					xukuangnode = currNodeName;
					dragNode(event, nodeinfoArr);

					break;
				case 9: {
					nodeinfoArr = nodeInfos.split(";");
					xukuangDraw = 2;
					xukuangnode = currNodeName;
					zoomNode(event, nodeinfoArr, currNodeType);
					break;
				}
				default: {
					break;
				}

				}
				break;
			// A second pointer starts a pinch in mode 2 unless allzoom is false, in which case
			// finger gestures stop for this touch.
			case MotionEvent.ACTION_POINTER_DOWN:

				fingerType = event.getToolType(0);
				if (!allzoom) {
					allowGesture = false;
					break;
				}
				if (CurrAction == 4 || CurrAction == 3) {
					CurrOldAction = CurrAction;
				}
				touchInitialSpacing = spacing(event);
				touchInitialScale = pageScale;
				CurrAction = 2;
				midpoint(touchZoomMidpoint, event);
				oldtouchZoomMidpoint.x = touchZoomMidpoint.x;
				oldtouchZoomMidpoint.y = touchZoomMidpoint.y;
				break;
			}

			return true;
		}

		/**
		 * Under the lock, sleeps while action is SLEEP (forced when the document has no pages),
		 * lays out the patch, copies the request to localAction and resets it to SLEEP; then
		 * renders outside the lock. GOTOPAGE moves the core and refits the page, which queues a
		 * REDRAW for the next pass.
		 */
		@Override
		public void run() {
			// Replaces any earlier request, so the first pass goes to the current page.
			action = GOTOPAGE;
			while (action != DIE) {

				synchronized (this) {
					if (core.numPages == 0) {
						action = SLEEP;
					}
					while (action == SLEEP) {
						wakeMe = true;
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					switch (action) {
					case REDRAW: {
						computePageInfo();
						break;
					}
					case GOTOPAGE: {
						computePageInfo();
						break;
					}
					case REDRAWDRAFT: {
						computePageInfo();
						break;
					}
					}
					// localAction lets freshScreen pick full or draft drawing after the lock is
					// released, while new requests can arrive.
					localAction = action;
					if (action != DIE) {
						action = SLEEP;
					}
				}

				switch (localAction) {
				case REDRAW:
					freshScreen();
					break;
				case GOTOPAGE:
					core.gotoPageNew(actionPageNum);
					scalePageToScreen();
					break;

				case REDRAWDRAFT:
					freshScreen();
					break;
				}
			}
		}

		/**
		 * Reallocates the bitmap only when the patch size changed, detaching the old one and
		 * attaching the new; background and overlay text are painted at allocation. It then lays
		 * out the core page, draws full or draft, adds the node frame and posts the result,
		 * sending what 10003; errors send what 10002 with arg1 1.
		 */
		private void freshScreen() {
			Canvas canvas = null;
			try {
				if (bitmap == null || bitmap.getWidth() != patchW
						|| bitmap.getHeight() != patchH) {
					if (bitmap != null) {
						this.core.detachPageBmp(bitmap, this.core.objID);
					}
					bitmap = Bitmap.createBitmap(patchW, patchH,
							Bitmap.Config.ARGB_8888);

					if (isSetbackGround && background != null) {
						Canvas ctemp = new Canvas(bitmap);
						Matrix matrix = new Matrix();
						float scale1 = (float) patchW / background.getWidth();
						matrix.setScale(scale1, scale1);
						ctemp.drawColor(Color.WHITE);
						ctemp.drawBitmap(background, matrix, null);
						if (isChaoxie && !chaoxieContent.equals("")) {

							Paint p = new Paint();
							p.setAlpha(100);
							p.setTextSize(160.0f);
							ctemp.drawText(chaoxieContent,
									(bitmap.getWidth() / 2) - 80,
									(bitmap.getHeight() / 2) + 40, p);
						}
					}
					this.core.attachPageBmp(bitmap, this.core.objID);

				}

				core.setAndroidPageInfo(core.objID, pageScale, pageScale,
						patchX, patchY, patchW, patchH);

				if (1 == localAction) {
					core.drawAndroidPage(core.objID);
				} else {
					core.drawDraftPage(core.objID);
				}
				switch (xukuangDraw) {
				case 1:
					drawxukuang(xukuangnode, false);
					break;

				case 2:
					drawxukuang(xukuangnode, true);
					break;

				default:
					break;
				}

				try {

					canvas = holder.lockCanvas(null);
					synchronized (holder) {
						doDraw(canvas);
						if (myhandler != null) {
							Message msgs = myhandler.obtainMessage();
							msgs.what = 10003;
							myhandler.sendMessage(msgs);
						}
					}
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			} catch (Exception e) {
				if (myhandler != null) {
					Message msgs = myhandler.obtainMessage();
					msgs.what = 10002;
					msgs.arg1 = 1;
					myhandler.sendMessage(msgs);
				}
				e.printStackTrace();
			}

		}

		/**
		 * Grey backdrop, the page patch, then a page label; getCurrPage()+1 is added before string
		 * concatenation, so page 0 of 5 shows 1/5.
		 */
		protected void doDraw(Canvas canvas) {

			if (null == canvas || null == bitmap) {
				return;
			}
			canvas.drawRGB(128, 128, 128);
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);

			// page number label
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			paint.setColor(Color.DKGRAY);
			canvas.drawRect(0, 100, 60, 125, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(18);
			canvas.drawText(getCurrPage() + 1 + "/" + getPageCount(), 10, 120,
					paint);

		}

		/**
		 * Maps 0..1 pressure to 1..1023: 0.5 gives 512, 1.0 gives 1024 clamped to 1023, and 0
		 * gives 1.
		 */
		private int getPressure(float pressure) {
			int retval = (int) (pressure * 1024f);
			if (retval < 1) {
				retval = 1;
			} else if (retval > 1023) {
				retval = 1023;
			}
			return retval;
		}

		/**
		 * Fits the patch to what can be visible: at most one screen, starting at the scrolled-off
		 * part of the page. Example: page 1600x2263, screen 1080x1920 and origin (-300,-100)
		 * render page pixels from (300,100) into a 1080x1920 patch drawn at screen (0,0); an
		 * 800-wide page at origin 140 gets patchX 0 and dstRect from 140 to 940.
		 */
		private void computePageInfo() {
			patchW = pageWidth;
			patchH = pageHeight;
			patchX = -pageOriginX;
			patchY = -pageOriginY;

			if (patchX < 0)
				patchX = 0;
			if (patchW > screenWidth)
				patchW = screenWidth;

			srcRect.left = 0;
			// A patch that would pass the page's right edge is moved left and srcRect skips the
			// extra; origin -700 on a 1600-wide page gives patchX 520 and srcRect.left 180, so
			// drawing still starts at page pixel 700.
			if (patchX + patchW > pageWidth) {
				srcRect.left += patchX + patchW - pageWidth;
				patchX = pageWidth - patchW;
			}

			if (patchY < 0)
				patchY = 0;
			if (patchH > screenHeight)
				patchH = screenHeight;

			srcRect.top = 0;
			if (patchY + patchH > pageHeight) {
				srcRect.top += (patchY + patchH - pageHeight);
				patchY = pageHeight - patchH;
			}

			dstRect.left = pageOriginX;
			if (dstRect.left < 0.0f)
				dstRect.left = 0.0f;

			dstRect.top = pageOriginY;
			if (dstRect.top < 0.0f)
				dstRect.top = 0.0f;

			dstRect.right = dstRect.left + patchW;
			srcRect.right = srcRect.left + patchW;

			// Both rects are trimmed by the same amount so neither passes the screen edge and
			// their widths stay equal.
			if (srcRect.right > screenWidth) {
				dstRect.right -= (srcRect.right - screenWidth);
				srcRect.right = screenWidth;
			}
			if (dstRect.right > screenWidth) {
				srcRect.right -= (dstRect.right - screenWidth);
				dstRect.right = screenWidth;
			}

			dstRect.bottom = dstRect.top + patchH;
			srcRect.bottom = srcRect.top + patchH;

			if (srcRect.bottom > screenHeight) {
				dstRect.bottom -= (srcRect.bottom - screenHeight);
				srcRect.bottom = screenHeight;
			}
			if (dstRect.bottom > screenHeight) {
				srcRect.bottom -= (dstRect.bottom - screenHeight);
				dstRect.bottom = screenHeight;
			}
		}

		/**
		 * Reads the node's origin (6, 7) and extent (8, 9), converts both corners to screen pixels
		 * and removes a narrow page's centering offset so the frame lands in bitmap coordinates.
		 */
		public void drawxukuang(String xukuangnode, boolean SelorMoveZ) {

			String ltpagexs = core.getValueEx(core.objID, xukuangnode,
					8, "", 0, "");
			String ltpageys = core.getValueEx(core.objID, xukuangnode,
					9, "", 0, "");
			String ltpagexst = core.getValueEx(core.objID, xukuangnode,
					6, "", 0, "");
			String ltpageyst = core.getValueEx(core.objID, xukuangnode,
					7, "", 0, "");
			int ncpagex = Integer.parseInt(ltpagexs);
			int ncpagey = Integer.parseInt(ltpageys);
			int ncpagexst = Integer.parseInt(ltpagexst);
			int ncpageyst = Integer.parseInt(ltpageyst);

			float[] tnctxys = getScreenXYFormPageXY(ncpagexst, ncpageyst);
			float[] tnctxys1 = getScreenXYFormPageXY((ncpagexst + ncpagex),
					(ncpageyst + ncpagey));
			if (pageWidth < screenWidth) {

				tnctxys[0] -= (int) ((screenWidth - pageWidth) / 2);
				tnctxys1[0] -= (int) ((screenWidth - pageWidth) / 2);
			}
			drawxukuang((int) tnctxys[0], (int) tnctxys[1], (int) tnctxys1[0],
					(int) tnctxys1[1], SelorMoveZ);

		}

		/**
		 * Draws into the bitmap, not the surface, so the frame appears with the following doDraw.
		 * With isZoomNode a circle of radius nodeSizeChange marks the bottom-right handle. In mode
		 * 11 a line is added 10 pixels right of the right edge of the node given by query 120,
		 * from its top to its bottom.
		 */
		public void drawxukuang(int ncx, int ncy, int ncx1, int ncy1,
		                         boolean isZoomNode) {
			Canvas ctmp = new Canvas(bitmap);
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setAlpha(125);
			p.setColor(xukuangColor);

			Rect cliprc = new Rect();
			cliprc.left = ncx - 2;
			cliprc.top = ncy - 2;
			cliprc.right = ncx1 + 2;
			cliprc.bottom = ncy1 + 2;

			ctmp.drawLine(ncx, ncy, ncx1, ncy, p);
			ctmp.drawLine(ncx, ncy, ncx, ncy1, p);
			ctmp.drawLine(ncx, ncy1, ncx1, ncy1, p);
			ctmp.drawLine(ncx1, ncy, ncx1, ncy1, p);

			// 圆形
			if (isZoomNode) {
				RectF hand = new RectF();
				hand.left = ncx1 - nodeSizeChange;
				hand.top = ncy1 - nodeSizeChange;
				hand.right = ncx1 + nodeSizeChange;
				hand.bottom = ncy1 + nodeSizeChange;
				ctmp.drawOval(hand, p);
			}

			// 画下划线
			if (CurrAction == 11)
			{
				String nodeInfos = core.getValueEx(core.objID, xukuangnode,
						120, "", 0, "");
				if (!nodeInfos.startsWith("errorcode")) {
					String ltpagexs = core.getValueEx(core.objID, nodeInfos,
							8, "", 0, "");
					String ltpageys = core.getValueEx(core.objID, nodeInfos,
							9, "", 0, "");
					String ltpagexst = core.getValueEx(core.objID, nodeInfos,
							6, "", 0, "");
					String ltpageyst = core.getValueEx(core.objID, nodeInfos,
							7, "", 0, "");
					int ncpagex = Integer.parseInt(ltpagexs);
					int ncpagey = Integer.parseInt(ltpageys);
					int ncpagexst = Integer.parseInt(ltpagexst);
					int ncpageyst = Integer.parseInt(ltpageyst);

					float[] tnctxys = getScreenXYFormPageXY(ncpagexst + ncpagex,
							ncpageyst);
					float[] tnctxys1 = getScreenXYFormPageXY((ncpagexst + ncpagex),
							(ncpageyst + ncpagey));
					ctmp.drawLine(tnctxys[0]+10,tnctxys[1], tnctxys1[0]+10, tnctxys1[1],  p);
				}

			}

		}

	}

}
