/*
 * Holds the settings for an XMPP channel connection: credentials, TLS and CA flags, timeouts and a
 * rotating list of servers. Server choice runs on currentServerIndex over the primary serverInfos
 * followed by defaultServers; getServerInfo reads the current entry and nextServer advances it,
 * wrapping to index 0. genSignature fills in missing verification fields, then signs them with a
 * fresh nonce through buildSignature. The packet reply timeout is not a field here; it is read and
 * written through SmackConfiguration's static default, so it is process-wide.
 */
package com.elvavo.channel;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.elvavo.Log;
import com.elvavo.json.ElvavoJson;
import com.elvavo.utils.ElvavoDeveloperTool;
import com.elvavo.utils.ElvavoStringUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;

public class ChannelConfiguration {

	private static final String TAG = ChannelConfiguration.class.getSimpleName();
	
	private String userName;
	private String carrier;
	private String resource;
	private String userPassword;
	private String defaultUserName;
	private String defaultUserPassword;
	private boolean enabledTLS;
	private boolean activeChannel;
	private boolean verifyCAs;
	/**
	 * Primary servers; when null or empty, getServerInfo reads only defaultServers.
	 */
	private List<XMPPServerInfo> serverInfos = null;
	/**
	 * Index into primary servers followed by default servers, e.g. with 2 primary and 1 default
	 * server, index 2 selects defaultServers.get(0).
	 */
	protected int currentServerIndex = 0;
	private static final int MAIN_SERVER_INDEX = 0;
	private boolean ssoEnabled = true;
	private String applicationKey = null;
	private long timeout4ConnectionActivity = 240;
	/**
	 * Kept apart from the Smack packet reply timeout; this class only stores it and returns it
	 * from getConnectionTimeout.
	 */
	private int connectionTimeout = 10000;
	private String userToken = "Jean";
	private List<XMPPServerInfo> defaultServers = new ArrayList<>();
	/**
	 * genSignature treats this default value specially and renews the expiry on every call while
	 * it is set.
	 */
	private String verifyCapabilities = "SGINUP_V15";
	private String verifyExpires = null;
	private String verifyCapsig = null;
	private String verifyNonce = null;
	private String deviceSecret = null;
	/**
	 * Static, so one listener is shared by every configuration instance.
	 */
	protected static PacketSendFailedListener packetSendFailedListener;
	
	public interface PacketSendFailedListener{
	}
	
	public ChannelConfiguration(){
		// Sets Smack's static reply timeout to 15000 ms each time a configuration is built,
		// overwriting any value set earlier.
		setTimeout(15000);
	}
	
	/**
	 * get an xmpp server
	 * @return
	 */
	public synchronized XMPPServerInfo getServerInfo(){
		// With no primary servers, an index past the default list is reset to 0 before it is read.
		if (serverInfos == null || serverInfos.isEmpty()) {
			if (currentServerIndex >= defaultServers.size())
				currentServerIndex = MAIN_SERVER_INDEX;
			
			return defaultServers.get(currentServerIndex);
		}

		int mainSize = serverInfos.size();
		int signupSize = defaultServers == null ? 0 : defaultServers.size();

		// Example with 2 primary and 3 default servers: index 1 returns serverInfos.get(1), index
		// 3 returns defaultServers.get(1), and index 5 falls through to the reset below.
		if (currentServerIndex < mainSize)
			return serverInfos.get(currentServerIndex);
		else if (currentServerIndex < mainSize + signupSize) {
			if (defaultServers == null) {
				currentServerIndex = MAIN_SERVER_INDEX;
				return serverInfos.get(currentServerIndex);
			} else {
				return defaultServers.get(currentServerIndex - mainSize);
			}
		}
		
		// Any index past both lists falls back to the main server, and the reset is stored.
		currentServerIndex = MAIN_SERVER_INDEX;
		return serverInfos.get(currentServerIndex);
	}
	

	/**
	 * move to the next xmpp server
	 * @return true if it wrapped back to the main server
	 */
	public boolean nextServer(){
		
		// Walks primary servers, then defaults; with sizes 2 and 1 the index goes 0, 1, 2, then
		// back to 0, and only that wrap returns true.
		if (serverInfos != null) {
			int mainSize = serverInfos.size();
			int signupSz = defaultServers == null ? 0 : defaultServers.size();

			currentServerIndex++;
			if (currentServerIndex >= (mainSize + signupSz)) {
				currentServerIndex = MAIN_SERVER_INDEX;
				Log.warn(TAG, "next IM Server - Retry again with main server.");
				
				return true;
			}
		} else {
			// Without primary servers, only the default list is cycled.
			if (defaultServers != null) {
				currentServerIndex++;
				// try again with main sign up server
				if (currentServerIndex >= defaultServers.size()) {
					currentServerIndex = MAIN_SERVER_INDEX;
					Log.warn(TAG, "next SignUp Server - Retry again with main server.");
					return true;
				}
			}
		}
		return false;
	}
	
