/*
 * Sets up the doubango NGN stack for SIP registration and then asks the SIP service to register or
 * unregister. The constructor caches the SIP service from the Engine singleton, and both register
 * and unRegister use it. register reads the server host and port from app string resources. It
 * writes identity, codec, realm, proxy and network settings into the configuration service,
 * commits them, and only then calls the SIP service's register.
 */
package com.valriren.smartphone.util;

import android.content.Context;

import com.valriren.smartphone.Engine;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.tinyWRAP.SipStack;

public class RegisterService {

	private INgnSipService mSipService; 
	/**
	 * Status codes 16 to 21, one each for the success, failure and in-progress states of
	 * registration and unregistration.
	 */
	public static final int REGISTRATION_OK=16;
	public static final int REGISTRATION_NOK=17;									
	public static final int REGISTRATION_INPROGRESS=18;
	public static final int UNREGISTRATION_OK=19;	
	public static final int UNREGISTRATION_NOK=20;
	public static final int UNREGISTRATION_INPROGRESS=21;
	public RegisterService(){
		// The SIP service is looked up once at construction and shared by register and unRegister.
		mSipService =Engine.getInstance().getSipService();
	}
	
	public boolean register(String uname, String upass,Context context) {
		// The resource id comes from ResourceReader.read by type and name, and context.getString
		// resolves it to the text.
		String serverIp=context.getString(ResourceReader.read(context, "string", "ucksype_vos_ip"));
		String loginPort=context.getString(ResourceReader.read(context, "string", "ucksype_vos_port"));
		// The server host also serves as the proxy host, the realm host and the domain of the
		// public identity.
		String proxyIp=serverIp;
		// set credentials
		// Public identity takes the form "sip:<uname>@<serverIp>", and the private identity is the
		// bare user name.
		String mPublicIdentity = "sip:"+uname+"@"+serverIp;
		
		INgnConfigurationService mConfigurationService=Engine.getInstance().getConfigurationService();
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, mPublicIdentity);
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, uname);
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, upass);
		// enable codecs(use default values) 
		mConfigurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS,NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
		// The codecs are stored in the configuration and also pushed straight into the native
		// stack.
		SipStack.setCodecs_2(NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
		// For a server host "host", the realm becomes "sip:host".
		String realm = "sip:"+serverIp;
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM,realm);
		
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST,proxyIp);
		// A port string that is not a number throws NumberFormatException here, before commit and
		// register are reached.
		int port = Integer.parseInt(loginPort);
		mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, port);
		// enable WiFi and 3G
		mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_WIFI, true);
		mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G,true);
		// commit runs before register, so the registration uses the values written above.
		mConfigurationService.commit();
		
		
		// The result is whatever the SIP service's register reports.
		return mSipService.register(context);
	}
	

	public boolean unRegister() {
		
		return mSipService.unRegister();
	}
	
	
}
