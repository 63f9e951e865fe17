/*
 * Keeps session, login and server settings in static fields so every screen reads the same values
 * without passing them around. onCreate seeds the company alias and user name; loadparams and
 * saveparams copy login name, password, alias, server host and port from and to the private "SP"
 * preferences. Both preference methods use the context saved by setmaincontext, which MainActivity
 * sets in its onCreate, so they need that call to have run first.
 */
package com.cyvebex.RemoteWaterMeter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class Myapplication extends Application
{
	private static String gsessionid=""; 		 //连接认证cookie
	private static String galiasname;  		     //公司标识
	private static String gusername;  		     //用户名
	private static int guserid;  		         //用户序号	
	private static String gloginname=""; 		 //连接登录用户
	private static int gisadmin=0;				 //是否为管理员 大于1为管理员
	private static int gisvalid=0;				 //当前用户是否有效
	private static String gauth="";				 //用户权限 如：10010101020566 （1-有权限 0-无权限）从第1位开始表示 1 遥抄控制操作 2 用户档案维护 3 机构设备维护 4 转表申请
	                                            //8 系统设置 
	private static String gpassword;  //密码	
	private static Context gmainctx;
	/**
	 * Default server host, replaced by setserverip or loadparams.
	 */
	private static String gserverip="203.0.113.10";
	private static int gserverport=8092;
	/**
	 * No setter exists, so every URL built from gethttphead uses this scheme.
	 */
	private static String httphead  = "https://";	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity, so these values exist even before login; loadparams later
		// overwrites the alias.
		setaliasname("demo1");
		setusername("demoadmin");
	}
	
	public static void setaliasname(String value) {
		galiasname = value;
	}
	
	public static String getaliasname() {
		return galiasname;
	}	
	
	public static void setusername(String value) {
		gusername = value;
	}
	
	public static String getusername() {
		return gusername;
	}		

	public static int getuserid() {
		return guserid;
	}

	public static void setuserid(int guserid) {
		Myapplication.guserid = guserid;
	}	
	
	public static void setloginname(String value) {
		gloginname = value;
	}
	
	public static String getloginname() {
		return gloginname;
	}		
	
	public static void setsessionid(String value) {
		gsessionid = value;
	}
	
	public static String getsessionid() {
		return gsessionid;
	}		
	
	public static void setauth(String value) {
		gauth = value;
	}
	
	/**
	 * The index is a zero-based character position, and any index at or past the end gives false;
	 * with "101", getauth(1) is false and getauth(2) is true.
	 */
	public static boolean getauth(int index) {
		if (index>=gauth.length()) {
			return false;
		}else {
			return (gauth.charAt(index)=='1');
		}
	}	


	public static void setisadmin(int gisadmin) {
		Myapplication.gisadmin = gisadmin;
	}
	
	public static int getisadmin() {
		return gisadmin;
	}

	
	
	public static void setisvalid(int gisvalid) {
		Myapplication.gisvalid = gisvalid;
	}
	
	public static int getisvalid() {
		return gisvalid;
	}
	
	
	
	
	public static void setserverip(String value) {
		gserverip = value;
	}
	
	public static String getserverip() {
		return gserverip;
	}

	public static String gethttphead() {
		return httphead;
	}

	
	
	public static void setpassword(String value) {
		gpassword = value;
	}
	
	public static String getpassword() {
		return gpassword;
	}

	public static void setserverport(int gserverport) {
		Myapplication.gserverport = gserverport;
	}
	
	public static int getserverport() {
		return gserverport;
	}	
	
	public static void saveparams(Context ctx) {
		// The preferences come from the context saved by setmaincontext; the ctx argument is not
		// read.
		SharedPreferences sp = gmainctx.getSharedPreferences("SP", MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("name", gloginname);
			editor.putString("password", gpassword);
			editor.putString("alias", galiasname);
			editor.putString("serverip", gserverip);
			editor.putInt("serverport",gserverport);
			// commit writes synchronously; its result is not checked and any exception is
			// swallowed, so a failed save leaves no sign.
			editor.commit();
		} catch (Exception e) {
		}
	}	
	
	public static void loadparams(Context ctx) {
		//获取SharedPreferences对象
		SharedPreferences sp = gmainctx.getSharedPreferences("SP", MODE_PRIVATE);

		// Each missing key falls back to a fixed default, so before any save the login name,
		// password, alias, host and port 8092 come from these values.
		gloginname = sp.getString("name", "demoadmin");
		gpassword = sp.getString("password", "PASSWORD_PLACEHOLDER");
		galiasname = sp.getString("alias", "demo1");
		gserverip = sp.getString("serverip", "www.server.example");
		gserverport = sp.getInt("serverport", 8092);
	}		

	public static void setmaincontext(Context applicationContext) {
		gmainctx = applicationContext;
	}	

	
}
