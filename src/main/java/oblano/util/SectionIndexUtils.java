/*
 * Picks a list section key from a name's first character. A letter gives it uppercased, 1 gives
 * 热门, and anything else, including empty or null names, gives 定位.
 */
package oblano.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class SectionIndexUtils {

	public static String getSectionKey(String name) {
		String key = "";
		if (TextUtils.isEmpty(name)) {
			key = "定位";
		} else  {
			key = name.substring(0, 1);
			// 只要是非字母都处理
			if(!Pattern.compile("^[A-Za-z]+$").matcher(key).matches()) {
				if("0".equals(key)) {
					key = "定位";
				} else if("1".equals(key)) {
					key = "热门";
				} else {
					key = "定位";
				}
			} else {
				// 转大写
				key = key.toUpperCase();
			}
		}
		return key;
	}

}
