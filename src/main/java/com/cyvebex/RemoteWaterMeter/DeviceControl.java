/*
 * Builds device command frames as hexadecimal strings in two layouts. getCmdString fills a fixed
 * 34-byte frame: three 0x7F start bytes, the command id, a 4-byte address from getaddrstr8, fields
 * for that command, 0xBB or 0xAA at index 29, a check byte from HexUtil.calc_crc and three 0x6F
 * end bytes. getcmddata builds a variable-length frame: 0x68 0x60 0x10, a 2-byte length, a command
 * byte, a payload-length byte, a zero and the payload, then a negated byte sum and 0x16. Both
 * return an empty string for a command they do not handle, and no state is kept between calls.
 */
package com.cyvebex.RemoteWaterMeter;

import java.util.Date;

public class DeviceControl {
	//控制指令id
	private static final byte CMD_CHANGE_MAC    = 0x01; //修改mac
	protected static final byte CMD_CHANGE_TON    = 0x02; //修改taon值
	private static final byte CMD_CHANGE_FREQ   = 0x04; //修改频点
	protected static final byte CMD_CHANGE_SWITCH = 0x08; //设置开关模式和点控值
	protected static final byte CMD_GET_INFO      = 0x10; //获取总计信息
	private static final byte CMD_GET_NETPARAM  = 0x42; //获取网络参数
	private static final byte CMD_CHANGE_SYNCTON= 0x04; //修改同步taon
	private static final byte CMD_CHANGE_SYNCTON_CARD = 0x40; //修改同步taon(卡)
	private static final byte CMD_CLEAN_TIP     = (byte) 0x8A; //清除提示
	private static final byte CMD_CANCEL_AUTOSWITCH  = 0x18; //取消轮流抄读
	private static final byte CMD_CHANGE_LIMIT  = 0x42; //修改限值
	private static final byte CMD_CHANGE_WAITTIME= 0x40;//修改waittime
	private static final byte CMD_CHANGE_SCHEDULE = (byte) 0x86; //修改计划

	private static final byte CMD_GET_HEARTPACKET = 0x46; //获取心跳
	private static final byte CMD_GET_HEARTINTERVAL = 0x40; //获取心跳间隔
	private static final byte CMD_SET_HEARTINTERVAL = (byte) 0x80; //设置心跳间隔
	
	
	private static final byte CMD_SET_NETPARAM  = (byte) 0x82; //设置网络参数
	private static final byte CMD_SET_METERPARAM  =(byte) 0x8B; //设置表参数
	private static final byte CMD_SET_METERADDR  = (byte) 0x8C; //设置表地址
	private static final byte CMD_SET_VALVECFG  = (byte) 0x8A; //设置阀控参数
	private static final byte CMD_SET_LOCALTIME  = (byte) 0x89; //设置本地时间
	
	private static final byte CMD_GET_METERPARAM  =0x4E; //获取表参数
	private static final byte CMD_GET_VALVECFG  = 0x4D; //获取阀控参数
	private static final byte CMD_GET_LOCALTIME  = 0x4B; //获取本地时间
	private static final byte CMD_GET_VALVESTATUS  = 0x4A; //获取阀门状态
	private static final byte CMD_SET_VALVESTATUS  = (byte) 0x87; //设置阀门状态
	
	
	private static final byte CMD_GET_READMETERCFG  = 0x47; //获取抄表设置
	private static final byte CMD_SET_READMETERCFG  = (byte) 0x86; //设置抄表设置
	private static final byte CMD_GET_METERPRESSURE = 0x54; //获取压力采集


	private static final byte CMD_GET_METERDATA  =0x48; //获取表数据
	private static final byte CMD_GET_METERSTATUS=0x4F; //获取表状态

	private static final byte CMD_SET_PASSTHROUGH  =(byte) 0x99; //启用透传
	private static final byte CMD_SET_PICDATA  =(byte) 0x98; //传图片数据
	private static final byte CMD_SET_STREETLIGHT_CTRL  =(byte) 0x95; //设置路灯控制

