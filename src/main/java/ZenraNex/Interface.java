package ZenraNex;

import java.net.URLEncoder;

public class Interface
{		
	private native int StartProxy		();
	private native void StopProxy		();
	private native void Disconnect		();
	private native int GetLastError		();
	private native int[] GetStatistics	();
	private native int GetBitrateIndex	();
	private native void SetBitrateIndex	(int index);
	private native void Pause			();
	private native String Version		();
	private native int SetHLSConfig		(float minBuffering, float maxBuffering, int initialBitrate, int maxBitrate, Boolean enableLowLatency);
	
	/**
	 * Shared by every instance. It is read and then incremented once per ZIXI_GenerateRequest
	 * call, so tokens grow by one per call for the same bufferSec.
	 */
	private static int tokenAdd = 0;
	
	/**
	 * The declaration order matches native error codes 0 to 15 as mapped in ZIXI_GetError, and
	 * Unknown covers any other code.
	 */
	public enum ProxyError
	{
		NoError,
		Timeout,
		Flood,
		ServerError,
		ServerErrorFull,
		ServerErrorPort,
		ServerErrorVersion,
		ServerLicense,
		AuthorizationFailed,
		EndOfFile,
		AlreadyConnected,
		Resolving,
		Cache,
		Network,
		NotFound,
		Encryption,
		Unknown
	}
	
	public class Statistics {
		public int Dropped;
		public int BufferSize;
		public int BurstLoss;
		public int Overflow;
		public int Recovered;
		public int Duplicates;
		public int QosOutOfOrder;
		public int QosDropped;
		public int QosDuplicates;
		public int QosPackets;
		public int QosPacketRate;
		public int QosJitter;
		public int QosBitRate;
		public int QosBurstLoss;
		public int Latency;
		public int Jitter;
		public int RoundTrip;
		public int FileLengthMs;
		public int IsProgressive;
		public int EOF;
		public int FileSizeKB;
		public int VideoProfile;
	};
	
