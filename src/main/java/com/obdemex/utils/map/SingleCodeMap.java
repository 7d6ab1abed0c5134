/*
 * Holds one process-wide table that maps four-digit result code strings to Chinese messages for
 * the user. The table is built and filled on the first call to getInstance, and the same map is
 * returned after that. Double-checked locking on the class object makes only the first caller
 * build it.
 */
package com.obdemex.utils.map;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据错误编码显示相应的提示文字,使用单例模式
 * 
 */
public class SingleCodeMap {

	/**
	 * Null until the first getInstance call, and never replaced after that.
	 */
	private static volatile Map<String, String> map;

	/**
	 * Private, so the class is only used through its static accessor.
	 */
	private SingleCodeMap() {
	}

	/**
	 * The outer check skips locking once the map exists. The inner check, under the class lock,
	 * stops a thread that waited on the lock from building a second map. Callers get the live
	 * HashMap, so a put or remove changes it for everyone, and get returns null for any code not
	 * listed.
	 */
	public static Map<String, String> getInstance() {
		if (null == map) {
			synchronized (SingleCodeMap.class) {
				if (null == map) {
					map = new HashMap<String, String>();
					// "1001" is the success code. The following codes are grouped by area:
					// network, data access, account, SMS, shop, points, shake, sign-in, likes and
					// appointments.
					map.put("1001", "成功");
					map.put("1002", "IO异常");
					map.put("1003", "网络连接异常");
					map.put("1004", "网络连接超时");
					map.put("1005", "参数无效");
					map.put("1006", "空指针异常");
					map.put("1007", "URL异常");
					map.put("1008", "未知主机");
					map.put("1009", "服务器连接失败");
					map.put("1010", "协议解析异常");
					map.put("1011", "请先登录");
					map.put("1012", "验证码失效");
					map.put("1013", "未知错误");
					
					map.put("1014", "参数解析异常");
					map.put("1015", "保存数据失败");
					map.put("1016", "更新数据失败");
					map.put("1017", "查询数据失败");
					map.put("1018", "删除数据失败");
					
					map.put("1019", "服务端异常");
					
					map.put("1020", "登录失败");
					map.put("1021", "注册失败");
					map.put("1022", "此账号已被注册");
					
					map.put("1023", "账号未注册");
					map.put("1024", "短信已发出，请注意查收");
					map.put("1025", "短信发送失败");
					
					map.put("1026", "输入的地址有误");
					map.put("1027", "未开通店铺");
					map.put("1028", "未提交审核资料");
					map.put("1029", "店铺资料审核中");
					map.put("1030", "店铺资料审核失败");
					
					map.put("1031", "商品已存在,请重新设置商品名称");
					
					map.put("1032", "积分不足");
					map.put("1033", "没有相关的积分信息");
					map.put("1034", "未找到相关积分规则");
					map.put("1035", "积分兑换失败");
					
					map.put("1036", "未获取到摇一摇次数信息");
					map.put("1037", "摇一摇次数已用完");
					
					map.put("1038", "今天已签到");
					map.put("1039", "此登录人未签到过");
					
					map.put("1040", "点赞失败");
					
					map.put("1041", "您已赴约过");
					map.put("1042", "您已取消赴约");
					
					map.put("1043", "参数格式错误");
				}
			}
		}
		return map;
	}

}
