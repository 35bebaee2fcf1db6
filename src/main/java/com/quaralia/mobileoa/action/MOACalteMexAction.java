/*
 * Builds the handwriting toolbar view and passes each tap to the host activity through
 * caltemexOperateAct, as an operation code plus an optional parameter map. The first time the
 * write area is about to draw, it creates a second DJContentView as wide as the screen, requests a
 * licence, attaches amplifyhandle, logs in, and adds the view to that area. When that view posts a
 * message, amplifyhandle reads its nodes and clears it. The values "-1" and "-2" become Space and
 * Enter, and anything else is forwarded as Write. The Write and browse tabs swap enabled states
 * and icons so that only the inactive tab can be tapped.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class MOACalteMexAction implements View.OnClickListener
{

	public View operationView;

	/**
	 * Codes sent as the first argument of OperatedjContentView. Write carries the read nodes under
	 * "node", and WriteStats carries a "write_nodename" entry. Space and Enter send null from the
	 * buttons but an empty map from amplifyhandle.
	 */
	public  final static int OperateType_Space=2;
	public  final static int OperateType_Enter=3;

	public  final static int OperateType_Write=1;
	public  final static int OperateType_WriteStats=4;
	public  final static int OperateType_Delete=5;
	public  final static int OperateType_CatStats=6;
	public  final static int OperateType_SetStats=7;
	public final static int OperateType_Create=8;
	public final static int OperateType_Clean=9;

	ImageView ivSetting;
	
	Context context;



	TextView tvWrite,tvCat,tvSetting;

	ImageView ivWrite,ivCat;


	LinearLayout linCat;
	
	Button btnCreate,btnClean,btnEnter,btnSpace,btnDelete;
	LinearLayout linWrite,linSetting;
	LinearLayout linWriteArea,linOperateArea;
	
	
	/**
	 * Implemented by the activity passed to the constructor. The map argument may be null, so
	 * implementations must check it before reading keys.
	 */
	public interface caltemexOperateAct
	{
		public void OperatedjContentView(int OperatedjContentViewType, HashMap<String, Object> obj);
	}
	
	public caltemexOperateAct moperateAct;
	public  MOACalteMexAction(Context mcontext,DJContentView _contentView){//构造函数

		contentView=_contentView;
		// The Context passed in must be an Activity that implements caltemexOperateAct, or this cast
		// throws ClassCastException while the object is being built.
		moperateAct=(caltemexOperateAct) mcontext;

		operationView = LayoutInflater.from(mcontext).inflate(R.layout.moa_todo_caltemex_layout, null);//inflate（加载,要渲染的布局文件）
		context=mcontext;



		tvWrite=(TextView) operationView.findViewById(R.id.tvWrite);
		tvCat=(TextView) operationView.findViewById(R.id.tvCat);
		tvSetting=(TextView) operationView.findViewById(R.id.tvSetting);

		ivWrite=(ImageView) operationView.findViewById(R.id.ivWrite);
		ivCat=(ImageView) operationView.findViewById(R.id.ivCat);



		linCat=(LinearLayout) operationView.findViewById(R.id.linCat);

		btnCreate=(Button) operationView.findViewById(R.id.btncreate);
		btnClean=(Button) operationView.findViewById(R.id.btnClean);

		btnEnter=(Button) operationView.findViewById(R.id.btnEnter);
		btnSpace=(Button) operationView.findViewById(R.id.btnSpace);
		btnDelete=(Button) operationView.findViewById(R.id.btnDelete);

		linWrite=(LinearLayout) operationView.findViewById(R.id.linWrite);
		linSetting=(LinearLayout) operationView.findViewById(R.id.linSetting);
		linWriteArea=(LinearLayout) operationView.findViewById(R.id.linWriteArea);
		linOperateArea=(LinearLayout) operationView.findViewById(R.id.linOperateArea);
		// The operate area stays hidden until the Write tab is tapped, and tapping the browse tab
		// hides it again.
		linOperateArea.setVisibility(View.GONE);

		btnClean.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		btnSpace.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		linWrite.setOnClickListener(this);
		linSetting.setOnClickListener(this);
		
		
		linCat.setOnClickListener(this);
		
		
		//批注显示区域的布局监听
		linWriteArea.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				//防止重复创建批注控件
				if (isAmplifyListener)
				{
					// If the view already exists it is reused instead of being rebuilt.
					if (amplifycontentView==null)
					{
						WindowManager wm = (WindowManager) mcontext
								.getSystemService(Context.WINDOW_SERVICE);
						int width = wm.getDefaultDisplay().getWidth();
						// Uses the full default display width and a height of 200dp converted by
						// DensityUtil, minus 20.
						amplifycontentView = new DJContentView(mcontext, true, width, DensityUtil.dip2px(context, 200)-20, 0);
						amplifycontentView.setPenProp(8, 0);
						//获取正式授权
						try {
							// A failed licence request is only printed; the view is still
							// configured and added to the area.
							String licOK = amplifycontentView.getLicOnline("http://www.caltemex.cn:9239", MOABaseInfo.getDJUserId());
							System.out.println("licOK:"+licOK);
						} catch (ClientProtocolException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// Attaching the handler routes messages posted by this view to
						// amplifyhandle below.
						amplifycontentView.setMyhandler(amplifyhandle);

						amplifycontentView.login(FrmDBService.getConfigValue("MOAConfigKeys_LoginId"), 2, "");
					}


					
					linWriteArea.addView(amplifycontentView);
					isAmplifyListener = false;
				}
				return true;
			}

		});
	}

	public View getView() {
		return operationView;
	}


	/**
	 * Stays true until the first pre-draw adds the view; from then on, later frames skip the
	 * listener body.
	 */
	private boolean isAmplifyListener = true;
	private DJContentView amplifycontentView = null;

	/**
	 * Computed once when the object is built: the external storage root followed by "/fonts/".
	 */
	public String FontPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/fonts/";

	public void LoadFont(DJContentView amplifycontentView2)
	{
		amplifycontentView2.setValue("SET_FONTFILES_PATH", FontPath);//在这个路径下面找需要的资源文件
	}
	
	/**
	 * Call this only after the write area has drawn once, because amplifycontentView is created in
	 * that pre-draw pass and is null before it.
	 */
	public void setPen(int operateType,int operateValue)
	{
		amplifycontentView.setPenProp(operateType, operateValue);
	}
	
	@Override
	public void onClick(View view) {

		if (view==linWrite)
		{
			linOperateArea.setVisibility(View.VISIBLE);

			// The pattern yyyyMMddHHmmss has one-second resolution, so two taps within the same
			// second produce the same "Hand" node name.
			Date   date=new   Date();
			SimpleDateFormat   dateFormat=new   SimpleDateFormat("yyyyMMddHHmmss");
			String   str=dateFormat.format(date);
			String nodename="Hand"+str;

			HashMap<String,Object> obj=new HashMap<String, Object>();
			obj.put("write_nodename", nodename);
			moperateAct.OperatedjContentView(OperateType_WriteStats, obj);
			setBottomBtns(view);
		}
		else if (view==linCat)
		{
			linOperateArea.setVisibility(View.GONE);

			moperateAct.OperatedjContentView(OperateType_CatStats, null);
			setBottomBtns(view);
		}
		else if (view==linSetting)
		{
			// Settings only notifies the host; tab states and the operate area stay as they are.
			moperateAct.OperatedjContentView(OperateType_SetStats, null);
		}
		else if (view==btnCreate)
		{

			// Sends the same WriteStats request as the Write tab with a fresh node name, but
			// leaves the tab states and the operate area unchanged.
			Date   date=new   Date();
			SimpleDateFormat   dateFormat=new   SimpleDateFormat("yyyyMMddHHmmss");
			String   str=dateFormat.format(date);
			String nodename="Hand"+str;

			HashMap<String,Object> obj=new HashMap<String, Object>();
			obj.put("write_nodename", nodename);
			moperateAct.OperatedjContentView(OperateType_WriteStats, obj);
		}
		else if (view==btnClean)
		{
			moperateAct.OperatedjContentView(OperateType_Clean, null);
		}
		else if (view==btnDelete)
		{
			moperateAct.OperatedjContentView(OperateType_Delete, null);
		}
		else if (view==btnEnter)
		{
			moperateAct.OperatedjContentView(OperateType_Enter, null);
		}
		else if (view==btnSpace)
		{
			moperateAct.OperatedjContentView(OperateType_Space, null);
		}
		
	}

	//设置底部按钮显示样式
	private void setBottomBtns(View view)
	{
		if (view==linWrite)
		{
			tvWrite.setEnabled(false);
			linWrite.setEnabled(false);
			linCat.setEnabled(true);
			tvCat.setEnabled(true);
			ivWrite.setImageResource(R.drawable.moa_caltemex_write2);
			ivCat.setImageResource(R.drawable.moa_caltemex_browse);
		}
		else
		{
			linCat.setEnabled(false);
			tvCat.setEnabled(false);
			tvWrite.setEnabled(true);
			linWrite.setEnabled(true);
			ivWrite.setImageResource(R.drawable.moa_caltemex_write);
			ivCat.setImageResource(R.drawable.moa_caltemex_browse2);
		}
		
	}

	DJContentView contentView;
	
	/**
	 * Uses the no-argument Handler constructor, so messages run on the Looper of the thread that
	 * builds this object.
	 */
	private Handler amplifyhandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String nodes = amplifycontentView.getNodes();
			HashMap<String,Object>obj=new HashMap<String,Object>();

			// The nodes are read before undoAll runs so they are not lost, and the pad is then
			// cleared for the next input.
			amplifycontentView.undoAll(true);

			// "-1" and "-2" act as sentinels for Space and Enter and send an empty map. Any other
			// string is forwarded unchanged as Write under the key "node".
			if (nodes.equals("-1")) {
				moperateAct.OperatedjContentView(OperateType_Space,obj);


			}else if (nodes.equals("-2"))
			{
				moperateAct.OperatedjContentView(OperateType_Enter,obj);
			}

			else
			{

				obj.put("node", nodes);

				moperateAct.OperatedjContentView(OperateType_Write,obj);
			}



			super.handleMessage(msg);
		};
	};



}
