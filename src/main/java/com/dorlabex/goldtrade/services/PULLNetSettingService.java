/*
 * Parses an XML stream of Server elements into NetSettingVO objects and collects their distinct
 * group names, returning both in one NetGroupSettingVO. The pull loop builds a setting at each
 * Server start tag and adds it to the list at the matching end tag.
 */
package com.dorlabex.goldtrade.services;

import android.util.Xml;

import com.dorlabex.goldtrade.vo.NetGroupSettingVO;
import com.dorlabex.goldtrade.vo.NetSettingVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * PULL解析器解析地址配置XML文件
 */
public class PULLNetSettingService {

	public NetGroupSettingVO getNetSettingVO(InputStream inStream) throws Exception {
		NetGroupSettingVO groupSetupVO = new NetGroupSettingVO();
		List<NetSettingVO> settingList = null;
		Map<String,String> netGroupMap = new HashMap<String,String>();
		NetSettingVO netsetting = null;
		// 得到pull解析器
		XmlPullParser parser = Xml.newPullParser();
		// 设置解析的数据源
		parser.setInput(inStream, "utf-8");
		// 得到解析事件
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {// 判断当前的事件
				case XmlPullParser.START_DOCUMENT:
					settingList = new ArrayList<NetSettingVO>();
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if ("Server".equals(tag)) {// 判断是否等于标签名称
						netsetting = new NetSettingVO();
						// Attributes are read by position, not by name: 0 name, 1 group name, 2
						// ip, 3 port, 4 mode, 5 offset path. The XML must keep that order.
						netsetting.setSvrName(parser.getAttributeValue(0));
						
						netsetting.setGroupName(parser.getAttributeValue(1));
						// Each group name is both the key and the value, so the map works as a set
						// of distinct names.
						if(!netGroupMap.containsKey(parser.getAttributeValue(1))){
							netGroupMap.put(parser.getAttributeValue(1),parser.getAttributeValue(1));
						}
						
						netsetting.setSvrip(parser.getAttributeValue(2));
						// A port that is not a number throws NumberFormatException out of the
						// method, so no partial result is returned.
						netsetting.setSvrport(Integer.parseInt(parser.getAttributeValue(3)));
						netsetting.setSvrMode(parser.getAttributeValue(4));
						netsetting.setOffsetPath(parser.getAttributeValue(5));
					}
					break;
				case XmlPullParser.END_TAG:
					// 结束元素事件
					if ("Server".equals(parser.getName())) {
						settingList.add(netsetting);
						netsetting=null;
					}
					break;
			}
			// 进入下一个元素并触发相应事件
			eventType = parser.next();
		}
		groupSetupVO.setSettingList(settingList);
		groupSetupVO.setGroupMap((HashMap<String, String>)netGroupMap);
		return groupSetupVO;
	}
	
}
