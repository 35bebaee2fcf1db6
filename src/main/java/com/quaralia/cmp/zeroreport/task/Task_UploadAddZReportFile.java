/*
 * Uploads a local file to the zero-report service as an attachment of one report. execute builds
 * the upload page address from the web-service URL with a query string carrying the user GUID, a
 * fresh attachment GUID, the file name, the report GUID and the token. It then hands the file to
 * PostFileToService, which streams it as a single multipart part over HTTP POST. The task yields
 * the local path on success and null otherwise.
 */
package com.quaralia.cmp.zeroreport.task;

import com.quaralia.cmp.zeroreport.action.CMPZeroReportAction;
import com.quaralia.frame.core.task.BaseRequestor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 新建零汇报上传文件
 */
public class Task_UploadAddZReportFile extends BaseRequestor
{
    public String filename; // 文件名

    public String filepath; // 文件地址

    public String rowguid; // 零汇报业务GUID

    @Override
    public Object execute() {
        String serviceURL = CMPZeroReportAction.getEpointZeroReportWebserviceURL();
        // The upload page is addressed beside the web service: a URL ending in ZreportServer.asmx
        // becomes the same path ending in UpdateAttachFile.aspx, and a URL without that name is
        // left unchanged.
        serviceURL = serviceURL.replace("ZreportServer.asmx", "UpdateAttachFile.aspx");
        // Each call draws a new random GUID, so two uploads of the same file carry different
        // AttachGuid values.
        String fileRowguid = UUID.randomUUID().toString();
        String updateFileUrl = String.format("%s?UserGuid=%s&AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s",
                serviceURL, CMPZeroReportAction.getEpointZeroReportUserGuid(), fileRowguid, filename, rowguid,
                CMPZeroReportAction.getToken());
        System.out.println(filepath);

        System.out.println(updateFileUrl);
        boolean result = PostFileToService(filepath, updateFileUrl);
        // On success the caller gets back the same path it supplied; a failure returns null.
        return result ? filepath : null;
    }

    /**
     * 将文件以multipart格式上传到服务端
     * 
     * @param filepath
     *            要上传的文件物理地址
     * @param updateFileUrl
     *            上传的接口地址
     */
    public static boolean PostFileToService(String filepath, String updateFileUrl) {
        // 设置boundary值(下面用的到)
        String BOUNDARY = "******";
        // Any exception, from opening the connection to reading the reply, is printed and turned
        // into false.
        try {
            URL url = new URL(updateFileUrl);
            // Url连接
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // POST方式
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            // 属性设置

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // The boundary named in this header must match the delimiter lines written into the
            // body below, or the parts cannot be told apart.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            con.setRequestProperty("enctype", "multipart/form-data");

            // 写数据(上传文件)
            // 这个对象是传递输出流用的，下面二进制数据需要与”\\r\\n”拼接成字符串格式的，再通过输出流传递到服务器。
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());

            // The part's filename is the text after the last '/', so /sdcard/a/b.doc gives b.doc;
            // a path without '/' is used whole because lastIndexOf returns -1.
            ds.writeBytes("--" + BOUNDARY + "\r\n");// post数据头开始
            // 下面为拼接文件部分的头信息
            ds.writeBytes("Content-Disposition:form-data;" + "name=\"file\"; " + "filename=\""
                    + filepath.substring(filepath.lastIndexOf("/") + 1) + "\"\r\n");
            // This blank line ends the part headers, and the raw file bytes follow it directly.
            ds.writeBytes("\r\n");
            // Closing in finally releases the file even when copying throws and the exception goes
            // on to the outer catch.
            FileInputStream fStream = new FileInputStream(filepath);
            try {
                // 缓冲区设置
                int bufferSize = 8 * 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                // Inputstream数据通过循环传递的输出流中
                while ((length = fStream.read(buffer)) != -1)
                {
                    // 写入数据到输出流中
                    ds.write(buffer, 0, length);
                }
            } finally {
                // 关闭流处理
                fStream.close();
            }

            // 换行 && 结束数据块
            ds.writeBytes("\r\n");
            ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");
            ds.flush();
            ds.close();
            // Only HTTP 200 counts as success; any other code returns false without reading the
            // body.
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
            {
                InputStream is = con.getInputStream();
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                int ch;
                byte[] b = new byte[256];
                while ((ch = is.read(b)) >= 0)
                {
                    bytestream.write(b, 0, ch);
                }
                b = bytestream.toByteArray();
                is.close();
                // byte[]转换为string类型
                String response = new String(b);
                return true;
            }
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