	protected static final byte CMD_CHANGE_TON_NB = (byte) 0x96; //修改taon值
	private static final byte CMD_CLEAR_TON_NB1TM = (byte) 0x97; //清除taon值

	/**
	 * Keeps the last 8 characters of the address and left-pads shorter ones with '0', so the hex
	 * conversion yields 4 bytes; for example "1A2B" becomes "00001A2B" and then 00 00 1A 2B. The
	 * reassignment changes only the local copy, so the caller's string is untouched.
	 */
	private static byte[] getaddrstr8(String valaddr)
	{
		if (valaddr.length()>8)
		{
			 valaddr=valaddr.substring(valaddr.length()-8);
		}
		while (valaddr.length()<8) {
			valaddr = "0" + valaddr;
		}
		return HexUtil.hexStringToBytes(valaddr);
	}
	/**
	 * Only the command ids in the switch produce a frame; any other id returns "" before the check
	 * byte is computed. value1 and value2 mean different things for each command, as the cases
	 * show.
	 */
	protected static String getCmdString(String valaddr,byte valCmdid, int value1,int value2) {
		
		String cmd = "";
		byte[] dataarry = new byte[34];
		byte[] macaddrary = getaddrstr8(valaddr);
		dataarry[0] = 0x7F;dataarry[1] = 0x7F;dataarry[2] = 0x7F;
		dataarry[3] = valCmdid;
		// The address takes indexes 7 to 10; indexes 4 to 6 stay free for the switch-mode byte and
		// the 16-bit values of later cases.
		for (int i=0;i<4;i++)
		{
			dataarry[7+i] = macaddrary[i];//addr
		}
		
		// 0xBB is the default marker at index 29, and the frequency case may replace it with 0xAA.
		// The trailer at 31 to 33 is fixed for every command.
		dataarry[29] = (byte) 0xbb;
		dataarry[31] = 0x6F;dataarry[32] = 0x6F;dataarry[33] = 0x6F;
		switch(valCmdid)
		{
				//修改tonvalue
			case CMD_CHANGE_TON:
				// value1 is stored big-endian in indexes 19 to 22; for example 0x12345678 gives 12
				// 34 56 78.
				dataarry[19] = (byte)((value1 >> 24) & 0xFF);
				dataarry[20] = (byte)((value1 >> 16) & 0xFF);
				dataarry[21] = (byte)((value1 >> 8) & 0xFF);
				dataarry[22] = (byte)(value1 & 0xFF);
				break;
				//修改设备通道
			case CMD_CHANGE_FREQ:
				dataarry[23] = (byte)((value1 >> 8) & 0xFF);
				dataarry[24] = (byte)(value1 & 0xFF);//rxch
				dataarry[25] = (byte)((value2 >> 8) & 0xFF);
				dataarry[26] = (byte)(value2 & 0xFF);//txch
				// The broadcast test compares the caller's unpadded string exactly, so only
				// "CCFFFFFF" written just so switches index 29 to 0xAA.
				if (valaddr.equals("CCFFFFFF"))//全网修改
				{
					dataarry[29] = (byte)0xaa;
				}
				break;
				//修改开关模式
			case CMD_CHANGE_SWITCH:
				dataarry[4] = (byte) value1;
				break;
				//修改waittime
			case CMD_CHANGE_WAITTIME:
				dataarry[5] = (byte)((value1 >> 8) & 0xFF);
				dataarry[6] = (byte)(value1 & 0xFF);
				break;
				//获取总计
			case CMD_GET_INFO:
				dataarry[5] = (byte)((value1 >> 8) & 0xFF);
				dataarry[6] = (byte)(value1 & 0xFF);
				// value1 is a 16-bit selector stored in indexes 5 and 6, and it decides where
				// value2 goes: low byte at 11 for the first group, a 16-bit value at 23 and 24 for
				// 0x5A82 and 0x5A81, three bytes at 16 to 18 for 0x5AAF, and a 4-byte big-endian
				// value at 19 to 22 otherwise.
				if (value1==0x5A8B || value1==0x5A83 || value1==0x5A8D || value1==0x5A8E)
				{
					dataarry[11] = (byte) (value2 & 0xFF);
					dataarry[12] = 0;
					dataarry[15] = 0;
					dataarry[16] = 0;
					dataarry[17] = 0;
					dataarry[18] = 0;
					dataarry[19] = 0;
					dataarry[20] = 0;
					dataarry[21] = 0;
					dataarry[22] = 0;
					
				}else if (value1==0x5A82|| value1==0x5A81)
				{
					dataarry[19] = 0;
					dataarry[20] = 0;
					dataarry[21] = 0;
					dataarry[22] = 0;
					dataarry[23] = (byte)((value2 >> 8) & 0xFF);
					dataarry[24] = (byte)(value2 & 0xFF);
				}else if (value1==0x5AAF) {
					dataarry[15] = 0;
					dataarry[16] = (byte) ((value2>>16) & 0xFF);
					dataarry[17] = (byte) (((value2>> 8) & 0xFF)-1);
					dataarry[18] = (byte) ((value2&0xFF)-1);
				}
				else 
				{
				        
                                        dataarry[19] = (byte)((value2 >> 24) & 0xFF);
                                        dataarry[20] = (byte)((value2 >> 16) & 0xFF);
                                        dataarry[21] = (byte)((value2 >> 8) & 0xFF);
                                        dataarry[22] = (byte)(value2 & 0xFF);				
                                }
				
				break;
			// The command byte is rewritten to CMD_CHANGE_SWITCH, so this frame differs from a
			// switch frame only in the value at index 4. The id 0x18 only picks this branch.
			case CMD_CANCEL_AUTOSWITCH:
				dataarry[3] = CMD_CHANGE_SWITCH;
				dataarry[4] = (byte) value1;
				break;
			default:
				return cmd;
		}
		// The check byte is computed last, after every field and the possible rewrite of index 3,
		// so that it covers the final contents.
		dataarry[30]=HexUtil.calc_crc(dataarry, 3,29);
		cmd = HexUtil.encodeHexStr(dataarry);
		return cmd;
	}


