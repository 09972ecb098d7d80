package com.garrivo.ron;

/**
 * 被使用到的资源文件
 * 
 */
public final class R
{
	/**
	 * 图片资源
	 */
	public static final class drawable
	{
		public static final int info = 0x7f0200f4;
		public static final int infoicon = 0x7f0200f5;
	}

	/**
	 * 字符串资源
	 */
	public static final class string
	{
		public static final int app_name = 0x7f050019;
		public static final int app_exit_time_tips = 0x7f05001a;		
		public static final int remote_call_failed = 0x7f05001b;
		public static final int check_sign_failed = 0x7f05001e;
		public static final int soft_update_info = 0x7f050021;
		public static final int confirm_install_hint = 0x7f05001c;
		public static final int confirm_install = 0x7f05001d;
		public static final int soft_update_title = 0x7f050020;
		public static final int soft_update_no = 0x7f05001f;
		public static final int soft_update_updatebtn = 0x7f050022;
		public static final int soft_update_later = 0x7f050023;
		public static final int soft_update_cancel = 0x7f050025;
		public static final int soft_updating = 0x7f050024;
		
		public static final int soft_update_exit = 0x7f050026;
		public static final int soft_update_cancel_msg = 0x7f050027;
		public static final int net_wrong = 0x7f050028;
		public static final int net_connect = 0x7f050029;
		public static final int confirm = 0x7f05002a;		
	}

	/**
	 * ID类型
	 */
	public static final class id
	{
		public static final int btnUpdate = 0x7f060079;
		public static final int update_progress = 0x7f060089;
	}

	/**
	 * 布局类型 
	 */
	public static final class layout
	{
		public static final int main = 0x7f030024;
		public static final int softupdate_progress = 0x7f030028;
	}
}