	public void resetServer(){
		Log.debug(TAG, "resetServer(): mCurrentServer set to MAIN_SERVER_INDEX");
		currentServerIndex = MAIN_SERVER_INDEX;
	}
	
	/**
	 * set xmpp servers and reset to the main server
	 * @param serverInfos
	 */
	public void setServerInfo(List<XMPPServerInfo> serverInfos){
		// Keeps the caller's list reference, so later changes to that list change selection; the
		// index restarts at the first primary server.
		this.serverInfos = serverInfos;
		currentServerIndex = 0;
	}
	
	public void addDefaultServer(String serverAdd, String serverPort){
		// The protocol is fixed by the TLS flag at the moment of adding, so setEnabledTLS must
		// come before addDefaultServer for the entry to get xmpps.
		XMPPServerInfo hostInfo = new XMPPServerInfo(serverAdd, serverPort, "xmpp");//default protocol
		
		if(isEnabledTLS()){
			hostInfo.setProtocol("xmpps");
        }
		
		defaultServers.add(hostInfo);
	}
	
	/**
	 * Check if server is sso enabled.
	 * @return true if server is sso or token enabled, otherwise false.
	 */
	public boolean isSSOEnabled(){
		return ssoEnabled;
	}
	
	/**
	 * Get Application Key
	 * @return application key
	 */
	public String getApplicationKey(){
		return applicationKey;
	}

	/**
	 * Set application key.
	 * 
	 * @param key
	 */
	public void setApplicationKey(String key){
		applicationKey = key;
	}
	
	/**
	 * connection timeout
	 * @return
	 */
	public long getTimeout(){
		// Reads Smack's static default, not a field, so a value set anywhere through
		// SmackConfiguration shows up here.
		return SmackConfiguration.getDefaultPacketReplyTimeout();
	}
	
	/**
	 * set connection timeout
	 * 
	 */
	public void setTimeout(int rttTimes){
		// The value is passed to Smack as milliseconds.
		SmackConfiguration.setDefaultPacketReplyTimeout(rttTimes);
	}
	
	/** 
	 * Set user's password.
	 * @param userPassword
	 */
	public void setUserPassword(String userPassword){
		this.userPassword = userPassword;
	}
	
	public String getUserPassword(){
		return userPassword;
	}
	
	public void setUserToken(String userToken){
		this.userToken = userToken;
	}
	
	public String getUserToken(){
		return userToken;
	}
	/**
	 * Set default user.
	 * @param defaultUserName defaultUserName
	 */
	public void setDefaultUser(String defaultUserName){
		this.defaultUserName = defaultUserName;
	}
	
	/**
	 * Get default user.
	 * @return default user
	 */
	public String getDefaultUserName(){
		return defaultUserName;
	}
	
