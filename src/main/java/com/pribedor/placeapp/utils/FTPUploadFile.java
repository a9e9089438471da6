package com.pribedor.placeapp.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Uploads a file by FTP (passive mode, binary), with the plain sockets of the JDK.
 */
public class FTPUploadFile {
	private static final int TIMEOUT = 15000;

	/**
	 * Stores the file as "responseId_fileName" in the login directory. Returns that name, or null
	 * when anything fails.
	 */
	public static String uploadFile2(String host, int port, String user, String password, File file, String responseId) {
		String name = responseId + "_" + file.getName();
		Socket control = new Socket();
		try {
			control.connect(new InetSocketAddress(host, port), TIMEOUT);
			control.setSoTimeout(TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
			OutputStream out = control.getOutputStream();
			if (!command(in, out, null).startsWith("2"))
				return null;
			String reply = command(in, out, "USER " + user);
			if (reply.startsWith("3"))
				reply = command(in, out, "PASS " + password);
			if (!reply.startsWith("2") || !command(in, out, "TYPE I").startsWith("2"))
				return null;
			// 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
			reply = command(in, out, "PASV");
			if (!reply.startsWith("227"))
				return null;
			String[] parts = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
			Socket data = new Socket();
			try {
				data.connect(new InetSocketAddress(parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3],
						Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim())), TIMEOUT);
				if (!command(in, out, "STOR " + name).startsWith("1"))
					return null;
				InputStream fileIn = new FileInputStream(file);
				try {
					OutputStream dataOut = data.getOutputStream();
					byte[] buffer = new byte[8192];
					int count;
					while ((count = fileIn.read(buffer)) > 0) {
						dataOut.write(buffer, 0, count);
					}
				} finally {
					fileIn.close();
				}
			} finally {
				data.close();
			}
			if (!command(in, out, null).startsWith("2"))
				return null;
			return name;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				control.close();
			} catch (IOException e) {
			}
		}
	}

	// Sends the command (if any) and returns the last line of the reply ("123 text").
	private static String command(BufferedReader in, OutputStream out, String command) throws IOException {
		if (command != null) {
			out.write((command + "\r\n").getBytes("UTF-8"));
			out.flush();
		}
		String line = in.readLine();
		// A multi-line reply starts with "123-" and ends with a line starting "123 ".
		if (line != null && line.length() > 3 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			while (line != null && !line.startsWith(end)) {
				line = in.readLine();
			}
		}
		if (line == null)
			throw new IOException("Connection closed");
		return line;
	}
}
