/*
 * Fetches a randomly chosen XML server list over HTTP and keeps only the entries whose decrypted
 * address carries the same check value as their key element. The outcome is reported to the
 * caller's Handler. getRealSockectServer picks the file, opens the connection and hands it to
 * readXML, which parses the list and disconnects.
 */
package com.dorlabex.goldtrade.services;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.util.EncryptHelper;
import com.dorlabex.goldtrade.vo.NetSettingVO;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class WebAddressSettingService {

	private static WebAddressSettingService webAddressSettingService;
	/**
	 * Used by both methods; readXML also sends its own failure message here.
	 */
	private Handler handler;
	
	private WebAddressSettingService(Handler handler) {
		this.handler=handler;
	}

	/**
	 * The one instance, bound to the handler of the latest call, so that a later login screen gets
	 * the answer and not the first, finished one.
	 */
	public static WebAddressSettingService getInstance(Handler handler) {
		if (null == webAddressSettingService) {
			webAddressSettingService = new WebAddressSettingService(handler);
		}
		webAddressSettingService.handler = handler;
		return webAddressSettingService;
	}
	
	public List<NetSettingVO> getRealSockectServer(String baseUrl){
		Random r=new Random();
		int addressNum = 128;
		int randomNum=r.nextInt(addressNum);	
		// randomNum runs from 0 to 127 and is padded to three digits, e.g. 7 gives "007.xml". It
		// is appended to baseUrl with no separator, so baseUrl must end with one.
		String filename=String.format("%03d.xml", randomNum);
		List<NetSettingVO> serverList =null;
		try {
			URL url=new URL(baseUrl+filename);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			// Connecting and each read wait at most 3000 ms, so a stalled server ends in -100.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.connect();
			InputStream is=conn.getInputStream();
			// readXML disconnects in both outcomes and closes the stream only when parsing
			// succeeds.
			serverList=readXML(conn,is);
			// The handler gets what=100 with the first server as obj, or -100 when the list is
			// empty. When readXML fails it has already sent -100 and returned null, so no second
			// -100 is sent.
			if(serverList!=null&&serverList.size()>0){
				NetSettingVO netSettingVO = serverList.get(0);
				Message msg = new Message();
				msg.obj = netSettingVO;
				msg.what=LocalMessage.Get_Server_Sucess;
				this.handler.sendMessage(msg);
			}else if(serverList!=null){
				Message msg=new Message();
				msg.what=LocalMessage.Get_Server_FAIL;
				this.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg=new Message();
			msg.what=LocalMessage.Get_Server_FAIL;
			this.handler.sendMessage(msg);
			e.printStackTrace();
			serverList=null;
		} 
		return serverList;
	}

	public List<NetSettingVO> readXML(HttpURLConnection conn,InputStream inStream) {
		// 得到pull解析器
		XmlPullParser parser = Xml.newPullParser();
		List<NetSettingVO> settingList = null;
		NetSettingVO netsetting=null;
		String fKey=null;
		String pKey=null;
		try {
			// 设置解析的数据源
			parser.setInput(inStream, "UTF-8");
			// 得到解析事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {// 判断当前的事件
					case XmlPullParser.START_DOCUMENT:
						settingList = new ArrayList<NetSettingVO>();
						break;
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// Tag names are compared ignoring case. Address and key are read only
						// after a server start tag has created netsetting.
						if (tag.equalsIgnoreCase("server")) {
							netsetting = new NetSettingVO();
						}else{
							if(netsetting!=null){
								if (tag.equalsIgnoreCase("address")) {
									String address = parser.getAttributeValue(null,"value");
									//解密
									String addressdeSvrVal=null;
								 	addressdeSvrVal = EncryptHelper.DecryptConnString(address);
								 	if(addressdeSvrVal!=null&&!"".equals(addressdeSvrVal)){
								 	   // The decrypted text must split on "|" into exactly four
								 	   // parts: ip, port, a third part that is not read, and the
								 	   // check value kept in pKey. Any other count leaves ip, port
								 	   // and pKey unset.
								 	   String[] str = addressdeSvrVal.split("\\|");
								 	    if(str!=null&&str.length==4){
							    	   	   netsetting.setSvrip(str[0]);
							    	   	   netsetting.setSvrport(Integer.parseInt(str[1]));
								    	   pKey=str[3];
								 	   }
								  }
								}else if(tag.equalsIgnoreCase("key")){
									fKey=parser.getAttributeValue(null, "value");
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// 结束元素事件：地址中的校验值与key一致时才加入列表
						if(parser.getName().equalsIgnoreCase("server")){
							if(netsetting!=null){
								// The entry is kept only when both key and check value were seen
								// and are equal, in either element order; a missing or different
								// value drops just this server. Both are then reset so they cannot
								// carry over to the next server.
								if(fKey==null||pKey==null||!fKey.equals(pKey)){
									
								}else{
							    	settingList.add(netsetting);									
								}
								fKey=null;
								pKey=null;
								netsetting=null;
							}
						}
					 break;
				}
			  // 进入下一个元素并触发相应事件
				eventType = parser.next();
			}
			inStream.close();
			conn.disconnect();
		} catch (Exception e) {
			// Any parse, decrypt or port-number failure lands here, so one bad entry voids the
			// whole list. Get_Server_FAIL is sent and null returned, which getRealSockectServer
			// treats as already reported.
			conn.disconnect();
			Message msg=new Message();
			msg.what=LocalMessage.Get_Server_FAIL;
			handler.sendMessage(msg);
			e.printStackTrace();
			settingList=null;
		}
		
		return settingList;
	}
}
