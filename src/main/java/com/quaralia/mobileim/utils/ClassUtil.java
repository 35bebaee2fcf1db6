package com.quaralia.mobileim.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers. Every method catches any exception, prints its stack trace and reports
 * failure only through the return value: false or null.
 */
public class ClassUtil
{
    /**
     * 初始化一个类的 成员变量，仅适用于 静态的 成员变量
     * 
     * @param name
     *            完整的类名 如 a.b.c.SomeClass
     * @param str
     *            成员变量名称
     * @param obj
     *            成员变量值
     * @return 初始化成功 则返回true，失败则返回 false
     */
    public static boolean modifyClassVariable(String name, String str,
            String obj)
    {
        // getField finds public fields only, inherited ones included. The value is built by a
        // public constructor of the field's type that takes one argument of that same type,
        // passing the String. So a String field works, while an Integer field has no
        // Integer(Integer) constructor and ends in false.
        try
        {
            // 使用指定的类名初始化类
            Class<?> localClass = Class.forName(name);
            
            // 获取指定变量所属的 类中的 成员变量
            Field field = localClass.getField(str);
            // 获取 该 变量 所属的类的Class
            Class<?> classType1 = field.getType();
            // 构造 该 变量 所属的类的实例
            Constructor<?> constructor = classType1
                    .getConstructor(new Class<?>[] { classType1 });
            
            // Passing the Class as the target only works for static fields, whose target is
            // ignored.
            field.set(localClass, constructor
                    .newInstance(new Object[] { obj }));
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 获取指定变量的值
     * 
     * @param name
     *            完整的类名
     * @param str
     *            成员变量名称
     * @return 成员变量实例
     */
    public static Object getClassVariable(String name, String str)
    {
        try
        {
            // 使用指定的类名初始化类
            return Class.forName(name).getField(str).get(str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 调用指定类的无参静态方法 并返回结果
     * 
     * @param className
     *            完整的类名
     * @param methodName
     *            方法名称
     * @return 方法返回值，失败则返回 null
     */
    public static Object getClassMethodReturn(String className,
            String methodName)
    {
        try
        {
            
            // 使用指定的类名初始化类
            Class<?> localClass = Class.forName(className);
            // 定位method
            Method method = localClass.getMethod(methodName, new Class<?>[]
            {});
            // 调用此类某方法
            Object obj = method.invoke(localClass, new Object[0]);
            
            // Every successful call prints the class name and result to standard output.
            System.out.println(className + "===" + (obj == null ? "null" : obj.toString()));
            return obj;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 调用指定类的单参数静态方法 并返回结果
     * 
     * @param className
     *            完整的类名
     * @param methodName
     *            方法名称
     * @param paramClass
     *            参数类型
     * @param paramValue
     *            参数值
     * @return 方法返回值，失败则返回 null
     */
    public static Object getClassMethodReturn(String className, String methodName, Class<?> paramClass, Object paramValue)
    {
        try
        {
            
            // 使用指定的类名初始化类
            Class<?> localClass = Class.forName(className);
            // 定位method
            Method method = localClass.getMethod(methodName, new Class<?>[] { paramClass });
            // 调用此类某方法
            Object obj = method.invoke(localClass, new Object[] { paramValue });
            
            System.out.println(className + "===" + (obj == null ? "null" : obj.toString()));
            return obj;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