	/**
	 * Copies fixed positions of the native array into named fields. The array must hold at least
	 * 26 entries, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public Statistics ZIXI_GetInfo()
	{
		Statistics st = new Statistics();
		int[] ints = GetStatistics();
		st.Dropped = ints[0];
		st.BufferSize = ints[1];
		st.BurstLoss = ints[2];
		st.Overflow = ints[4];
		st.Recovered = ints[5];
		st.Duplicates = ints[6];
		st.QosOutOfOrder = ints[7];
		st.QosDropped = ints[8];
		st.QosDuplicates = ints[9];
		st.QosPackets = ints[10];
		st.QosPacketRate = ints[11];
		st.QosJitter = ints[12];
		st.QosBitRate = ints[13];
		st.QosBurstLoss = ints[15];
		st.Latency = ints[16];
		st.Jitter = ints[17];
		st.RoundTrip = ints[18];
		st.FileLengthMs = ints[19];
		st.IsProgressive = ints[20];
		st.EOF = ints[21];
		st.FileSizeKB = ints[24];
		st.VideoProfile = ints[25];
		return st;
	}
	
	public ProxyError ZIXI_GetError()
	{
		// Codes 0 to 15 map to the enum constants in declaration order, and any other value,
		// negative ones included, falls through to Unknown.
		switch (GetLastError())
		{
		case 0:
			return ProxyError.NoError;
		case 1:
			return ProxyError.Timeout;
		case 2:
			return ProxyError.Flood;
		case 3:
			return ProxyError.ServerError;
		case 4:
			return ProxyError.ServerErrorFull;
		case 5:
			return ProxyError.ServerErrorPort;
		case 6:
			return ProxyError.ServerErrorVersion;
		case 7:
			return ProxyError.ServerLicense;					
		case 8:
			return ProxyError.AuthorizationFailed;
		case 9:
			return ProxyError.EndOfFile;
		case 10:
			return ProxyError.AlreadyConnected;
		case 11:
			return ProxyError.Resolving;
		case 12:
			return ProxyError.Cache;
		case 13:
			return ProxyError.Network;
		case 14:
			return ProxyError.NotFound;
		case 15:
			return ProxyError.Encryption;
		}
		return ProxyError.Unknown;
	}
	
	public enum StartError
	{
		StartOk,
		AlreadyStarted,
		InitFailed,
		ResourceLoadFailed,
		HttpServerFailed,
		GeneralError
	}
	
	public StartError ZIXI_StartProxy()
	{
		// Native results 0 to 4 map to the first five constants, and any other value becomes
		// GeneralError.
		switch (StartProxy())
		{
		case 0:
			return StartError.StartOk;
		case 1:
			return StartError.AlreadyStarted;
		case 2:
			return StartError.InitFailed;
		case 3:
			return StartError.ResourceLoadFailed;
		case 4:
			return StartError.HttpServerFailed;
		}
		return StartError.GeneralError;
	}
	
	public int ZIXI_GetBitrateIndex()
	{
		return GetBitrateIndex();
	}
	
	public void ZIXI_SetBitrateIndex(int index)
	{
		SetBitrateIndex(index);
	}
	
	public void ZIXI_Pause()
	{
		Pause();
	}
	
	public void ZIXI_Disconnect()
	{
		Disconnect();
	}
	
	public void ZIXI_StopProxy()
	{
		StopProxy();
	}
	
	public String ZIXI_GenerateRequest(float seek, int bufferSec, int kbps, String url, boolean prebuf, int mode, boolean udp, String user, String decKey)
	{
		String sSeek = "";
		// A negative seek omits the parameter, and a non-negative seek is divided by ten as a
		// float, so 125 becomes "&seek=12.5".
		if (seek >= 0)
			sSeek = "&seek=" + seek / 10;
		
		// The token is the counter plus bufferSec, taken before the increment. With bufferSec 5,
		// the first call sends 5 and the second sends 6.
		String sToken = "&token=" + (tokenAdd + bufferSec);
		++tokenAdd;
		
		String sBW = "";
		if (kbps > 0)
			sBW = "&speed=" + kbps;
		
		String sMode = "&mode=" + mode;
		
		String sPrebuf = "";
		if (prebuf) 
			sPrebuf = "&prebuf=1";
		
		String sUser = "&user=" + user;
		
		String sDecKey = "";
		// A null or empty key leaves the dec-key parameter out entirely.
		if (decKey != null && decKey.length() > 0)
			sDecKey = "&dec-key=" + decKey;

		// The parameter order is fixed here, and this query string is appended only in the
		// non-m3u8 branch below.
		String args = sToken + sBW + sSeek + sMode + sPrebuf + sUser + sDecKey; 
							
		// Any URL not starting with "zixi" is returned exactly as passed in.
		if (url.startsWith("zixi"))
		{
			if (url.endsWith(".m3u8"))
			{
				int start = url.indexOf("@", 7) + 1;
				int fileStart = url.indexOf("/", start) + 1;
				int session_end = url.indexOf("@", 7);
				int host_end = url.indexOf(":", start);
				int port_end = url.indexOf("/", start);
				int session_start = url.indexOf(":", 7) + 1;
				
				String host = url.substring(start, host_end);
				String file = "/" + url.substring(fileStart);
				String port = url.substring(host_end + 1, port_end);
				String session = "/SESSION_" + url.substring(session_start, session_end);
				String pHost = "/HOST_" + host;
				String pUser = "/USER_" + user;
				String pBw = "/SPEED_" + kbps;
				String pToken = "/TOKEN_" + bufferSec;
				// An empty port segment, as in "@h:/a.m3u8", drops the PORT_ element instead of
				// emitting an empty one.
				String pPort = port.length() > 0 ? "/PORT_" + port : "";
					
				url = "http://127.0.0.1:4500" + pHost + "/MODE_0" + pUser + pBw + pToken + pPort + session + "/ZiXi_params_end" + file;
				
			}
			else
			{
				// The whole original URL is percent-encoded into the url parameter, with the
				// token, speed, seek, mode, prebuf, user and key parameters after it.
				url = "http://127.0.0.1:4500/?url=" + URLEncoder.encode(url) + args;
			}
		}
		return url;
	}
			
	/**
	 * NoError yields an empty string. The connection-type errors append the constant's name, so
	 * Network yields "Failed to connect - Network". A null argument makes the switch throw a
	 * NullPointerException.
	 */
	public String ZIXI_ErrorToString(ProxyError err)
	{
		switch (err)
		{
		case NoError :
			return "";
		case Timeout:
			return "Connection timed out";
		case Flood:
			return "Flood Error";
		case ServerError:
			return "Failed to connect - " + err;
		case ServerErrorFull:
			return "Failed to connect - " + err;
		case ServerErrorPort:
			return "Failed to connect - " + err;
		case ServerErrorVersion:
			return "Wrong version";
		case ServerLicense:
			return "No license";
		case AuthorizationFailed:
			return "Authorization failed";
		case EndOfFile:
			return "End Of File";
		case AlreadyConnected:
			return "Already connected";
		case Resolving:
			return "Failed to connect - " + err;
		case Cache:
			return "Failed to connect - " + err;
		case Network:
			return "Failed to connect - " + err;
		case NotFound:
			return "File not found";
		case Encryption:
			return "Wrong decryption key";
		}
		return "Unknown Error";
	}
	
	/**
	 * Passes the settings straight to the native layer and returns its int result unchanged.
	 */
	public int ZIXI_SetHLSConfig(float minBuffering, float maxBuffering, int initialBitrate, int maxBitrate, Boolean enableLowLatency)
	{
		return SetHLSConfig(minBuffering, maxBuffering, initialBitrate, maxBitrate, enableLowLatency);
	}
	
	public String ZIXI_Version()
	{
		return Version();
	}
}
