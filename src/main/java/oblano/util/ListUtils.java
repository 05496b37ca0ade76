/*
 * Small helpers: one drops a place name's last character, taken from countyName when it contains
 * 县, and one tests a Long list for an id by value.
 */
package oblano.util;

import java.util.List;

public class ListUtils {

	public static String trimCountySuffix(String name, String countyName){
		if(countyName.contains("县"))
			return countyName.substring(0, countyName.length() - 1);
		else
			return name.substring(0, name.length() - 1);
	}
	
	public static boolean containsId(Long id, List<Long> favList){
		boolean result = false;
		for(Long favId : favList){
			if(favId.longValue() == id.longValue()){
				result = true;
				break;
			}
		}
		return result;
	}
}
