/*
 * Looks up Android resource ids from strings shaped like "R.type.name", either through
 * Resources.getIdentifier in the app's package or by reflecting on the generated R class.
 */
package com.dorvafen.xsanguo;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {
	
	/**
	 * For "R.string.login_wait" the parts are R, string and login_wait, so type "string" and name
	 * "login_wait" are looked up; null input or fewer than three parts gives 0.
	 */
	public static int getIdentifier(Context context, String res) {
		if(res != null) {
			String parts[] = res.split("\\.", 3);
			if(parts.length == 3) {
				String packageName = context.getPackageName();
				return context.getResources().getIdentifier(parts[2], parts[1], packageName);
			}
		}
		return 0;
	}
	public static int getResource(Context context, String res) {
		String parts[] = res.split("\\.", 3);
		if(parts.length == 3) {
			Object id = getResourceId(context, parts[2], parts[1]);
			if(id != null) {
				return (Integer)id;
			}
		}
		return 0;
	}
	public static int[] getResouceArray(Context context, String res) {
		
		String parts[] = res.split("\\.", 3);
		if(parts.length == 3) {
			Object id = getResourceId(context, parts[2], parts[1]);
			if(id != null) {
				return (int[])id;
			}
		}
		return new int[0];
	}
	/**
	 * Finds the nested class of packageName.R whose simple name equals defType and returns its
	 * static field named name, or null if nothing matches or reflection fails.
	 */
	private static Object getResourceId(Context context, String name, String defType) {
		String packageName = context.getPackageName();
		String rClassName = packageName + ".R";
		try {
			Class<?> clsR = Class.forName(rClassName);
			Class<?>[] nestedClasses = clsR.getClasses();
			for(Class<?> cls : nestedClasses) {
				if(cls.getSimpleName().equals(defType)) {
					Field fields[] = cls.getFields();
					for(Field field : fields) {
						if(field.getName().equals(name)) {
							return field.get(null);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
