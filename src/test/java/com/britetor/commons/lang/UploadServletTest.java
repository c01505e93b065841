/*
 * Drives UploadServlet with a hand-built multipart POST against a temporary web root. Init must
 * create upload and upload/tmp. An accepted image is stored under upload with a lower-case
 * extension, and its path is sent back in a script that calls the opener's uploadComp. Other file
 * types, and names without an extension, get an error text and nothing is saved.
 */
package com.britetor.commons.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class UploadServletTest {

	private File root;

	private UploadServlet servlet = new UploadServlet();

	@Before
	public void setUp() throws Exception {
		root = Files.createTempDirectory("webapp").toFile();
		// The context's resource base is the temp folder, so the servlet creates its upload
		// folders inside it.
		servlet.init(new MockServletConfig(new MockServletContext("file:" + root.getAbsolutePath(), null)));
	}

	/**
	 * Builds one file part per name, named file0, file1 and so on, each holding the same content,
	 * then closes the body with the final boundary. ISO-8859-1 keeps each character as one byte.
	 */
	private String post(String content, String... fileNames) throws Exception {
		String boundary = "----b0undary";
		String body = "";
		for (int i = 0; i < fileNames.length; i++) {
			body += "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + fileNames[i] + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n"
					+ content + "\r\n";
		}
		body += "--" + boundary + "--\r\n";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/uploadServlet");
		request.setContentType("multipart/form-data; boundary=" + boundary);
		request.setContent(body.getBytes("ISO-8859-1"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.doPost(request, response);
		return response.getContentAsString();
	}

	@Test
	public void initCreatesTheUploadFolders() {
		assertTrue(new File(root, "upload").isDirectory());
		assertTrue(new File(root, "upload/tmp").isDirectory());
	}

	@Test
	public void savesAnImageAndHandsItsNameToTheOpener() throws Exception {
		// A Windows-style path with an upper-case extension still yields one file ending in .gif
		// that holds the posted bytes.
		String answer = post("GIF89a", "C:\\pics\\Face.GIF");
		String[] saved = new File(root, "upload").list((dir, name) -> name.endsWith(".gif"));
		assertEquals(1, saved.length);
		assertEquals("GIF89a", new String(Files.readAllBytes(new File(root, "upload/" + saved[0]).toPath()), "ISO-8859-1"));
		assertTrue(answer, answer.contains("new Array('/upload/" + saved[0] + "');"));
		assertTrue(answer, answer.contains("this.opener.uploadComp(fileArray);"));
	}

	@Test
	public void imagesOfOneRequestEachKeepAFileOfTheirOwn() throws Exception {
		String answer = post("GIF89a", "a.gif", "b.gif", "c.gif", "d.gif", "e.gif");
		// Five parts with the same content must get five distinct stored names, each quoted in the
		// reply; the dot filter leaves out the tmp folder.
		String[] saved = new File(root, "upload").list((dir, name) -> name.contains("."));
		assertEquals(5, saved.length);
		for (int i = 0; i < saved.length; i++) {
			assertTrue(answer, answer.contains("/upload/" + saved[i] + "'"));
		}
	}

	@Test
	public void refusesOtherTypesAndNamesWithoutExtension() throws Exception {
		// Both refusals answer with plain text instead of a script, and the missing-extension
		// message is HTML-escaped in full.
		String answer = post("hello", "notes.txt");
		assertTrue(answer, answer.startsWith("\u9519\u8bef:<font size='12px'>\u4e0a\u4f20\u7684\u6587\u4ef6\u7c7b\u578b\u4e0d\u6b63\u786e"));
		answer = post("hello", "noext");
		assertEquals("\u9519\u8bef:" + StringEscapeUtils.escapeHtml("\u4e0a\u4f20\u7684\u6587\u4ef6\u5fc5\u987b\u6709\u6269\u5c55\u540d!"), answer);
		// Only the tmp folder remains in upload, so neither refused file was written.
		assertEquals(1, new File(root, "upload").list().length);
	}
}
