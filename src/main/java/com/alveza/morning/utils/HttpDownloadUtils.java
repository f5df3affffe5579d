/*
 * Blocking HttpURLConnection helpers: one reads a URL's body as text, and the other saves a URL to
 * a file through FileUtil unless the file already exists. Errors are printed and swallowed, so
 * callers get an empty string, a null stream or a -1 code instead of an exception.
 */
package com.alveza.morning.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadUtils {
	/**
	 * 
	 * @param urlstr
	 *            要请求的url
	 * @return String
	 */ 
	public String downFile(String urlstr) {
		// Lines are appended without their line breaks, so a multi-line body comes back joined
		// into one line. On failure, whatever was read so far, possibly "", is returned.
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			URL url = new URL(urlstr);
			HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @return -1 下载文件失败<br/>
	 *         0 下载文件成功<br/>
	 *         1 文件已经存在
	 */
	public int downFile(String urlstr, String path, String fileName) {
		int error = 0;
		FileUtil fileUtil = new FileUtil();
		// path and fileName are joined by plain concatenation, so path must end with a separator.
		// An existing file returns 1 without contacting the server.
		if (fileUtil.isFileExist(path + fileName)) {
			error = 1;
			return error;
		} else {
			InputStream inputStream = getInputStreamFormUrl(urlstr);
			File resultFile = fileUtil.writeToSDfromInput(path, fileName, inputStream);
			// A null result from FileUtil, such as after a failed connection, gives -1.
			if (resultFile == null) {
				error = -1;
			}
		}
		return error;
	}

	public InputStream getInputStreamFormUrl(String urlStr) {
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
