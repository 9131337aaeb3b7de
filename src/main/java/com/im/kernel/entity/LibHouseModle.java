/*
 * Describes one card template as parsed from the libhouse_modle.json asset. It also supplies the
 * two helpers the card builder uses: readFile loads the asset as UTF-8 text, and getField resolves
 * a template entry against a LibHouseEntity. An entry is either literal text after "@" or the name
 * of a public field read by reflection.
 */
package com.im.kernel.entity;

import android.content.Context;

import com.im.core.utils.IMUtilsLog;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 *库里房卡片模板
 * cardType 卡片类型，default 为默认模板
 * title 标题字段列表
 * description1 描述1字段列表
 * description2 描述2字段列表
 * intentParams 意向Key数组
 * pic 房源图字段
 * tag 标签字段
 * 以 @ 开头的项按字面文本使用
 */
public class LibHouseModle implements Serializable {

	private static final long serialVersionUID = 4257686738429610878L;

	public String abs;
	public String cardType;
    public ArrayList<String> title;
    public ArrayList<String> description1;
    public ArrayList<String> description2;
    public ArrayList<String> intentParams;
    public String pic;
    public String tag;

    public LibHouseModle(){

    }

	/**获取实体中的一个字段
	 *
	 * @param libmodle 库里数据实体
	 * @param str 字段
     * @return 字段值
     */
	public static String getField(LibHouseEntity libmodle,String str){
		// Every miss returns "" rather than null. An unknown field name makes getField throw
		// NoSuchFieldException, which is caught and printed. A null value, or the text "null" in
		// any letter case, is also turned into "".
		String res = "";
		try {
            if (str.startsWith("@")){
                // replace removes every "@", not only the leading one, so "@a@b" yields "ab".
                res = str.replace("@","");
            }else{
				Field field = libmodle.getClass().getField(str);
				if (null != field){
					res = (String)field.get(libmodle);
					if (null != res && ! "null".equals(res.toLowerCase())){
						return res;
					}else{
						res ="";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return res;
    }
	
    /** 
     * 读取文件 
     * @param context 上下文
     * @return 文件内容，失败时为 null
     */ 
	public static String readFile(Context context) {
        String res = null; 
        try { 
        	InputStream in = context.getAssets().open("libhouse_modle.json");
            // The buffer is sized by available() and filled with a single read call.
            int length = in.available(); 
            byte [] buffer = new byte[length]; 
            in.read(buffer); 
            in.close(); 
            res = new String(buffer,"utf-8"); 
        } catch (Exception e) { 
            // On any failure the message is logged and null is returned, which LibHouseCard treats
            // the same as an empty template.
            IMUtilsLog.d("FUTAnalytics",e.getMessage());
        } 
        return res;     
    }
}
