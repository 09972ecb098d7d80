/*
 * Maps each analytics report parameter to the short key that getValue returns, for example time to
 * "ct".
 */
package com.lorvotra.analytics;

/**
 * 上报参数列表 
 *
 */
public enum ParamKey {
	 appid ( "ca" ),
	 channelid ( "cc" ),
	 versionName ( "cvn" ),
	 uid ( "cu" ),
	 sid( "cs" ),
	 lg( "cl" ),
	 mac_addr( "cm" ),  
	 androidid( "cad" ),
	 os_version( "co"),   
	 time( "ct" ),
	 pixel_scale("cps"),
	 scree_size("csz" ),
	 imei ("cimei") ;

	private String value = "";

	private ParamKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
