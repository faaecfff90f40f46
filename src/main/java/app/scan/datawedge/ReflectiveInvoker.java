/*
 * Calls a static method chosen by name and exact parameter types. Each type comes from an entry's
 * first, and each argument from its second.
 */
package app.scan.datawedge;

import app.common.TaskDispatcher;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectiveInvoker {
    // Each entry carries a parameter type and the argument passed for it.
    public static Object invokeStatic(Class clazz, String name,
            TaskDispatcher... entries) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class[] parameterTypes = new Class[entries.length];
        Object[] args = new Object[entries.length];
        for (int index = 0; index < entries.length; index++) {
            // A first value that is not a Class throws ClassCastException.
            Class parameterType = (Class) entries[index].first;
            parameterTypes[index] = parameterType;
            Object arg = entries[index].second;
            args[index] = arg;
        }
        // Finds only methods declared on clazz itself, not inherited ones, and the types must
        // match exactly: int.class does not match Integer.class.
        Method method = clazz.getDeclaredMethod(name, parameterTypes);
        // The null receiver works only for a static method. An exception thrown inside the method
        // arrives wrapped in InvocationTargetException.
        return method.invoke(null, args);
    }
}