	/**
	 * Check user is system default user.
	 * @return true if user is default one, otherwise false.
	 */
	public boolean isDefaultUser(String userName){
		// Case-insensitive match; a null userName argument throws NullPointerException, while an
		// unset defaultUserName only yields false.
		if(userName.equalsIgnoreCase(defaultUserName)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Set system default user's password.
	 * @param defaultUserPassword
	 */
	public void setDefaultUserPassword(String defaultUserPassword){
		this.defaultUserPassword = defaultUserPassword;
	}
	
	protected String getDefaultUserPassword(){
		return defaultUserPassword;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
        // An empty name is only logged and is still stored.
        if (TextUtils.isEmpty(userName)) {
            Log.wtf("username should not be empty");
        }
		this.userName = userName;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	
	public boolean isEnabledTLS(){
		return enabledTLS;
	}
	
	public void setEnabledTLS(boolean enabledTLS){
		this.enabledTLS = enabledTLS;
	}

	public boolean isActiveChannel() {
		return activeChannel;
	}

	public void setActiveChannel(boolean activeChannel) {
		this.activeChannel = activeChannel;
	}
	
	public boolean isVerifyCAs(){
		return verifyCAs;
	}
	
	public void setVerifyCAs(boolean verifyCAs){
		this.verifyCAs = verifyCAs;
	}
	
	public String getVerifyCapabilities() {
		return verifyCapabilities;
	}

	public void setVerifyCapabilities(String verifyA) {
		this.verifyCapabilities = verifyA;
	}

	public String getVerifyExpires() {
		return verifyExpires;
	}

	public void setVerifyExpires(String verifyB) {
		this.verifyExpires = verifyB;
	}

	public String getVerifyCapsig() {
		return verifyCapsig;
	}

	public void setVerifyCapsig(String verifyC) {
		this.verifyCapsig = verifyC;
	}
	
	public String getVerifyNonce() {
		return verifyNonce;
	}

	public void setVerifyNonce(String verifyNonce) {
		this.verifyNonce = verifyNonce;
	}

	/**
	 * @return the deviceSecret
	 */
	public String getDeviceSecret() {
		return deviceSecret;
	}
	
	/**
	 * @param deviceSecret the deviceSecret to set
	 */
	public void setDeviceSecret(String deviceSecret) {
		this.deviceSecret = deviceSecret;
	}

	public String genSignature(String fullJid) throws InvalidKeyException, NoSuchAlgorithmException {
		// A null capability falls back to the default value.
		if (getVerifyCapabilities() == null) {
			setVerifyCapabilities("SGINUP_V15");
		}
		
		// The expiry is renewed to now plus 3600 seconds when it is missing or while the default
		// capability is in use, e.g. 1000000 ms gives 1000 + 3600 = 4600. The cached capsig is
		// then cleared so it is rebuilt against the new expiry.
		if (getVerifyExpires() == null || getVerifyExpires().isEmpty() || getVerifyCapabilities().equals("SGINUP_V15")) {
			setVerifyExpires((System.currentTimeMillis() / 1000 + 60 * 60) + ""); // expires in one hour
			setVerifyCapsig(null);
		}
		
		if (getDeviceSecret() == null || getDeviceSecret().isEmpty()) {
			// Without a device secret the resource string is used, so setResource must come before
			// the first call in that case.
			setDeviceSecret(getResource());
		}

		if (getVerifyCapsig() == null || "".equals(getVerifyCapsig())) {
			// With verifyC null, buildSignature signs only capability and expiry, so the capsig
			// depends on just those two and the secret.
			setVerifyCapsig(buildSignature(getVerifyCapabilities(), getVerifyExpires(), null, null, getDeviceSecret(), null));
		}

		// A new millisecond nonce is stored on every call; the final signature covers capability,
		// expiry, capsig, nonce and the full JID, and it changes the stored fields as a side
		// effect.
		setVerifyNonce(String.valueOf(System.currentTimeMillis()));
		return buildSignature(getVerifyCapabilities(), getVerifyExpires(), getVerifyCapsig(), getVerifyNonce(), getDeviceSecret(), fullJid);
	}
	
	/**
	 * Joins the parts in a fixed order, capability then expiry; capsig, nonce and JID follow only
	 * when verifyC is non-null. The string is then signed with deviceSecret.
	 */
	protected static String buildSignature(String verifyA, String verifyB, String verifyC, String verifyNonce, String deviceSecret, String fullJid) throws NoSuchAlgorithmException,
			InvalidKeyException {
		
		if (fullJid != null) { 
			// A non-null fullJid that fails the full-JID check throws IllegalArgumentException
			// before anything is signed.
			Preconditions.checkArgument(ElvavoStringUtils.isFullJID(fullJid), "fullJid is not read full jid:" + fullJid);
		}
		StringBuilder buf = new StringBuilder();
		buf.append(verifyA).append(verifyB);
		if(verifyC!=null){
			buf.append(verifyC);
			if(verifyNonce!=null){
				buf.append(verifyNonce);
			}
			if(fullJid!=null){
				buf.append(fullJid);
			}
		}
		return ElvavoDeveloperTool.sign(buf.toString(), deviceSecret);
	}
	
	/**
	 * Return json string of the configuration.
	 * @return
	 */
	public String toJsonString(){
		// On a serialization failure the error is logged and an empty string is returned.
		String json="";
		try {
			json = ElvavoJson.objectMapperWithNonNull().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			Log.error(ChannelConfiguration.class.getSimpleName(), e.getMessage(),e);
		}
		return json;
	}

	public long getTimeout4ConnectionActivity() {
		return timeout4ConnectionActivity;
	}
	
	/**
	 * Verify that debugger is set to enable or not.
	 * @return
	 */
	public boolean isDebugEnabled(){
		// Reflects the global Log level, not a setting held by this configuration.
		return Log.isLogLevelSet();
	}

	public static void setPacketSendFailedListener(
			PacketSendFailedListener packetSendFailedListener) {
		ChannelConfiguration.packetSendFailedListener = packetSendFailedListener;
	}

	public void setConnectionTimeout(int timeout) {
		this.connectionTimeout = timeout;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}
}
