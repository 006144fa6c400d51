/*
 * Static helpers for device data and small device actions: total memory from /proc/meminfo, the
 * IMEI when READ_PHONE_STATE is granted, the wlan0 hardware address, an install id, a short
 * vibration and media scans. The scan helpers share three static fields. The first scanMediaFile
 * call creates one MediaScannerConnection and connects it. From then on, paths wait in a queue and
 * go to the scanner one at a time, and each scanner callback releases the next path. Every helper
 * but getMemInfoIype reads SG2DNative.context, which must be set before the call.
 */
package com.lanrinex.sg2d.android.os;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.lanrinex.sg2d.android.SG2DNative;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ExtUtil
{
	/**
	 * True only while the scanner is connected and no scan is in flight; scanNextMediaFile clears
	 * it before each scanFile, and the two callbacks set it again.
	 */
	private static boolean canDoScan = false;
	/**
	 * Paths waiting for the scanner, oldest first; it is created together with the connection, so
	 * it is null until the first scanMediaFile call.
	 */
	private static Vector<String> waitScanQueue;
	/**
	 * Created on the first scanMediaFile call and reused by every later call.
	 */
	private static MediaScannerConnection mediaScanConnection;

	/**
     * 获取手机总内存，单位 kB
     * 
     * @return
     */
    public static int getDeviceMemorySize() {
        // Delegates to getMemInfoIype with the "MemTotal" row, so it yields 0 when /proc/meminfo
        // cannot be opened or read.
        return getMemInfoIype(SG2DNative.context, "MemTotal");
    }
    
    @SuppressLint("NewApi")
	public static String getImei() 
    {
    	String rst="";
    	
    	try
    	{
			TelephonyManager phoneManager=(TelephonyManager)SG2DNative.context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Without the permission the method returns "nil" instead of calling getDeviceId; an
			// exception anywhere in the block also gives "nil".
			if (ActivityCompat.checkSelfPermission(SG2DNative.context, android.Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED) 
			{
				rst="nil";
			} 
			else
			{
				rst=phoneManager.getDeviceId();
			}   	    	
    	}
    	catch (Exception e) {

			e.printStackTrace();
    		rst="nil";
    	}
    	
		return rst;
    }
    
    public static String getMac() 
    {
	    try 
	    {
	        List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface networkInterface : all)
	        {
	            // Only the interface named wlan0, in any letter case, is read; the first match
	            // returns, so other interfaces never affect the result.
	            if (!networkInterface.getName().equalsIgnoreCase("wlan0"))
	            {
	                continue;
	            }
	    
	            byte[] macBytes = networkInterface.getHardwareAddress();
	            if (macBytes == null) 
	            {
	                // wlan0 exists but reports no hardware address: the result is an empty string,
	                // not the default at the end.
	                return "";
	            }
	    
	            StringBuilder mac = new StringBuilder();
	            for (byte b : macBytes) 
	            {
	                // Each byte becomes two upper-case hex digits and a colon, e.g. bytes 0x0A,
	                // 0xFF give "0A:FF:"; the trailing colon is then dropped, giving "0A:FF".
	                mac.append(String.format("%02X:",b));
	            }
	    
	            if (mac.length() > 0)
	            {
	                mac.deleteCharAt(mac.length() - 1);
	            }
	            
	            return mac.toString();
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
    	
	    // Returned when no interface is named wlan0 or when enumerating the interfaces throws.
	    return "02:00:00:00:00:00";
    }
    
    public static int getMemInfoIype(Context context, String memoryType) 
    {
        FileReader memInfoReader;
        int memSize = 0;
        try
        {
            memInfoReader = new FileReader("/proc/meminfo");

            BufferedReader bufferedReader = new BufferedReader(memInfoReader, 4 * 1024);
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
                // Substring match, so the first line that contains memoryType anywhere wins, e.g.
                // "Active" would stop at "Active:" before "Active(anon):".
                if (line.contains(memoryType))
                {
                    break;
                }
            }

            bufferedReader.close();

            // A line such as "MemTotal:   3891234 kB" splits into ["MemTotal:", "3891234", "kB"],
            // so index 1 parses to 3891234, the size in kB.
            String[] memInfo = line.split("\\s+");

            memSize = Integer.parseInt(memInfo[1]);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return memSize;
    }
    
    @SuppressLint("NewApi")
	public static String getUniquenessId()
    {
    	return Installations.id(SG2DNative.context);
    }
    
    public static void scanMediaFile(String filePath)
    {
    	if(mediaScanConnection==null)
    	{
    		MediaScannerConnection.MediaScannerConnectionClient msc=new MediaScannerConnection.MediaScannerConnectionClient()
		    {
		    	public void onMediaScannerConnected()
				{
		    		// The first queued path is sent as soon as the connection is up.
		    		canDoScan=true;
		    		scanNextMediaFile();
		    	}

				public void onScanCompleted(String path, Uri uri) {
					// Each finished scan lets the next queued path go, so at most one scanFile
					// call is outstanding at a time.
					canDoScan=true;
		    		scanNextMediaFile();
				}
		    };

			mediaScanConnection=new MediaScannerConnection(SG2DNative.context,msc);
			waitScanQueue=new Vector<String>();
			waitScanQueue.add(filePath);
			mediaScanConnection.connect();
    	}
    	else
    	{
	    	// While the connection is still coming up, canDoScan is false, so the path just waits
	    	// until onMediaScannerConnected drains the queue.
	    	waitScanQueue.add(filePath);
	    	scanNextMediaFile();	    	
    	}
    }
    
    /**
     * Synchronized so a caller and a scanner callback cannot both see canDoScan as true and send
     * the same head path twice.
     */
    private static synchronized void scanNextMediaFile()
    {
    	if(canDoScan && waitScanQueue.size()>0)
    	{
    		canDoScan=false;
    		
    		// A null mime type lets the scanner infer the type from the file extension.
    		mediaScanConnection.scanFile(waitScanQueue.elementAt(0),null);
    		waitScanQueue.remove(0);
    	}
    }
    
    //需要你的App确认有设置此权限(Manifest.permission.VIBRATE)
    public static void shakeDevice()
    {
    	Vibrator vibrator = (Vibrator)SG2DNative.context.getSystemService(Context.VIBRATOR_SERVICE);
        long [] pattern = {100,600}; // 停止 开启
        vibrator.vibrate(pattern,-1);           //不重复
    }
}
