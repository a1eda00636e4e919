/*
 * Sets a named field by reflection, walking from the object's own class up through each superclass
 * until one declares that name.
 */
package com.selrafen;

import java.lang.reflect.Field;

/** 反射工具 **/
final class ReflectUtil {

	/**
	 * 设置对象的私有成员，成员可以声明在对象的类或其父类中
	 */
	static void setField(Object object, String name, Object value) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				field.set(object, value);
				return;
			} catch (NoSuchFieldException e) {
				// 继续在父类中查找
			} catch (Exception e) {
				// Any failure other than a missing field stops the search here, without the
				// warning below.
				e.printStackTrace();
				return;
			}
		}
		AdLog.warn("ReflectUtil", "no field " + name + " in " + object.getClass().getName());
	}
}
