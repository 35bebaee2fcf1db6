/* Stand-in for the document-signing engine's DallaVexUtil, a wrapper of a native library that is not available: every call behaves as "no engine" (nothing opens, licences and logins are refused). */
package dallaVex;

import android.graphics.Bitmap;

/**
 * The engine wrapper DJContentView drives. With no engine behind it no document is ever open:
 * objID, numPages and the page size stay 0, calls that return a code return 0 (failure; the engine's
 * success is 1), calls that return data return null, and calls that return text return an
 * "errorcode" string, which is how callers recognise a failed call. verifyLic and login always
 * refuse, so DJContentView's licence check stays in force.
 */
public class DallaVexUtil {

	/** Text returned by calls that return text; callers test it with startsWith("errorcode"). */
	private static final String NO_ENGINE = "errorcode:no engine";

	/** The open document, 0 when none. */
	public int objID;
	public int numPages;
	public int pageWidth;
	public int pageHeight;

	public int openFile() {
		return 0;
	}

	public int openFile(String fileName) {
		return 0;
	}

	public int openFile(String fileName, int pageModel) {
		return 0;
	}

	public int openFile(byte[] data) {
		return 0;
	}

	public int openTempFile(String fileName) {
		return 0;
	}

	public int openTempFile(byte[] data) {
		return 0;
	}

	public int mergeFile(int objId, String fileName, int index) {
		return 0;
	}

	public int getPageCount(int objId) {
		return 0;
	}

	public int saveFile(int objId, String fileName) {
		return 0;
	}

	public byte[] getData(int objId) {
		return null;
	}

	public byte[] getAIPData(int objId) {
		return null;
	}

	public byte[] getAttachData(int objId, int index) {
		return null;
	}

	public int login(int objId, String userName, int type, String pwd) {
		return 0;
	}

	public int verifyLic(String serialNo, String lic) {
		return 0;
	}

	public int setUserInfoEx(int objId, String name, int type, int red, String id) {
		return 0;
	}

	public int setValue(int objId, String key, String value) {
		return 0;
	}

	public String getValueEx(int objId, String key, int type, String dest, int num, String ext) {
		return NO_ENGINE;
	}

	public int insertNote(int objId, String name, int type, int page, int x, int y, int w, int h) {
		return 0;
	}

	public int insertEmbFile(int objId, String sid, String fileName, int size, int showType, int pageNum) {
		return 0;
	}

	public int insertEmptyPage(int pageWidth, int pageHeight, int pageNumber) {
		return 0;
	}

	public int getNoteNum(int objId, int page, int type) {
		return 0;
	}

	public String getNoteByIndex(int objId, int page, int index) {
		return NO_ENGINE;
	}

	public int delNode(int objId, String nodes) {
		return 0;
	}

	public String hitTest(int objId, float x, float y) {
		return NO_ENGINE;
	}

	public String copyNodes(int objId) {
		return NO_ENGINE;
	}

	public int pasteNodes(int objId, String nodes) {
		return 0;
	}

	public int pasteNodesEx(int objId, String nodes, int pageNum, int pageX, int pageY, int offsetX, int offsetY) {
		return 0;
	}

	public int pasteNodesToArea(int objId, String nodes, String pageXYs) {
		return 0;
	}

	public String findText(int objId, String text, int start, int size, int pageIndex, int options) {
		return NO_ENGINE;
	}

	public String findTextEx(int objId, String text, int start, int size, int pageIndex, int options,
			int options2) {
		return NO_ENGINE;
	}

	public int setPenProp(int option, int value) {
		return 0;
	}

	/** The rectangle to redraw after a pen stroke; null when nothing was drawn. */
	public int[] drawPen(int objId, int option, float x, float y, int pressure) {
		return null;
	}

	public int setNotePos(int objId, String name, int left, int top, int right, int bottom) {
		return 0;
	}

	public int setNotePosEx(int objId, String name, int left, int top, int right, int bottom, int option) {
		return 0;
	}

	public int setSealBmpData(int objId, String bmp, int option) {
		return 0;
	}

	public int setSealMode(int objId, int mode) {
		return 0;
	}

	public int addSeal(int objId, String pagePos, String name, String option) {
		return 0;
	}

	public boolean addSealNew(int pageIndex, int x, int y, String sealPath, String pfxPath, String pfxPwd,
			String sid, int sealMode) {
		return false;
	}

	public int undo(int objId) {
		return 0;
	}

	public int undoAll(int objId) {
		return 0;
	}

	public void cancelDrawPage(int objId) {
	}

	public int attachPageBmp(Bitmap bitmap, int objId) {
		return 0;
	}

	public int detachPageBmp(Bitmap bitmap, int objId) {
		return 0;
	}

	public int drawAndroidPage(int objId) {
		return 0;
	}

	public int drawDraftPage(int objId) {
		return 0;
	}

	public int setAndroidPageInfo(int objId, float scaleX, float scaleY, int x, int y, int width, int height) {
		return 0;
	}

	public int gotoPageNew(int page) {
		return 0;
	}
}
