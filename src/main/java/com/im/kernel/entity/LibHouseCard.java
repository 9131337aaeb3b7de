/*
 * Builds a display card for a listing by applying a JSON template from the app's assets to a
 * LibHouseEntity. The constructor reads the template list through LibHouseModle.readFile and picks
 * the first template whose cardType matches or is "default". For each template slot it
 * concatenates the values that LibHouseModle.getField resolves from the entity. If the asset is
 * missing or no template matches, every field stays null.
 */
package com.im.kernel.entity;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.im.core.utils.IMStringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 *库里房卡片实体
 * title 标题
 * description 描述1
 * price 描述2
 * intentParams 指定Key及其对应的值
 * pic 房源图地址
 * tag 标签
 */
public class LibHouseCard implements Serializable {
    private static final long serialVersionUID = -4522473806908770086L;

    public String title;
    public String description;
    public String price;
    /**
     * Keys are the template's field names; an entry is put in only when its resolved value is
     * non-blank.
     */
    public HashMap<String, String> intentParams;
    public String pic;
    public String tag;

	/**生成 HouseCard
	 *
	 * @param context 上下文
	 * @param libHouseEntity 库里数据实体
	 * @param cardType 房卡类型
     */
	public LibHouseCard(Context context,LibHouseEntity libHouseEntity,String cardType){
		String Modle = LibHouseModle.readFile(context);
		if (!IMStringUtils.isNullOrEmpty(Modle)){
			LibHouseModle palmModle = null;
			// Parse errors from JSON.parseArray are not caught here and pass to the caller of the
			// constructor.
			List<LibHouseModle> list = JSON.parseArray(Modle, LibHouseModle.class);
			if (null != list && list.size() > 0){
				for (LibHouseModle model: list) {
					// Templates are checked in file order and the first hit wins, so a "default"
					// entry placed before a specific one is chosen even when an exact cardType
					// exists later.
					if (model.cardType.equals(cardType) ||
							model.cardType.equals("default")) {
						palmModle = model;
						break;
					}
				}
			}
			if(null != palmModle){
				if (null != palmModle.title && palmModle.title.size() > 0) {
					// Pieces are joined with no separator, and an "@" entry adds literal text. For
					// example, ["room","@室"] with room "3" gives "3室".
					StringBuilder titleBuilder = new StringBuilder();
					for (String str : palmModle.title) {
						String field = LibHouseModle.getField(libHouseEntity, str);
						titleBuilder.append(field);
					}
					this.title = titleBuilder.toString();
				}
				if (null != palmModle.description1 && palmModle.description1.size() > 0) {
					StringBuilder descBuilder1 = new StringBuilder();
					for (String str : palmModle.description1) {
						String field = LibHouseModle.getField(libHouseEntity, str);
						descBuilder1.append(field);
					}
					this.description = descBuilder1.toString();
				}
				if (null != palmModle.description2 && palmModle.description2.size() > 0) {
					StringBuilder descBuilder2 = new StringBuilder();
					for (String str : palmModle.description2) {
						String field = LibHouseModle.getField(libHouseEntity, str);
						descBuilder2.append(field);
					}
					// The description2 slot is written into price, not into a separate description
					// field.
					this.price = descBuilder2.toString();
				}
				if (null != palmModle.intentParams && palmModle.intentParams.size() > 0) {
					intentParams = new HashMap<String, String>();
					for (String str : palmModle.intentParams) {
						String field = LibHouseModle.getField(libHouseEntity, str);
						if (!IMStringUtils.isNullOrEmpty(field))
							intentParams.put(str, field);
					}
				}
				if (!IMStringUtils.isNullOrEmpty(palmModle.pic)) {
					// pic and tag each name one entry, resolved the same way as the list slots; a
					// blank template value leaves the field null.
					this.pic = LibHouseModle.getField(libHouseEntity, palmModle.pic);
				}
				if (!IMStringUtils.isNullOrEmpty(palmModle.tag)) {
					this.tag = LibHouseModle.getField(libHouseEntity, palmModle.tag);
				}
			}
		}
	}

    public LibHouseCard() {
    }

}
