package com.elvator.common;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 反射辅助类
 *
 */
public class ReflectUtil {
    private static final String TAG = "c";

    /**
     * 调用方法，方法为null或发生异常时返回默认值
     *
     * @param object 调用方法的对象
     * @param defaultValue 默认值
     * @param method 将要调用的方法
     * @param args 参数列表
     * @return 调用结果或默认值
     */
    public static Object invokeOrDefault(Object object, Object defaultValue, Method method, Object... args) {
        // Exceptions from the target method arrive wrapped in InvocationTargetException and also
        // yield the default; only the exception class name is logged. For a static method, object
        // may be null.
        try {
            return method == null ? defaultValue : method.invoke(object, args);
        } catch (Exception e) { // 不细分IllegalAccessException, IllegalArgumentException, InvocationTargetException
            Log.e(TAG, "Exception in invoke: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    /**
     * 获取方法，不存在或发生异常时返回null
     *
     * @param clazz 方法所在类
	 * @param methodName 要查询的方法名
	 * @param argTypes 参数类型列表
	 * @return 找到的方法或null
	 */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... argTypes) {
        if (clazz == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method method;
		try {
			// getMethod finds public methods only, inherited ones included; argTypes must match
			// the declared parameter types exactly.
			method = clazz.getMethod(methodName, argTypes);
		} catch (SecurityException | NoSuchMethodException e) {
			method = null;
		}
		return method;
    }
}
