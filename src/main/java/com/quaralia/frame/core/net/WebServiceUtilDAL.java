/*
 * Calls one SOAP 1.1 web service operation through ksoap2 and returns its result as text. The
 * constructor builds the request from the namespace and method name, addProperty appends
 * parameters to it, and start sends it and reads the response.
 */
package com.quaralia.frame.core.net;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtilDAL {
	
	private String httpURL = "";
	private String nameSpace = "";
	private String method = "";
	/**
	 * Built once and kept; added properties stay on it, so a second start call resends everything
	 * added before.
	 */
	private SoapObject request=null;
	
	/***
	 * 初始化数据访问层对象
	 * @param httpURL WebService 地址
	 * @param method 
	 * @param nameSpace "http://tempuri.org/"
	 */
	public WebServiceUtilDAL(String httpURL, String method, String nameSpace) {
		this.httpURL = httpURL;
		this.nameSpace = nameSpace;
		this.method = method;
		request = new SoapObject(this.nameSpace, this.method);
	}
	
	/***
	 * 添加调用webservice需要传入的参数
	 * @param key
	 * @param value
	 */
	public void addProperty(String key, Object value){
		request.addProperty(key, value);
    }

	/**
	 * 调用WebService方法
	 * @return WebService方法返回值
	 */
	public String start(){
		String initString=null;
		
		//SoapSerializationEnvelope.VER11 即 110 为 soap 1.1版本
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		// Makes ksoap2 use the encoding expected by .NET web services.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		
		HttpTransportSE transport = new HttpTransportSE(this.httpURL);
		try {
			// The SOAP action is the namespace joined directly with the method name, so the
			// namespace needs its trailing slash, as in the constructor's example.
			transport.call(this.nameSpace + this.method, envelope);

			initString=envelope.getResponse().toString(); 
				
		} catch (Exception e) {
			// Any transport, fault or parsing exception yields null, so callers must treat null as
			// failure.
			initString=null;
			e.printStackTrace();
		}
		
		return initString;
		
	}
}
