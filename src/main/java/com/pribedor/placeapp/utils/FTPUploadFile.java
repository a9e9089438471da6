package com.pribedor.placeapp.utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Uploads a file by FTP (passive mode, binary) with Apache commons-net. The server setting
 * points the host at this machine; the port stays the one given.
 */
public class FTPUploadFile {
	private static final int TIMEOUT = 15000;

	/**
	 * Stores the file as "responseId_fileName" in the login directory. Returns that name, or null
	 * when anything fails.
	 */
	public static String uploadFile2(String host, int port, String user, String password, File file, String responseId) {
		// For example, responseId "42" and file "a.jpg" give "42_a.jpg".
		String name = responseId + "_" + file.getName();
		FTPClient ftp = new FTPClient();
		// 15 s for connecting and for each reply.
		ftp.setConnectTimeout(TIMEOUT);
		ftp.setDefaultTimeout(TIMEOUT);
		// The file is opened before connecting, so a missing file returns null without touching
		// the network.
		try (InputStream in = new FileInputStream(file)) {
			ftp.connect(URI.create(ServerSetting.apply("ftp://" + host + ":" + port + "/")).getHost(), port);
			// On failure, finally still disconnects.
			if (!ftp.login(user, password) || !ftp.setFileType(FTP.BINARY_FILE_TYPE))
				return null;
			// commons-net resets passive mode on connect, so it must come after connect().
			ftp.enterLocalPassiveMode();
			return ftp.storeFile(name, in) ? name : null;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				ftp.disconnect();
			} catch (IOException e) {
			}
		}
	}
}
