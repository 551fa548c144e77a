package com.ixtenor.lcs20.test;

import java.io.File;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class BugReporter {
	// url of the online bug reporting service
	public static String serverURL = "https://bugreports.example/lcs20/brl";
	// private key
	private String pkey = "";
	private String version = "";	
	/**
	 * Example: sends a log file to the reporting server and prints the answer
	 * @param args server URL, log file, email, submitter, org, private key, version (missing ones are blank)
	 */
	public static void main(String[] args) 
	{
		String[] a = java.util.Arrays.copyOf(args, 7);
		for (int i = 0; i < a.length; i++) if (a[i] == null) a[i] = "";
		if (!a[0].isEmpty()) serverURL = a[0];
		System.out.println(new BugReporter(a[5], a[6]).reportBug(a[1], a[2], a[3], a[4]));
	}

	/**
	 * Constructor
	 * @param aKey private key can used to identify the application
	 * @param aVer version of the application
	 */
	public BugReporter(String aKey, String aVer) {
		pkey = aKey;
		version = aVer;
	}

	/**
	 * Send error logs to the reporting server
	 * 
	 * @param logFile error file with stack traces
	 * @param email submitter info
	 * @param submitter submitter info
	 * @param org submitter info
	 * @return true if successful otherwise false
	 */
	public boolean reportBug(String logFile, String email, String submitter, String org) 
	{
		boolean flag = false;

		try 
		{
			// Null fields become empty strings because URLEncoder.encode rejects null; the empty
			// parameters are still sent.
			if (email==null) email="";
			if (submitter==null) submitter="";
			if (org==null) org="";

			File file = new File(logFile);

			// Create an instance of HttpClient.
			HttpClient client = new HttpClient();
			// Create a method instance.
			PostMethod method = new PostMethod(serverURL+"?pkey="+URLEncoder.encode(pkey, "UTF-8")+"&email="+URLEncoder.encode(email, "UTF-8")+"&name="+URLEncoder.encode(submitter, "UTF-8")+"&org="+URLEncoder.encode(org, "UTF-8")+"&version="+URLEncoder.encode(version, "UTF-8"));
			Part[] parts = { 
					new FilePart(file.getName(), file) 
			};
			method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
			byte[] responseBody;
			try
			{
				// Execute the method.
				client.executeMethod(method);
				// The body is read before the connection is released, since it cannot be read
				// afterwards.
				responseBody = method.getResponseBody();
			}
			finally
			{
				method.releaseConnection();
			}
			// Success depends only on the body being exactly "LogReceived"; any other body returns
			// false, whatever the HTTP status.
			if (responseBody!=null && new String(responseBody).equals("LogReceived")) {
				flag=true;
			} else{
				flag=false;	
			}
		}
		catch (Exception e) 
		{ 
			// Any failure, including a missing or unreadable log file, returns false instead of
			// throwing.
			flag=false;
		}
		return flag;

	}
	
}
