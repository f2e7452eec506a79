/*
 * Defines status codes for network, file and cloud-archive operations and maps each code to a
 * Chinese message. Each NETSTATE constant carries an int that getValue returns. getValueByType
 * switches on the constant itself, so its text never depends on that int. Codes below 450 are
 * mostly failures, and codes from 450 up are mostly successes.
 */
package com.dravavio.log;

public class StatusCode {
	public enum NETSTATE {
		REQUEST_SUCCESS(200),// 请求成功
		INLINE_ERRROR(500),// 服务器内部错误
		ADD_ERROR(404),// 服务器地址错误
		NO_LOGIN(299),// 未登录
		BAD_NET(298),// 网络不佳
		NO_RESPONSABLE(300),// 服务器无响应
		NO_NET(301),// 无网络
		MD_CATCH(302),// 异常
		FAILER(303),// 失败
		NO_FILE(304),// 文件不存在
		NO_PIC(305),// 无截图
		TIME_OUT(306),// 超时
		ZIP_ERROR(307),// 压缩失败
		NO_PERMISSION(308),// 未获得应用权限
		SERIAL_ERROR(309),// 未获得序列号
		WORKINFO_ERROR(310),// 未获得作品信息
		ARCHIVEINFO_ERROR(311),// 未获得存档信息
		ARCHIVEDOWN_ERROR(312),// 下载存档失败
		DELETE_ARCHIVE_ERROR(313),// 删除存档失败
		WORKUPLOAD_ERROR(314),// 上传作品失败
		WORKDELETE_ERROR(315),// 删除作品失败
		NOTYFY_WORKUPLOAD_ERROR(316),// 通知服务器_已传完作品失败
		ARCHIVEUPLOAD_ERROR(317),// 上传存档失败
		NOTYFY_ARCHIVEUPLOAD_ERROR(318),// 通知服务器_已传完存档失败
		PrePic_ERROR(319),// 获取预览图出错
		GETURLBYALI_ERROR(320),// 获取阿里OSS的URL失败
		SUBMITLOG_ERROR(321),// 提交日志失败
		DOWN_ERROR(322),// 下载文件失败
		SUCCESS(450),// 成功
		NETLITE(451),// 网络连接正常
		SERIAL_SUCCESS(452),// 获得序列号
		WORKINFO_SUCCESS(453),// 获得作品信息
		ARCHIVEINFO_SUCCESS(454),// 获得存档信息
		ARCHIVEITMEDOWN_SUCCESS(455),// 下载存档成功
		DELETE_ARCHIVE_SUCCESS(456),// 删除存档成功
		WORKUPLOAD_SUCCESS(457),// 作品上传成功
		WORKDELETE_SUCCESS(458),// 作品删除成功
		NOTYFY_WORKUPLOAD_SUCCESS(459),// 通知服务器已传完作品成功
		/**
		 * Shares 500 with INLINE_ERRROR, so an int of 500 alone cannot tell a server error from a
		 * finished archive upload.
		 */
		ARCHIVEUPLOAD_SUCCESS(500),// 存档上传成功
		NOTYFY_ARCHIVEUPLOAD_SUCCESS(501),// 通知服务器已传完存档成功
		PrePic_SUCCESS(502),// 预览图成功
		GETURLBYALI_SUCCESS(503),// 获取阿里OSS的URL成功
		SUBMITLOG_SUCCESS(504),// 提交日志成功
		DOWN_SUCCESS(505),// 下载文件成功
		NULL_STATUS(550);// 空状态

		/**
		 * This is not the ordinal: NO_NET has ordinal 6 but value 301.
		 */
		private int value;

		private NETSTATE() {
		}

		private NETSTATE(int _value) {
			value = _value;
		}

		public int getValue() {
			return value;
		}
	};

	/**
	 * Reads no field but still needs an instance; a null _type throws NullPointerException at the
	 * switch.
	 */
	public String getValueByType(NETSTATE _type) {
		switch (_type) {
		case REQUEST_SUCCESS:
			return "请求成功";
		case INLINE_ERRROR:
			return "服务器内部错误";
		case ADD_ERROR:
			return "服务器地址错误";
		case NO_RESPONSABLE:
			return "服务器无响应";
		case NO_NET:
			return "无网络";
		case MD_CATCH:
			return "异常";
		case FAILER:
			return "失败";
		case NO_FILE:
			return "文件不存在";
		case NO_PIC:
			return "没有截图";
		case TIME_OUT:
			return "超时";
		case ZIP_ERROR:
			return "压缩失败";
		case NO_PERMISSION:
			return "未获取应用权限";
		case SERIAL_ERROR:
			return "序列号获取失败";
		case WORKINFO_ERROR:
			return "作品信息获取失败";
		case ARCHIVEINFO_ERROR:
			return "存档信息获取失败";
		case ARCHIVEDOWN_ERROR:
			return "存档下载失败";
		case DELETE_ARCHIVE_ERROR:
			return "存档删除失败";
		case SUCCESS:
			return "成功";
		case NETLITE:
			return "网络连接正常";
		case SERIAL_SUCCESS:
			return "序列号获取成功";
		case WORKINFO_SUCCESS:
			return "作品信息获取成功";
		case ARCHIVEINFO_SUCCESS:
			return "获取存档信息成功";
		case ARCHIVEITMEDOWN_SUCCESS:
			return "下载存档成功";
		case DELETE_ARCHIVE_SUCCESS:
			return "删除存档信息成功";
		case NULL_STATUS:
			return "无效状态信息";
		// Every constant without a case ends up here, including NO_LOGIN, BAD_NET and all the work
		// upload or delete, notify, preview, OSS URL, log and download codes.
		default:
			return "未知异常!";
		}
	}

	
}
