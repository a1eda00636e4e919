package com.selrafen;

import java.lang.reflect.Field;

/** 反射工具 **/
final class ReflectUtil {

	/**
	 * 设置对象的私有成员，成员可以声明在对象的类或其父类中
	 * @return 是否设置成功
	 */
	static boolean setField(Object object, String name, Object value) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				field.set(object, value);
				return true;
			} catch (NoSuchFieldException e) {
				// 继续在父类中查找
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		AdLog.warn("ReflectUtil", "no field " + name + " in " + object.getClass().getName());
		return false;
	}
}
