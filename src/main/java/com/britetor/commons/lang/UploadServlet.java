/*
 * Handles multipart image uploads. init, which must run before doPost, reads the upload and temp
 * paths from PropertiesUtils into static fields and creates both directories. doPost saves each
 * file part that has a gif, jpg, jpeg or png extension, named by a unique millisecond count. It
 * then writes a script that hands the saved names to uploadComp in the window that opened the
 * page. A failure prints an escaped error message instead.
 */
package com.britetor.commons.lang;

import com.britetor.commons.CommDefine;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class UploadServlet extends HttpServlet {

	private static String uploadPath = null;
	private static String tempPath = null;
	
	/**
	 * Captures a trailing extension of lowercase letters or digits after the last dot. Example:
	 * "Photo.JPG", lowercased, gives "jpg".
	 */
	private static Pattern p = Pattern.compile("\\.([a-z0-9]+)$");

	/**
	 * The last millisecond handed out as a file name, so that files saved in the same millisecond,
	 * in one request or in several, still get names of their own.
	 */
	private static long lastMillis = 0;

	private static synchronized long nextMillis() {
		// Example: two calls in millisecond 1000, with lastMillis below it, return 1000 and then
		// max(1001, 1000) = 1001. The lock keeps concurrent requests from getting the same value.
		lastMillis = Math.max(lastMillis + 1, System.currentTimeMillis());
		return lastMillis;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		response.setContentType("text/html; charset=GBK");
		PrintWriter out = response.getWriter();
		try {
			// A request over 4 MB in total makes parseRequest throw, which the catch below
			// reports. A part over 4096 bytes is buffered in the temp directory rather than in
			// memory.
			DiskFileUpload fu = new DiskFileUpload();
			// 最大4兆的文件
			fu.setSizeMax(4 * 1024 * 1024);
			// 最大缓存4K的内容
			fu.setSizeThreshold(4096);
			// 设置上传文件时用于临时存放文件的目录
			fu.setRepositoryPath(getServletContext().getRealPath(tempPath));

			List fileItems = fu.parseRequest(request);
			Iterator i = fileItems.iterator();

			List fileList = new ArrayList(1);
			// 处理上传的文件
			while (i.hasNext()) {
				FileItem fi = (FileItem) i.next();
				// Plain form fields are ignored.
				if (!fi.isFormField()) {
					// 正常情况下是不会有这一步的，此处不过再控制一下文件名的有效性
					File fullFile = new File( fi.getName() );
					Matcher m = p.matcher(fullFile.getName().toLowerCase());
					if(!m.find()){
						throw new IOException("\u4e0a\u4f20\u7684\u6587\u4ef6\u5fc5\u987b\u6709\u6269\u5c55\u540d!");
					}
					// Checking stops at the first file with another extension. Files saved earlier
					// in the same request stay on disk, and no script is sent.
					if ( !fi.getName().toLowerCase().endsWith(".gif") 
						&& !fi.getName().toLowerCase().endsWith(".jpg")
						&& !fi.getName().toLowerCase().endsWith(".jpeg")
						&& !fi.getName().toLowerCase().endsWith(".png")) {
						out.print(
							new StringBuffer("\u9519\u8bef:")
								.append("<font size='12px'>\u4e0a\u4f20\u7684\u6587\u4ef6\u7c7b\u578b\u4e0d\u6b63\u786e,\u8bf7\u9009\u62e9\u6b63\u786e\u7684\u6587\u4ef6\u7c7b\u578b!</font>").toString()
						);
						return;
					}

					// The name is uploadPath, then the current milliseconds (one later than the
					// last name when that is taken), then the extension, so uploadPath must end
					// with a separator.
					String fileName = new StringBuffer(uploadPath)
						.append( nextMillis() )
						.append(".")
						.append(m.group(1))
						.toString();
					// The name is resolved against the web application's root.
					File savedFile = new File( getServletContext().getRealPath(fileName));
					fi.write(savedFile);
					fileList.add(fileName);
				}
			}

			// 通知打开本页的窗口上传结束 
			out.println("<script Language='javascript'>");
			// Example: saved names /up/1000.jpg and /up/1001.png give "var fileArray = new
			// Array('/up/1000.jpg','/up/1001.png');". With no files the array holds one empty
			// string.
			out.println(
				new StringBuffer("var fileArray = new Array('")
				.append(StringUtils.join(fileList.iterator(),"','"))
				.append("');")
				.toString()
			);
			out.println("this.opener.uploadComp(fileArray);");
			out.println("</script>");

		} catch (Exception e) {
			// The message is HTML-escaped before it is written into the page.
			out.print(
				new StringBuffer("\u9519\u8bef:")
					.append(StringEscapeUtils.escapeHtml(e.getMessage())).toString()
			);
		}
	}
	
	/**
	 * init servlet's begin upload path, files' save path
	 */
	public void init() throws ServletException {
		// The fields are static and set only while null, so the first initialized instance fixes
		// the paths for all instances.
		if(uploadPath==null){
			uploadPath = PropertiesUtils.get(CommDefine.UPLOAD_PATH);
		}
		if(tempPath==null){
			tempPath= PropertiesUtils.get(CommDefine.UPLOAD_TMP_PATH);
		}
		if (uploadPath == null)
			throw new ServletException("\u6ca1\u6709\u914d\u7f6e\u4fdd\u5b58\u4e0a\u4f20\u6587\u4ef6\u7684\u670d\u52a1\u5668\u76ee\u5f55!");
		if (tempPath == null)
			throw new ServletException("\u6ca1\u6709\u914d\u7f6e\u4fdd\u5b58\u6587\u4ef6\u7684\u4e34\u65f6\u76ee\u5f55!");

		//	保证上传文件的目录存在
		File dir = new File( getServletContext().getRealPath(uploadPath));
		// Creates the missing directory and any missing parents, and fails startup if that is not
		// possible.
		if (dir != null && !dir.exists())
			if (!dir.mkdirs()) {
				throw new ServletException("\u4e0d\u80fd\u521b\u5efa\u76ee\u5f55"
						+ dir.getAbsolutePath() + "\uff0c\u539f\u56e0\u4e0d\u660e");
			}
		//	保证临时上传文件的目录存在
		dir = new File( getServletContext().getRealPath(tempPath));

		if (dir != null && !dir.exists())
			if (!dir.mkdirs()) {
				throw new ServletException("\u4e0d\u80fd\u521b\u5efa\u76ee\u5f55"
						+ dir.getAbsolutePath() + "\uff0c\u539f\u56e0\u4e0d\u660e");
			}
	}
}