	/**
	 * cmd is an int compared with byte constants, so the high-bit ids match only as their
	 * sign-extended values. Passing CMD_CHANGE_TON_NB matches, while the plain int 0x96 (150)
	 * falls to default and returns "".
	 */
	protected static String getcmddata(int cmd, int value1,int reserve,int reserve1) { 
		
		String cmdstr="";
		int k;
		byte byteRead[]=new byte[64];
		final byte  STARTBYTE1=0x68;
		final byte  protocolversion=0x60;
		final byte  subversion=0x10;
		
		 
		
		   k=0;
		   byteRead[k++]=STARTBYTE1;
		   byteRead[k++]=protocolversion;
		   byteRead[k++]=subversion;
		   
		   // Indexes 3 and 4 are skipped here and filled with the total length once the payload
		   // size is known.
		   int alllenpos=k;
		   k+=2;
		 
		   // 每条指令:命令字, 长度位(byteRead[6]), 0, 数据
		   switch (cmd) {      
		   case CMD_CHANGE_TON_NB:
			   // Each case writes the command byte, skips index 6 (the payload length, set later)
			   // and writes a zero at 7. Here two 4-byte values from HexUtil.int2Bytessmall
			   // follow, so k moves by 4 after each one.
			   byteRead[k++]=(byte)cmd; 
			   k++;
			   byteRead[k++]=0;
			   HexUtil.int2Bytessmall(byteRead,k,value1);

			   k+=4;
			   
			   HexUtil.int2Bytessmall(byteRead,k,reserve1);
			   k+=4;
			   break;
		  case CMD_CLEAR_TON_NB1TM:
			   byteRead[k++]=(byte)cmd; 
			   k++;
			   byteRead[k++]=0;
			   
			   HexUtil.int2Bytessmall(byteRead,k,0xa0a0a0a0);
			   k+=4;
			   break;
		 case CMD_SET_STREETLIGHT_CTRL: 
			 
			   byteRead[k++]=(byte)cmd; 
			   k++;
			   byteRead[k++]=0;
			   
			   byteRead[k++]=1;
			   byteRead[k++]=(byte)value1;
			   break;	
		 case CMD_SET_PICDATA: 
			 byteRead[k++]=(byte)cmd; 
			   k++;
			   byteRead[k++]=0;
			   // The date is value1 days before now; for example value1 = 1 gives yesterday.
			   // getYear counts from 1900, so %100 keeps the last two digits, and getMonth is
			   // zero-based.
			   Date tmddate=new Date(System.currentTimeMillis()-value1*1000L*3600*24);
			   byteRead[k++]=(byte) (tmddate.getYear()%100);
			   byteRead[k++]=(byte) tmddate.getMonth();
			   byteRead[k++]=(byte) tmddate.getDate();
			   
			
			   break;	
		 // This command goes out as CMD_SET_METERPARAM with the byte 0xFF before the 4-byte
		 // value1.
		 case CMD_CHANGE_TON:
			   byteRead[k++]=CMD_SET_METERPARAM;
			   k++;
			   byteRead[k++]=0;
			   byteRead[k++]=-1;
			   HexUtil.int2Bytessmall(byteRead,k,value1);
			   k+=4;
			   break;
		 case CMD_CHANGE_FREQ:
			   byteRead[k++]=(byte)0xA0;
			   k++;
			   byteRead[k++]=0;
			   byteRead[k++]=0;
			   HexUtil.int2Bytessmall(byteRead,k,value1);
			   k+=4;
			   HexUtil.int2Bytessmall(byteRead,k,reserve);
			   k+=4;
			   break;
		 case CMD_CHANGE_SWITCH:
			   byteRead[k++]=CMD_SET_VALVESTATUS;
			   k++;			   
			   byteRead[k++]=0;
			   
			   byteRead[k++]=(byte) value1;
			   
			   // reserve is appended only when it is nonzero, and reserve1 only in that case and
			   // when it is not negative, so the payload is 1, 2 or 3 bytes long.
			   if(reserve!=0)
			   {
				   byteRead[k++]=(byte) reserve;
				   if (reserve1>=0) byteRead[k++]=(byte)reserve1; 
			   }
			   break;
		 case CMD_GET_INFO:
		 			byteRead[k++]=CMD_GET_METERDATA;
		 			k++;			   
		 			byteRead[k++]=0;
													   
		 			break;
		 default:
			   return cmdstr;
		   }
		   
		   
		   // Index 6 gets the payload size (bytes from index 8 on), and indexes 3 and 4 get the
		   // low and high bytes of the count from index 5 on. For CMD_GET_INFO, k is 8, giving 0
		   // and 03 00, and the frame is 68 60 10 03 00 48 00 00 B7 16.
		   byteRead[6]=(byte)(k-3-5);
		   byteRead[alllenpos]=(byte) (k-3-2); 
		   byteRead[4]=(byte) (((k-3-2) >> 8 )&0xFF);
		   byte sum_check=0;
			// The sum runs from the command byte at index 5 to the last payload byte, so it
			// includes the length byte just set at index 6; its bitwise NOT follows, for example
			// ~0x48 = 0xB7.
			for (int ii = alllenpos+2; ii <= k-1; ii++) {
				sum_check = (byte) (sum_check + byteRead[ii]);
			}
		   byteRead[k++]=(byte)(~sum_check); 
		   
		   byteRead[k++]= 0x16;         
		   byte[] dataarry = new byte[k];
		   System.arraycopy(byteRead, 0, dataarry, 0, k);
		   cmdstr = HexUtil.encodeHexStr(dataarry);
		   return cmdstr;
		  
	}

}
