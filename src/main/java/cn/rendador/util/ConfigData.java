/*
 * Holds process-wide static state and shared constants: handler message codes, the INSTRUCTION_
 * page types sent as the type extra, and item-state flags.
 */
package cn.rendador.util;

import cn.rendador.domain.Goods;

public class ConfigData {
	public static String message;
	
	/**
	 * Mutable and static, so any screen can set or read it; it stays set until something reassigns
	 * it.
	 */
	public static Goods reviseGoods=null;
	
	public static final String APPKEY = "YOUR_APP_KEY";	
	public static final String ACCESS_KEY="YOUR_ACCESS_KEY";
	public static final int GET_TIME=100;
	public static final int GET_TIME_ERROR=101;
	public static final int DEL_COLLECTOR_REQUEST=106;
	public static final int DEL_COLLECTOR_RESPONCE=107;
	public static final int DEL_PUT_REQUEST=108;
	public static final int DEL_PUT_RESPONCE=109;
	public static final int PUT_RESPONCE=110;
	public static final int INSTRUCTION_SERVICE=1;
	public static final int INSTRUCTION_LAW=2;
	public static final int INSTRUCTION_US=3;
	public static final String COMMON_STATE="活跃";
	public static final int isSelf=0;
	public static final int isRevise=1;
	public static final int isCollect=2;
	public static final int isUpload=3;
}
